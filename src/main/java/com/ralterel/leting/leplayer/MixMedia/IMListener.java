package com.ralterel.leting.leplayer.MixMedia;

/**
 * Receives events that CmPlayer forwards from its handler while active.
 */
public interface IMListener {
    void onCompletion(IMPlayer player);
    void onPrepared(IMPlayer player);
    boolean onError(IMPlayer player, int what, int extra);
}
