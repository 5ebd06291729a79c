/*
 * Listener that receives a new orientation as a single int value.
 */
package com.letv.interfaces;

public interface OnOrientationChangedListener {
    public void onOrientationChanged(int orientation);
}
