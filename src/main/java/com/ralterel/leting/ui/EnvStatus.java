/*
 * Keeps app-wide state in static fields: read loads them from the env_status preferences, falling
 * back to defaults, and save writes all six back. Assignments to the fields reach the file only
 * through save.
 */
package com.ralterel.leting.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide state: the car link, the screen brightness and the music sort and album last shown,
 * persisted between runs.
 */
public class EnvStatus {
    private static final String PREFS_NAME = "env_status";

    public static boolean isLinked;
    /**
     * 255 is the default both here and in read.
     */
    public static int screenLight = 255;
    public static String Sort_Type;
    public static String Sort_Id;
    public static int Sort_Index;
    public static int Album_Index;

    public static void read(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        isLinked = sp.getBoolean("isLinked", false);
        screenLight = sp.getInt("screenLight", 255);
        // Missing values give sort SORT_RECENT at sort index 0, album 0 and no Sort_Id.
        Sort_Type = sp.getString("Sort_Type", "SORT_RECENT");
        Sort_Id = sp.getString("Sort_Id", null);
        Sort_Index = sp.getInt("Sort_Index", 0);
        Album_Index = sp.getInt("Album_Index", 0);
    }

    public static void save(Context ctx) {
        // apply writes in the background and returns at once.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("isLinked", isLinked)
                .putInt("screenLight", screenLight)
                .putString("Sort_Type", Sort_Type)
                .putString("Sort_Id", Sort_Id)
                .putInt("Sort_Index", Sort_Index)
                .putInt("Album_Index", Album_Index)
                .apply();
    }
}
