/*
 * Runs an HTTP server on the loopback address with a daemon cached thread pool and keeps all data
 * in one Store, which it also publishes through the static current field. Every POST body is read
 * as multipart or URL-encoded form. Posts to a qiniu path, or with a file part but no params
 * field, go to an in-memory photo map that accepts only tokens found in store.uploadTokens. All
 * other posts pass their params JSON to Store.call, keyed by the SID cookie; a fresh random SID is
 * set when the cookie has none. GETs return stored photos under /photo/, a generated single-colour
 * PNG for other image paths, fixed placeholder bodies for mp4, apk and html paths, and 404
 * otherwise. The static helpers read or change the Store of the most recently started server under
 * that store's lock, so they give null or false until start runs and again after that server
 * stops.
 */
package com.talverix.b7buyer.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the b7buyer app server (and the Qiniu upload endpoint the app's photo uploader
 * posts to). Every POST carries a form field "params" with a JSON object naming its "action";
 * the reply is {"status":"ok","data":...} or {"status":"error","message":...}. The buyer's login
 * is bound to the cookie SID. GET serves the images the data names (generated PNGs), a placeholder
 * for each video it names, and uploaded files under /photo/. Run alone: java -cp <classes and resources> com.talverix.b7buyer.server.StubServer 8960
 */
public final class StubServer {
    private static volatile Store current;
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private final HttpServer http;
    private final Store store;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server with fresh data on 127.0.0.1 (port 0: any free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer s = new StubServer(http, new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/"));
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "b7buyer-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        current = s.store;
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (current == store) current = null;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8960);
        System.out.println("b7buyer server stand-in on http://127.0.0.1:" + s.port() + "/");
    }

    /** The last SMS code sent to the mobile by the running server (null when none). */
    public static String lastCode(String mobile) {
        Store s = current;
        if (s == null) return null;
        synchronized (s) {
            return s.sentCodes.get(mobile);
        }
    }

    /** The content of the last feedback the running server received (null when none). */
    public static String lastFeedback() {
        Store s = current;
        if (s == null) return null;
        synchronized (s) {
            return s.feedback.isEmpty() ? null : s.feedback.get(s.feedback.size() - 1).s("content");
        }
    }

    /** A field of the last summon (market vote) the running server received (null when none). */
    public static String lastVote(String key) {
        Store s = current;
        if (s == null) return null;
        synchronized (s) {
            return s.votes.isEmpty() ? null : s.votes.get(s.votes.size() - 1).s(key);
        }
    }

    /** The page reports the running server received, oldest first: "page action_type" each. */
    public static java.util.List<String> logs() {
        Store s = current;
        java.util.List<String> out = new java.util.ArrayList<>();
        if (s == null) return out;
        synchronized (s) {
            for (M m : s.logs) out.add(m.s("page") + " " + m.s("action_type"));
        }
        return out;
    }

    /** Marks an unpaid order or recharge (by its sid) paid, as the WeChat/Alipay notice would. */
    public static boolean markPaid(String sid) {
        Store s = current;
        if (s == null) return false;
        synchronized (s) {
            return Orders.markPaid(s, sid);
        }
    }

    /**
     * Moves an order on as the market would: state_tag 2 sent, 3 received (may be commented),
     * state_tag2 > 0 out for delivery.
     */
    public static boolean setOrderState(String orderSid, int stateTag, int stateTag2) {
        Store s = current;
        if (s == null) return false;
        synchronized (s) {
            M o = s.orders.get(orderSid);
            if (o == null) return false;
            o.with("state_tag", stateTag).with("state_tag2", stateTag2).with("is_allow_comment", stateTag == 3 ? 1 : 0);
            return true;
        }
    }

    /** Publishes an app version as the vendor would: update_code 1000 optional, 1001 forced. */
    public static boolean publishVersion(String version, int updateCode) {
        Store s = current;
        if (s == null) return false;
        synchronized (s) {
            s.seed.m("app_version").with("app_version", version).with("update_code", updateCode);
            return true;
        }
    }

    /** Sets a SKU's stock as the market would: at 0 its cart lines become lost goods. */
    public static boolean setStock(int goodsIid, int amount) {
        Store s = current;
        if (s == null) return false;
        synchronized (s) {
            M k = s.skus.get(goodsIid);
            if (k != null) k.put("stock_amount", amount);
            return k != null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (!"POST".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            int b = type.indexOf("boundary=");
            if (type.startsWith("multipart/") && b > 0) {
                multipart(body, type.substring(b + 9).replace("\"", "").split(";")[0], fields, files);
            } else {
                for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) fields.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
                }
            }
            if (path.contains("qiniu") || (!fields.containsKey("params") && files.containsKey("file"))) {
                qiniuUpload(ex, fields, files.get("file"));
                return;
            }
            String sid = null;
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) if (c.trim().startsWith("SID=")) sid = c.trim().substring(4);
            }
            if (sid == null || sid.isEmpty()) {
                sid = Long.toHexString(Account.RANDOM.nextLong()) + Long.toHexString(Account.RANDOM.nextLong());
                ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/; HttpOnly");
            }
            M reply;
            try {
                Object p = Json.parse(fields.getOrDefault("params", "{}"));
                reply = p instanceof M ? store.call(sid, (M) p, files.get("files")) : Store.err("params 须为JSON对象");
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                reply = Store.err("params 不是合法的JSON");
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Json.write(Store.err("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Qiniu form upload: fields token and key, part file; answers {"key","hash"}. */
    private void qiniuUpload(HttpExchange ex, Map<String, String> fields, byte[] file) throws IOException {
        M reply;
        int code = 200;
        synchronized (store) {
            if (file == null) {
                code = 400;
                reply = M.of("error", "file is missing");
            } else if (!store.uploadTokens.contains(fields.get("token"))) {
                code = 401;
                reply = M.of("error", "invalid token");
            } else {
                String hash = Orders.md5(new String(file, StandardCharsets.ISO_8859_1));
                String key = fields.getOrDefault("key", hash);
                store.photos.put(key, file);
                reply = M.of("key", key, "hash", hash);
            }
        }
        send(ex, code, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] photo;
        synchronized (store) {
            photo = path.startsWith("/photo/") ? store.photos.get(decode(path.substring(7))) : null;
        }
        String lower = path.toLowerCase();
        if (photo != null) {
            send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", photo);
        } else if (!path.startsWith("/photo/") && lower.matches(".*\\.(png|jpe?g|gif|webp)")) {
            send(ex, 200, "image/png", png(0x808080 | (path.hashCode() & 0x7f7f7f)));
        } else if (lower.endsWith(".mp4")) {
            send(ex, 200, "video/mp4", ("b7buyer video " + path).getBytes(StandardCharsets.UTF_8));
        } else if (lower.endsWith(".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", ("b7buyer apk " + path).getBytes(StandardCharsets.UTF_8));
        } else if (lower.endsWith(".html")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                    + "</title></head><body><p>" + name + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int head = pos + delim.length + 2, end = indexOf(body, gap, head);
            int next = end < 0 ? -1 : indexOf(body, delim, end + 4);
            if (next < 0) return;
            String h = new String(body, head, end - head, StandardCharsets.UTF_8);
            Matcher m = NAME.matcher(h);
            byte[] content = Arrays.copyOfRange(body, end + 4, Math.max(end + 4, next - 2));
            if (m.find()) {
                if (h.contains("filename=")) files.put(m.group(1), content);
                else fields.put(m.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++) {
            raw.write(0);
            for (int x = 0; x < 32; x++) raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}, 0, 3);
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
