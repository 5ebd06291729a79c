package com.letv.net;

import android.content.Context;

/**
 * Points the app's host settings (the OTA parameters) at this machine in a test. It writes through
 * the preferences the app holds for the process, which outlive one test's context.
 */
public final class OtaHostSettings {

    public static void put(Context context, String key, String host) {
        LetvOtaManager.OtaParams.clear();
        LetvOtaManager.OtaParams.getParamPrefs(context).edit().putString(key, host).commit();
    }
}
