/*
 * Tests for the JavaScript bridge of WebActivity, driven the way the page's JS would drive it. The
 * Page shadow records every URL the WebView loads, including the javascript: calls the app makes
 * back into the page, so the app's answers are read from Page.loaded. setUp opens the page through
 * AppSession.openWebUrl and takes the object registered as "myWeb". Tests call
 * postMessage(command, json) on that object. An answer to a message with an id arrives as
 * javascript:Native.callBack('id','json'), and pay results arrive as payResult calls.
 */
package com.talverix.b7buyer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.JsBridge;
import com.talverix.b7buyer.view.CookBooksActivity;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.ShopDetailInfoActivity;
import com.talverix.b7buyer.view.WebActivity;
import com.talverix.b7buyer.wxapi.WXPayEntryActivity;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.json.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.talverix.b7buyer.host.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page in WebActivity drives the app through its bridge "myWeb", as the page's JS would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WebBridgeTest.Page.class)
public class WebBridgeTest {

    /** The page: what the app loads into it, its javascript: calls included. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow and the tests never hold it. Statics
         * outlive a test, so setUp clears the list.
         */
        static final List<String> loaded = new ArrayList<>();

        /**
         * Each URL is recorded before super runs, so javascript: answers that the WebView does not
         * navigate to still appear in the list.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    private static final String URL = "h5/home.html";
    private WebActivity web;
    private JsBridge myWeb;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        AppSession.setMarketIid(1);
        Page.loaded.clear();
        // Clears queued starts so follow() returns the WebActivity opened on the next line.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppSession.openWebUrl(AppHost.app(), AppConfig.getServerUrl() + URL, false);
        web = (WebActivity) AppHost.follow();
        // Takes the object WebActivity added as the "myWeb" interface. Casting it to JsBridge lets
        // the test call postMessage directly.
        myWeb = (JsBridge) shadowOf((WebView) web.findViewById(R.id.wv_link)).getJavascriptInterface("myWeb");
    }

    private static String last() {
        // Throws if nothing has loaded. setUp's page load makes the list non-empty before any test
        // calls this.
        return Page.loaded.get(Page.loaded.size() - 1);
    }

    private String post(String command, String data) {
        myWeb.postMessage(command, data);
        // After settle() the last load is normally the app's answer. For commands that only start
        // a screen it stays the page URL, and callers ignore it.
        AppHost.settle();
        return last();
    }

    /** An "android" command: host/path with its data as the page encodes it. */
    private String android(String hostPath, int id, String data) {
        String b64 = Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP).replace("=", "*");
        return post("android", "{\"url\":\"sp://" + hostPath + "?data=" + b64 + "\",\"id\":" + id + "}");
    }

    /** The JSON the app handed to the page's function. */
    private static JsonObject arg(String call) {
        // Takes the text between the first "','" and the last "')". For
        // javascript:Native.callBack('5','{"status":"ok"}') that is {"status":"ok"}.
        return new JsonObject(call.substring(call.indexOf("','") + 3, call.lastIndexOf("')")));
    }

    @Test
    public void pageOpensWithTheAppQueryAndPushesScreens() throws Exception {
        // The first load is the page URL with the query the app adds. It comes before any bridge
        // call.
        assertEquals(AppConfig.getServerUrl() + URL + "?source=1&wp=2001&app_version=1012", Page.loaded.get(0));
        // isRemoveSelf 0 keeps the web screen open. The push at the recipe list passes 1, and the
        // web screen finishes.
        post("push", "{\"url\":\"sp://shopDetail/?shop_iid=101\",\"id\":1,\"isRemoveSelf\":0}");
        Intent shop = next();
        assertEquals(ShopDetailInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(101, shop.getIntExtra("shopId", 0));
        android("navigatior/show", 2, "{\"url\":\"sp://category/\"}");
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("mFragmentId", 0));
        post("push", "{\"url\":\"sp://recipeList/\",\"id\":3,\"isRemoveSelf\":1}");
        assertEquals(CookBooksActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void storageReadsAndSetsTheSession() throws Exception {
        AppHost.login(web, "13800000001");
        // A storage get of "user" answers with the logged-in buyer's details from the server.
        JsonObject user = arg(post("storage", "{\"type\":\"get\",\"name\":\"user\",\"id\":1,\"isRemoveSelf\":0}"));
        assertEquals("老王", user.getString("name"));
        assertEquals("200.00", user.getString("money"));
        assertEquals("50", user.getString("integral"));
        assertEquals(1, user.getInt("validTicketAmount"));
        // A storage set of "market" writes market_iid into AppSession, which the next line reads
        // back.
        post("storage", "{\"type\":\"set\",\"name\":\"market\",\"newValue\":{\"market_iid\":2,\"market_name\":\"越秀菜市场\"},\"id\":2,\"isRemoveSelf\":0}");
        assertEquals(2, AppSession.getMarketIid());

        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.138);
        here.setLongitude(113.326);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and the fix is stored as last known, so the app can read it
        // directly or get it as an update.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppSession.setLastLocationTime(0); // no fix yet in this process (statics outlive a test)
        post("storage", "{\"type\":\"get\",\"name\":\"location\",\"id\":7,\"isRemoveSelf\":0}");
        // Polls up to 20 rounds for the answer with id 7, feeding the fix again each round. The
        // latitude is compared to within 0.01.
        for (int i = 0; i < 20 && !last().startsWith("javascript:Native.callBack('7'"); i++) {
            shadowOf(lm).simulateLocation(here);
            AppHost.settle();
        }
        assertEquals(23.138, arg(last()).getNumber("latitude").doubleValue(), 0.01);
    }

    @Test
    public void networkSendsToTheAppServerAndToAPageUrl() throws Exception {
        // A message with no url is sent to the app server as it stands. The second form names a
        // url, headers and parameters; here the url is the same server, so both answers carry
        // status ok.
        String app = android("network/", 5, "{\"action\":\"get_top_search_key_list\",\"market_iid\":1}");
        assertTrue(app, app.startsWith("javascript:Native.callBack('5',"));
        assertEquals("ok", arg(app).getString("status"));
        String page = android("network/", 6, "{\"url\":\"" + AppConfig.getServerUrl() + "\",\"headers\":{},"
                + "\"parameters\":{\"action\":\"get_top_search_key_list\",\"market_iid\":1}}");
        assertTrue(page, page.startsWith("javascript:Native.callBack('6',"));
        assertEquals("ok", arg(page).getString("status"));
        assertEquals("红烧肉", arg(page).getJsonArray("data").getJsonObject(0).getString("content"));
    }

    @Test
    public void alipayFromThePageEndsUnpaid() throws Exception {
        // Not sent through post(), because the pay answer takes many rounds. The loop polls up to
        // 50 and stops at the first payResult call.
        myWeb.postMessage("pay", "{\"type\":2,\"aliPay\":\"biz_content%3D1\",\"id\":7,\"isRemoveSelf\":0}");
        for (int i = 0; i < 50 && !last().startsWith("javascript:payResult"); i++) AppHost.settle();
        // The page gets "code,message": 0 and the failure text.
        assertEquals("javascript:payResult('0,支付失败')", last());
    }

    @Test
    public void weChatAnswerReachesThePageOnce() throws Exception {
        // No WeChat app is installed under Robolectric, so the bridge shows the not-installed
        // toast.
        post("pay", "{\"type\":1,\"wechat\":{\"appid\":\"wx1\",\"prepayid\":\"p1\"},\"id\":8,\"isRemoveSelf\":0}");
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat answers the app's pay entry screen: the buyer cancelled
        PayResp resp = new PayResp();
        resp.errCode = -2;
        Bundle answer = new Bundle();
        // The answer is built the way the SDK delivers it to WXPayEntryActivity: the response
        // fields go in a Bundle, followed by the message extras.
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=wx1";
        AppHost.start(WXPayEntryActivity.class, new Intent().putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm")));
        List<String> results = new ArrayList<>();
        // Keeps only the payResult calls. Exactly one must have reached the page, with 0 and the
        // cancelled text.
        for (String url : Page.loaded) if (url.startsWith("javascript:payResult")) results.add(url);
        assertEquals("[javascript:payResult('0,支付已取消')]", results.toString());
        // The page is also told the app is back in the foreground.
        assertTrue(Page.loaded.contains("javascript:enterForeground()"));
    }

    @Test
    public void pageSharesThroughTheShareBoard() throws Exception {
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
        // Registers a ShadowPackageManager activity that takes text/plain ACTION_SEND, so the
        // share board has a target.
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(qq, send);
        post("share", "{\"url\":\"http://127.0.0.1/h5/cookbook.html\",\"title\":\"红烧肉做法\",\"text\":\"家常菜\","
                + "\"image\":\"\",\"type\":0,\"id\":9,\"isRemoveSelf\":0}");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the board's third entry, and the package assert confirms it was the registered
        // target.
        shadowOf(board).clickOnItem(2);
        AppHost.settle();
        Intent shared = next();
        assertEquals("com.tencent.mobileqq", shared.getPackage());
        // The shared text is the title, a space and the page URL.
        assertEquals("红烧肉做法 http://127.0.0.1/h5/cookbook.html", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void executeShowsRegistrationAskingForAnAddress() throws Exception {
        post("execute", "{\"url\":\"sp://regist/show?isNeedJumpAddress=1\",\"id\":10,\"isRemoveSelf\":0}");
        Intent regist = next();
        assertEquals(LoginActivity.class.getName(), regist.getComponent().getClassName());
        assertTrue(regist.getBooleanExtra("isFromWeb", false) && regist.getBooleanExtra("isNeedJumpAddress", false));
    }
}
