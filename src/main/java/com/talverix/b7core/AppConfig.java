/*
 * Holds app-wide settings read from a JVM system property, the display and a private
 * shared-preferences file. The page URLs are static finals built once when the class loads, so the
 * server property must be set before AppConfig is first touched. getServerUrl itself reads the
 * property on every call.
 */
package com.talverix.b7core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.talverix.b7core.view.BaseApplication;

/**
 * Core settings: the app server address (system property "b7buyer.server"), the web pages under
 * it, the screen size and string preferences.
 */
public class AppConfig {
    /**
     * Name of the shared-preferences file used by getString2 and putString.
     */
    private static final String PREFS = "b7core";

    /** WeChat mini program: id (none configured), goods page path and type (0 release, 1 test, 2 preview). */
    public static final String MINI_PROGRAM_ID = "";
    public static final String MINI_PROGRAM_PATH = "pages/goods/detail";
    /**
     * Mutable and shared by all callers.
     */
    public static int flags = 0;

    public static final String GOODS_DETAIL_URL = getServerUrl() + "h5/goods_detail.html";
    public static final String BUYER_QRCODE_URL = getServerUrl() + "h5/buyer_qrcode.html";
    public static final String FRIENDS_URL = getServerUrl() + "h5/friends.html";
    public static final String JOB_LIST_URL = getServerUrl() + "h5/job_list.html";
    public static final String SHARE_URL = getServerUrl() + "h5/share.html";
    public static final String MESSAGE_URL = getServerUrl() + "h5/message.html";
    public static final String SERVICE_DOC_URL = getServerUrl() + "h5/service_doc.html";
    public static final String USER_AGREEMENT_URL = getServerUrl() + "h5/user_agreement.html";
    /** Uploaded photos are read back at this prefix plus their key. */
    public static final String PHOTO_BASE_URL = getServerUrl() + "photo/";

    /**
     * The app server every request is posted to, ending in "/".
     */
    public static String getServerUrl() {
        // With the property unset, this local default is used.
        return System.getProperty("b7buyer.server", "http://127.0.0.1:8960/");
    }

    private static DisplayMetrics metrics() {
        Context context = BaseApplication.getContext();
        // Falls back to the system resources before the application context exists, so screen
        // sizes can be read early.
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static String getString2(String key, String defValue) {
        // Unlike metrics(), this method and putString need the application context to exist.
        return BaseApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory value at once and writes the file in the background.
        BaseApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
