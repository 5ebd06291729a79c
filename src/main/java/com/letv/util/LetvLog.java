/*
 * A thin logging facade for the Letv modules. Each level calls the android.util.Log method of the
 * same level directly, with no filtering or build check, so every message reaches the system log.
 */
package com.letv.util;

import android.util.Log;

/**
 * The Letv modules' logger: each level hands on to android.util.Log.
 */
public class LetvLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
