package com.selvanix.core.util;

/**
 * The clock the token expiry is read against.
 */
public class SyncClock {

    public static long getCurrentSyncMills() {
        return System.currentTimeMillis();
    }
}
