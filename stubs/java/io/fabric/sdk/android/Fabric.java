/*
 * Stand-in for the Fabric SDK, which can't be had here: the kits are taken and nothing is sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
