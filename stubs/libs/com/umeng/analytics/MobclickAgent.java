// Stand-in for Umeng analytics (com.umeng.umsdk:analytics). Central serves it, but its jars (and
// com.umeng.umsdk:common's) carry no stack map frames, so the JVM that hosts Robolectric rejects
// them (VerifyError). The statistics go to the log instead of Umeng's service.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEventValue(Context context, String event, Map<String, String> values, int duration) {
        Log.d(TAG, "event " + event + " " + values + " " + duration);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }
}
