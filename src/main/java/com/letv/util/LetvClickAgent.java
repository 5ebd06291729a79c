/*
 * Static hooks for usage analytics on the Letv screens. Activity resume and pause go to Umeng's
 * MobclickAgent, while page and event calls are only written to the debug log through LetvLog.
 */
package com.letv.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Usage analytics of the Letv screens: page sessions go to Umeng, events to the log.
 */
public class LetvClickAgent {
    private static final String TAG = "LetvClickAgent";

    public static void onResume(Context context) {
        // Umeng counts a session between this and onPause, so each screen should call both.
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(String page) {
        LetvLog.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        LetvLog.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        LetvLog.d(TAG, "event " + eventId);
    }

    /**
     * The map is written out with its toString, and nothing is sent to Umeng.
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
        LetvLog.d(TAG, "event " + eventId + " " + map);
    }
}
