/*
 * Stand-in for the Umeng update SDK, which can't be had here: the update check always finds no
 * update, so no prompt shows.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
