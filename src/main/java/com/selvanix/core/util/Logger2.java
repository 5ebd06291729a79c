/*
 * Static wrappers over android.util.Log that write debug, error, verbose and warning messages
 * under the single tag ApiClient.
 */
package com.selvanix.core.util;

import android.util.Log;

/**
 * The API client's log, under one tag.
 */
public class Logger2 {
    private static final String TAG = "ApiClient";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
