/*
 * Writes messages to the Android log under one fixed tag at info, debug or error level.
 */
package com.talverix.b7core;

import android.util.Log;

/**
 * Log output under the tag "b7core".
 */
public class Logger {
    private static final String TAG = "b7core";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(Throwable e) {
        // String.valueOf turns a null message into "null"; passing e adds its stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logResult(boolean result) {
        Log.d(TAG, "result: " + result);
    }
}
