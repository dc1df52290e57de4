/*
 * The image helpers all build on toImageUrl, which joins relative paths to
 * AppConfig.getServerUrl(), and sanitize builds on filterText. The network check reads
 * BaseApplication's context and answers false without it. AppUtils extends this class, and
 * DensityUtil and UnitConverter create an instance to reach dpToPx.
 */
package com.talverix.b7core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.talverix.b7core.view.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Core static helpers: emptiness checks, server reply fields, network state, dp/px, image URLs and
 * text filtering. The dp/px helpers and sanitize/saveBitmap are called on an instance.
 */
public class StringUtils {

    /**
     * Null, an empty text, collection, map or array, and a JsonObject or JsonArray without
     * entries are empty. Any other object is empty only when null.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        // A string of spaces is not empty here, though isBlank treats it as blank.
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        if (o instanceof JsonArray) return ((JsonArray) o).size() == 0;
        if (o instanceof JsonObject) return ((JsonObject) o).toMap().isEmpty();
        // Other objects, such as a Number 0, are never empty; arrays of any element type are
        // checked through reflection.
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * Null, or text that is empty after trimming.
     */
    public static boolean isBlank(Object o) {
        // Only text can be blank: an empty list or an empty array is not blank, though isEmpty
        // calls it empty.
        return o == null || (o instanceof CharSequence && o.toString().trim().isEmpty());
    }

    /**
     * The reply's "status" ("ok" on success), "" when the reply or the field is missing.
     */
    public static String getStatus(JsonObject reply) {
        return reply == null ? "" : reply.getString("status");
    }

    /**
     * The reply's "message", "" when the reply or the field is missing.
     */
    public static String getErrorMessage(JsonObject reply) {
        return reply == null ? "" : reply.getString("message");
    }

    public static String toJsonString(JsonObject json) {
        // null gives "" rather than the text null.
        return json == null ? "" : json.toString();
    }

    /**
     * Whether the application has a connected network; false before the application exists.
     */
    public static boolean isNetworkConnected() {
        Context context = BaseApplication.getContext();
        if (context == null) return false;
        // Either a missing service or no active network reports false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * dp to whole pixels at the context's density, rounded: 118 dp at density 3 gives 354.
     */
    public int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole pixel: 7 dp
        // at density 2.75 is 19.25, 19.75 after the add and 19 after the cast.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Pixels to dp, rounded: 1080 px at density 3 gives 360.
     */
    public int calculateWidth(Context context, int px) {
        // Same half-up rounding: 100 px at density 3 gives 33.33, which rounds to 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Drops emoji and other symbol characters (code points outside the basic plane and the
     * OTHER_SYMBOL category). Filtering filtered text changes nothing.
     */
    public static String filterText(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        // Steps by code point, so both chars of a surrogate pair are kept or dropped together:
        // "a😀b" gives "ab".
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // Also drops an unpaired surrogate char, which codePointAt returns as itself.
            if (Character.isBmpCodePoint(cp) && Character.getType(cp) != Character.OTHER_SYMBOL
                    && Character.getType(cp) != Character.SURROGATE) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /**
     * Text fit for sending: trimmed, with emoji and symbols removed as by filterText.
     */
    public String sanitize(String text) {
        // Trimming after filtering also removes spaces that were next to a dropped symbol at
        // either end.
        return filterText(text).trim();
    }

    /**
     * An image path from the server as a full URL: absolute URLs stay as they are, others are
     * taken relative to the app server. Empty gives "".
     */
    public static String toImageUrl(String path) {
        if (isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            // null gives "" and an empty path stays "", so the result is never null.
            return path == null ? "" : path;
        }
        // The server URL ends in "/", so a leading slash is dropped: "/img/a.png" becomes
        // getServerUrl() + "img/a.png".
        return AppConfig.getServerUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getImageUrl(String path) {
        return toImageUrl(path);
    }

    /**
     * The full URL of a sized copy of a JPEG image: its "org" part becomes
     * "{width}x{height}x{quality}", e.g. ".../org/a.jpg" at 800, 1422, 1 gives
     * ".../800x1422x1/a.jpg". Other images keep their URL.
     */
    public static String resizeImageUrl(String path, float width, float height, int quality) {
        String url = toImageUrl(path);
        // Sizes are cast to int, so 800.6 gives 800; the ".jpg" test looks at the whole URL.
        return url.contains(".jpg") ? url.replace("org", (int) width + "x" + (int) height + "x" + quality) : url;
    }

    public static String getSizedImageUrl(String path, float width, float height, int quality) {
        return resizeImageUrl(path, width, height, quality);
    }

    /**
     * The path part of a URL ("" when it has none).
     */
    public static String getUrlPath(String url) {
        // getPath() may return null, e.g. for an opaque URI; both that case and empty input give
        // "".
        String path = isEmpty(url) ? null : Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    /**
     * A route text (e.g. "/app/goods?goods_iid=1") as a Uri; empty gives null.
     */
    public static Uri parseRoute(String route) {
        // Blank input, including spaces only, gives null; other input is trimmed before parsing.
        return isBlank(route) ? null : Uri.parse(route.trim());
    }

    /**
     * JPEG bytes of the bitmap (quality 85); recycle frees the bitmap afterwards.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // Recycling happens after compress, when the bytes are already in the stream.
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Writes the bitmap to path as JPEG at the given quality; false when it could not be written.
     */
    public boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        // try-with-resources closes the file on every path; a false from compress is returned as
        // it is, and a failure to open or close the file is logged and gives false.
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
    }
}
