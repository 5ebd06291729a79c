/*
 * Builds the User-Agent header that the Letv requests send and keeps it in one static map.
 * initUserAgentHeader has to run before any request reads the map, because the map stays empty
 * until then.
 */
package com.letv.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The User-Agent header that the Letv requests send, built once at app start.
 */
public class AndroidUtils {
    private static final HashMap<String, String> sUserAgentHeader = new HashMap<String, String>();

    /** "package/versionName (Android release; model) extra". */
    public static void initUserAgentHeader(Context context, String extra) {
        String version = "";
        try {
            // If the package info cannot be read, the version stays "" and the failure is only
            // logged.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LetvLog.w("AndroidUtils", "no package info: " + e);
        }
        // Example with an extra of "X": "pkg/1.2 (Android 4.4; model) X"; a null or empty extra
        // adds nothing.
        String agent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
        if (extra != null && extra.length() > 0) {
            agent += " " + extra;
        }
        sUserAgentHeader.put("User-Agent", agent);
    }

    public static Map<String, String> getUserAgentHeader() {
        // Callers get the live map rather than a copy, so a later init is visible to them.
        return sUserAgentHeader;
    }
}
