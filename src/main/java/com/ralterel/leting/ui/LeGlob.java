/*
 * Holds the application context and hands out one player, TTS controller, cache and media
 * operation, each created on first request and returned unchanged after that. The player is
 * constructed directly here, while the other three come from their classes' getInstance methods.
 */
package com.ralterel.leting.ui;

import android.content.Context;

import com.ralterel.leting.db.MediaOperation;
import com.ralterel.leting.leplayer.LePlayer;
import com.ralterel.leting.util.CacheUtils;
import com.ralterel.leting.util.TTSHandlerController;

public class LeGlob {
    private LePlayer lePlayer;
    private TTSHandlerController ttsHandlerController;
    private CacheUtils cacheUtils;
    private MediaOperation mediaOperation;

    private Context ctx;


    /**
     * LeApplication passes itself, so every object built here gets the application context.
     */
    public LeGlob(Context ctx) {
        this.ctx = ctx;
    }


    public LePlayer getPlayer() {
        if (lePlayer == null) {
            lePlayer = new LePlayer(ctx);
        }
        return lePlayer;
    }

    public TTSHandlerController getTtsController() {
        if (ttsHandlerController == null) {
            ttsHandlerController = TTSHandlerController.getInstance(ctx);
        }
        return ttsHandlerController;
    }

    public CacheUtils getCache() {
        if (cacheUtils == null) {
            cacheUtils = CacheUtils.getInstance(ctx);
        }
        return cacheUtils;
    }

    public MediaOperation getMediaOperation() {
        if (mediaOperation == null) {
            mediaOperation = MediaOperation.getInstance(ctx);
        }
        return mediaOperation;
    }
}
