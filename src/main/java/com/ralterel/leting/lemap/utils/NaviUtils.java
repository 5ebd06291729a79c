/*
 * Static checks that take no context argument: the network check reaches the system through the
 * application instance and the storage check uses the external storage root.
 */
package com.ralterel.leting.lemap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.ralterel.leting.ui.LeApplication;

/**
 * Network and storage checks for the offline maps.
 */
public class NaviUtils {

    public static boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) LeApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as offline; a connected network counts as online even if it
        // cannot reach the internet.
        return info != null && info.isConnected();
    }

    /** Free bytes on the external storage. */
    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only the bytes available to apps, which can be less than the total free space.
        return stat.getAvailableBytes();
    }
}
