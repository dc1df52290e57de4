/*
 * Holds one POST's URL and form fields, then request() builds a form-urlencoded body from them and
 * blocks until the reply is read. Failures never throw out of request() for I/O problems: they
 * come back as null, with a readable message left in errorMessage for the caller to show.
 */
package com.talverix.b7buyer.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The url and form fields of one POST. request() sends them form-urlencoded on the calling thread
 * and returns the reply body, or null with getErrorMessage() set.
 */
public class RequestParams {
    private String url;
    /**
     * A LinkedHashMap keeps the fields in insertion order, so the body lists them in the order
     * they were added.
     */
    private Map<String, String> params = new LinkedHashMap<>();
    private String errorMessage;

    public RequestParams(String url, Map<String, Object> params) {
        this.url = url;
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns every value into text, and a null value becomes the four
                // letters "null".
                this.params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public void put(String name, String value) {
        params.put(name, value);
    }

    public String request() {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The '&' goes before every field except the first. For example, a=1 and b=2 give
                // a=1&b=2.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Each timeout is 15 seconds and applies separately to connecting and to reading.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Integer division keeps only the status class. For example, 204/100 is 2 and passes,
            // while 302/100 is 3 and fails.
            if (code / 100 != 2) {
                errorMessage = "网络请求失败(" + code + ")";
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop reads until read returns a count of zero or less, so the whole body is
            // collected before decoding.
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            in.close();
            // An empty body still returns an empty string, not null, with the message set.
            if (text.size() == 0) errorMessage = "服务器无返回数据";
            return text.toString("UTF-8");
        } catch (IOException e) {
            // IOException includes connect and read timeouts, which then end here with null.
            errorMessage = "网络请求失败(" + e.getMessage() + ")";
            return null;
        } finally {
            // The connection is released on every path, including the early error returns.
            if (conn != null) conn.disconnect();
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
