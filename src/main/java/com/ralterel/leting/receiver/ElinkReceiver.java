/*
 * Logs every broadcast it receives under the tag "ElinkReceiver" and does nothing else, so it only
 * traces the two custom connect actions, battery changes and USB attach or detach. Each known
 * action gets a fixed message, and any other action falls to the default branch, which logs the
 * raw action string.
 */
package com.ralterel.leting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.util.Log;

public class ElinkReceiver extends BroadcastReceiver {

    public static final String ACTION_ELINK_CONNECTED = "com.ralterel.elink.android.action.CONNECTED";
    public static final String ACTION_ELINK_DISCONNECTED = "com.ralterel.elink.android.action.DISCONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case ACTION_ELINK_CONNECTED:
                Log.d("ElinkReceiver", "ElinkReceiver: ACTION_ELINK_CONNECTED");
                break;
            case ACTION_ELINK_DISCONNECTED:
                Log.d("ElinkReceiver", "ElinkReceiver: ACTION_ELINK_DISCONNECTED");
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                // EXTRA_PLUGGED is 0 when the device runs on battery, and the default 0 also
                // covers an intent without the extra, so both cases log 0.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                Log.d("ElinkReceiver", "ElinkReceiver: ACTION_BATTERY_CHANGED: " + plugged);
                break;
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                Log.d("ElinkReceiver", "ElinkReceiver: ACTION_USB_DEVICE_ATTACHED");
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                Log.d("ElinkReceiver", "ElinkReceiver: ACTION_USB_DEVICE_DETACHED");
                break;
            default:
                Log.d("ElinkReceiver", "ElinkReceiver: " + intent.getAction());
                break;
        }
    }
}
