/*
 * Tests the HTTP task against a local JDK HttpServer that echoes each request: post runs one task
 * with a params JSON body and captures what its listener receives. Before each test the server
 * starts on a free port and its URL is published in the b7buyer.server system property; both are
 * undone after it.
 */
package com.talverix.b7core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talverix.b7core.b.HttpTask;
import com.talverix.b7core.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTaskTest {
    private HttpServer server;
    /**
     * Slots 0 to 2 hold the code, result and error the listener last got; each post overwrites
     * them.
     */
    private final Object[] reply = new Object[3];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the posted "params" back as data, with the cookie the request carried.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            String form = body.toString("UTF-8");
            // Everything after the first "params=" is taken as the value, so params must be the
            // last form field; the decoded JSON is placed as the reply's "data".
            String params = URLDecoder.decode(form.substring(form.indexOf("params=") + 7), "UTF-8");
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // An absent Cookie header is echoed as "", so the first request shows no cookie.
            byte[] out = ("{\"status\":\"ok\",\"cookie\":\"" + (cookie == null ? "" : cookie) + "\",\"data\":" + params + "}").getBytes("UTF-8");
            // Every reply sets sid=buyer1, which the task has to send back on its next request.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=buyer1; Path=/");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        System.setProperty("b7buyer.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("b7buyer.server");
    }

    private void post(String action) throws Exception {
        HttpTask task = new HttpTask(7, (code, result, error) -> {
            reply[0] = code;
            reply[1] = result;
            reply[2] = error;
        });
        task.addParam("params", new JsonObject().put("action", action).put("market_iid", 12).toString());
        // get waits up to 20 seconds for the background work and throws on timeout; the listener
        // call may still be queued on the main looper, which idle then drains.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsParamsAndParsesReplyKeepingTheSessionCookie() throws Exception {
        // Two requests: the first receives the cookie and the second must carry it. Only the last
        // reply is asserted, since reply keeps one at a time.
        post("get_cart_list");
        post("get_buyer_info");
        // 7 is the code given to the HttpTask constructor, handed back unchanged.
        assertEquals(7, reply[0]);
        assertNull(reply[2]);
        JsonObject result = (JsonObject) reply[1];
        assertEquals("ok", StringUtils.getStatus(result));
        assertEquals("get_buyer_info", result.getJsonObject("data").getString("action"));
        assertEquals(12, result.getJsonObject("data").getInt("market_iid"));
        assertEquals("sid=buyer1", result.getString("cookie"));
    }

    @Test
    public void nothingListeningGivesAnErrorAndNoResult() throws Exception {
        // With the server stopped the connection fails, so the listener gets an error and no
        // result.
        server.stop(0);
        post("get_cart_list");
        assertNull(reply[1]);
        assertNotNull(reply[2]);
    }
}
