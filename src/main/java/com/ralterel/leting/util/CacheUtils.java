/*
 * Wraps one private SharedPreferences file as a lazily made singleton, with getters taking
 * defaults and setters that save with apply.
 */
package com.ralterel.leting.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and flags, kept in one SharedPreferences file.
 */
public class CacheUtils {
    private static final String PREFS_NAME = "leting_cache";
    private static CacheUtils instance;
    private SharedPreferences sp;

    private CacheUtils(Context ctx) {
        // The application context is kept, so the singleton holds no activity.
        sp = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads cannot both create an instance; the Context of the first call is
     * used.
     */
    public static synchronized CacheUtils getInstance(Context ctx) {
        if (instance == null) {
            instance = new CacheUtils(ctx);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
