/*
 * Reacts only to the car-info update broadcast, and then only while AccountUtils reports a network
 * connection.
 */
package com.letv.auto.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.letv.auto.account.utils.AccountUtils;

public class SyncCarInfoReceiver extends BroadcastReceiver {

    private final static String ACTION_UPDATE_CAR_INFO = "com.letv.action.update_carinfo";
    private String mCarModel = null;
    private String mCarDetail = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant makes an intent without an action fail the check rather
        // than throw.
        if (intent != null && ACTION_UPDATE_CAR_INFO.equals(intent.getAction())) {
            if (AccountUtils.isNetworkConnected(context)) {
                // TODO 重新获取车型id
            }
        }
    }
}
