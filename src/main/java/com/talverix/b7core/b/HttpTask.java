/*
 * Sends one POST request on an AsyncTask background thread and hands the parsed JSON reply, or an
 * error text, back to a listener. Callers fill params and files through addParam and addFile
 * before execute. doInBackground calls post, which copies stored cookies into the request, writes
 * a form or multipart body, saves the reply's cookies and reads the body as UTF-8. onPostExecute
 * then reports the code, result and error together.
 */
package com.talverix.b7core.b;

import android.os.AsyncTask;

import com.talverix.b7core.AppConfig;
import com.talverix.b7core.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One POST to the app server (AppConfig.getServerUrl()). The params go form-urlencoded, or as
 * multipart/form-data once a file was added. The JSON reply reaches the listener on the main
 * thread with a null error; a transport failure, an HTTP status other than 2xx or a reply that is
 * not a JSON object gives a null result and an error text. Cookies (the login session) are kept
 * for the whole process in one CookieManager.
 */
public class HttpTask extends AsyncTask<String, Void, JsonObject> {
    /**
     * Static, so every HttpTask in the process reads and writes the same cookie store; a session
     * cookie set by one reply goes out with every later request to the same server URI.
     */
    private static final CookieManager COOKIES = new CookieManager();

    public interface ResponseListener {
        void onResponse(int code, JsonObject result, String error);
    }

    private final int code;
    private final ResponseListener listener;
    /**
     * Insertion-ordered, so fields go out in the order they were added; adding the same name again
     * replaces its value instead of sending it twice.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * Maps a form field name to a file path; a single entry switches the whole body to multipart.
     */
    private final Map<String, String> files = new LinkedHashMap<String, String>();
    /**
     * Written in doInBackground only on failure and read in onPostExecute, which AsyncTask runs
     * after it, so the listener sees this run's value.
     */
    private String error;

    /**
     * code is handed back unchanged to the listener.
     */
    public HttpTask(int code, ResponseListener listener) {
        this.code = code;
        this.listener = listener;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addFile(String name, String path) {
        files.put(name, path);
    }

    @Override
    protected JsonObject doInBackground(String... ignored) {
        try {
            // Any IOException from post, including a non-2xx status, goes to the outer catch; only
            // a body that arrives but is not a JSON object reaches the inner catch.
            String body = post();
            try {
                return new JsonObject(body);
            } catch (IllegalArgumentException e) {
                error = "服务器返回数据格式错误";
            }
        } catch (IOException e) {
            // Example: a 500 reply makes post throw IOException("HTTP 500"), so error becomes the
            // network-failure text with HTTP 500 in its parentheses.
            error = "网络请求失败(" + e.getMessage() + ")";
        }
        return null;
    }

    @Override
    protected void onPostExecute(JsonObject result) {
        // Runs on the main thread; the listener is optional, so a task built with null still makes
        // its request and drops the outcome.
        if (listener != null) listener.onResponse(code, result, error);
    }

    private String post() throws IOException {
        URL url = new URL(AppConfig.getServerUrl());
        // The same URI keys both the cookie lookup before sending and the cookie store after the
        // reply.
        URI uri = URI.create(url.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            // Timeouts are in milliseconds, 15 s to connect and 30 s per read; running past either
            // throws an IOException that becomes the error text.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // CookieManager.get returns the ready Cookie headers for this URI; they must be added
            // before getOutputStream, which opens the connection and fixes the headers.
            for (Map.Entry<String, List<String>> e : COOKIES.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                for (String value : e.getValue()) conn.addRequestProperty(e.getKey(), value);
            }
            // The boundary is built on every call but only used when a file is present.
            String boundary = "----b7core" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", files.isEmpty()
                    ? "application/x-www-form-urlencoded; charset=UTF-8" : "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            if (files.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
                out.write(form.toString().getBytes("UTF-8"));
            } else {
                writeMultipart(out, boundary);
            }
            // Closing the stream ends the request body; getResponseCode then waits for the reply.
            out.close();
            int status = conn.getResponseCode();
            // Cookies are stored before the status check, so a Set-Cookie on an error reply is
            // still kept.
            COOKIES.put(uri, conn.getHeaderFields());
            // Any status outside 200–299, for example 302 or 404, becomes an IOException and the
            // body is never read.
            if (status / 100 != 2) throw new IOException("HTTP " + status);
            return read(conn.getInputStream());
        } finally {
            // Runs on success and after every exception, so the connection is released either way.
            conn.disconnect();
        }
    }

    /**
     * Writes a text part for each param first, then one part per file, each opened by --boundary
     * and ended by CRLF, and finishes with --boundary--. A file that cannot be opened throws
     * FileNotFoundException partway through the body, and the request then ends as a network
     * failure.
     */
    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> p : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write((p.getValue() == null ? "" : p.getValue()).getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, String> f : files.entrySet()) {
            File file = new File(f.getValue());
            // Only the last path element is sent as the filename, and every file is labelled
            // application/octet-stream whatever it holds.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        // The body is always decoded as UTF-8, whatever charset the reply declares.
        return bytes.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Stops when read returns -1 at end of stream; the buffer is reused, so only the first n
        // bytes of each read are written.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
