/* Stand-in for the Letv CDE playback SDK (not available): CdeHelper's service connection callback. */
package com.letv.pp.listener;

public interface OnServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
