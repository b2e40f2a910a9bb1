/*
 * Thin wrappers over android.util.Log. Each one passes the message through String.valueOf, so a
 * null message is logged as the word null.
 */
package com.jalvotec.xbb.util;

import android.util.Log;

/**
 * The app's log, written to the Android log.
 */
public class NLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
