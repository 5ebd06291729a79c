/*
 * One SpUtils wraps the private preferences file "lemap"; getInstance builds it on first use. It
 * keeps only the application context, so the Activity passed in is not held. Writes go through
 * apply: later reads see them at once, and they reach disk in the background.
 */
package com.ralterel.leting.lemap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The navigation settings (home and work addresses, search history), kept in SharedPreferences.
 */
public class SpUtils {
    private static final String PREFS_NAME = "lemap";
    private static SpUtils instance;
    private SharedPreferences sp;

    private SpUtils(Context ctx) {
        sp = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so the first calls from two threads share one instance.
     */
    public static synchronized SpUtils getInstance(Context ctx) {
        if (instance == null) {
            instance = new SpUtils(ctx);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
