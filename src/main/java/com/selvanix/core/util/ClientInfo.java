/*
 * Builds a browser-style User-Agent from the device's Android release and model.
 */
package com.selvanix.core.util;

import android.os.Build;

public class ClientInfo {
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
            + Build.MODEL + ")";
}
