/*
 * Stand-in for xUtils 2.x BitmapUtils, which isn't served: the image cache's folder and memory
 * size are kept; nothing in the app loads images through it.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
    private final String diskCachePath;
    private final int memoryCacheSize;

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        this.diskCachePath = diskCachePath;
        this.memoryCacheSize = memoryCacheSize;
    }
}
