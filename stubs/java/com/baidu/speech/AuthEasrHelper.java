/*
 * Stand-in for the Baidu speech SDK's offline-engine authorisation (which can't be had here):
 * there is no offline engine, so there is nothing to authorise.
 */
package com.baidu.speech;

import android.content.Context;

class AuthEasrHelper {
    static void init(Context context) {
    }
}
