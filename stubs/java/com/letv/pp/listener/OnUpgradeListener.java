/* Stand-in for the Letv CDE playback SDK (not available): the engine upgrade callback. */
package com.letv.pp.listener;

public interface OnUpgradeListener {
    void progress(int percent);

    void completed(boolean result);

    void networkChanged(int networkType);
}
