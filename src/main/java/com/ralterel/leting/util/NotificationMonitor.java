package com.ralterel.leting.util;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ralterel.leting.ui.BaseActivity;

/**
 * Hears the notifications posted on the device: keeps the last one and tells the shown screen
 * about it.
 */
public class NotificationMonitor extends NotificationListenerService {
    public static StatusBarNotification mPostedNotification;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        mPostedNotification = sbn;
        sendBroadcast(new Intent(BaseActivity.INTENT_ACTION_NOTIFICATION));
    }
}
