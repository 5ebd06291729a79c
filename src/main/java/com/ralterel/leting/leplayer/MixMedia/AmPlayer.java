/*
 * Wraps an Android MediaPlayer behind IMPlayer, loading an item's URL asynchronously and passing
 * prepared, error and completion events to an IMListener. Player callbacks become handler
 * messages, so the listener runs on the thread whose looper the handler took, and error and
 * completion notices go out 500 ms late. The listener hears events only while isActive is true.
 * isPlaying records the wanted play state, so onPrepared can start playback once loading finishes,
 * and isPrepared with the stored song lets setLeMedia resume the same URL without loading it
 * again.
 */
package com.ralterel.leting.leplayer.MixMedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralterel.leting.leplayer.model.LTItem;

public class AmPlayer implements IMPlayer {
    private MediaPlayer aPlayer;
    private IMListener iMListener;
    private boolean isActive;
    private boolean isPlaying;
    private boolean isPrepared;
    private LTItem song;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs AmPlayer. That
     * thread must therefore have a looper. Messages that arrive while inactive or with no listener
     * are dropped, not kept for later.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_MEDIA_PLAYER_ERROR:
                    if (AmPlayer.this.isActive && AmPlayer.this.iMListener != null) {
                        AmPlayer.this.iMListener.onError(AmPlayer.this, 97, 1);
                        return;
                    }
                    return;
                case MSG_MEDIA_PLAYER_PREPARED:
                    if (AmPlayer.this.isActive && AmPlayer.this.iMListener != null) {
                        AmPlayer.this.iMListener.onPrepared(AmPlayer.this);
                        return;
                    }
                    return;
                case MSG_MEDIA_PLAYER_COMPLETED:
                    if (AmPlayer.this.isActive && AmPlayer.this.iMListener != null) {
                        AmPlayer.this.iMListener.onCompletion(AmPlayer.this);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };


    public AmPlayer(Context context, IMListener imListener) {
        this.iMListener = imListener;
        initPlayer();
    }

    /**
     * A matching, already prepared URL is only started again. Any other item resets the player and
     * loads it with prepareAsync, and onPrepared starts it later. Any exception here is logged and
     * reported as a handler error message instead of being thrown to the caller.
     */
    public void setLeMedia(LTItem song) {

        try {
            initPlayer();
            if (isSameSong(this.song, song)) {
                this.aPlayer.start();
            } else {
                // Clearing isPrepared before loading means a repeat call for this URL, made before
                // onPrepared fires, loads again instead of calling start on a player still
                // preparing.
                isPrepared = false;
                this.aPlayer.reset();
                this.aPlayer.setDataSource(song.getUrl());
                Log.e("zhaoplayerA",song.getUrl());
                this.aPlayer.prepareAsync();
            }
            // The song is stored only after every call above succeeds, so a failed load leaves the
            // previous item recorded.
            this.isPlaying = true;
            this.song = song;
        } catch (Exception e) {
            Log.e("zhao111", "setLeMedia", e);
            this.handler.sendEmptyMessage(MSG_MEDIA_PLAYER_ERROR);
        }
    }

    public void lePlay() {
        this.isPlaying = true;
        if (this.aPlayer != null) {
            this.aPlayer.start();
        }
    }

    public void lePause() {
        this.isPlaying = false;
        if (this.aPlayer != null) {
            this.aPlayer.pause();
        }
    }

    public void leStop() {
        this.isPlaying = false;
        if (this.aPlayer != null) {
            this.aPlayer.stop();
            // A stopped MediaPlayer must be prepared again, so dropping the song makes the next
            // setLeMedia reload even the same URL.
            this.song = null;
        }
    }

    public void leSeekTo(int mSec) {
        if (this.aPlayer != null) {
            this.aPlayer.seekTo(mSec);
        }
    }

    public void leSetActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getLePosition() {
        return this.aPlayer != null ? this.aPlayer.getCurrentPosition() : 0;
    }

    public int getLeDuration() {
        return this.aPlayer != null ? this.aPlayer.getDuration() : 0;
    }

    public boolean getPlaying() {
        return this.isPlaying;
    }

    /**
     * For example, old and new URL "a" with isPrepared true gives true. The same pair with
     * isPrepared false gives false, as does an old item with a null URL. Two null items give true.
     */
    private boolean isSameSong(LTItem oldMedia, LTItem newMedia) {
        boolean same = true;
        if (oldMedia == null && newMedia == null) {
            return true;
        }
        if (oldMedia == null || newMedia == null || oldMedia.getUrl() == null) {
            return false;
        }
        if (!(oldMedia.getUrl().equals(newMedia.getUrl()) && this.isPrepared)) {
            same = false;
        }
        return same;
    }

    private void initPlayer() {
        // The player and its three listeners are created only once, and later calls reuse them.
        if (this.aPlayer == null) {
            this.aPlayer = new MediaPlayer();
            this.aPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.aPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    AmPlayer.this.isPrepared = true;
                    // Pending messages are cleared first, so a delayed error or completion notice
                    // left from an earlier item is not delivered after this one is ready.
                    AmPlayer.this.handler.removeMessages(MSG_MEDIA_PLAYER_ERROR);
                    AmPlayer.this.handler.removeMessages(MSG_MEDIA_PLAYER_COMPLETED);
                    AmPlayer.this.handler.removeMessages(MSG_MEDIA_PLAYER_PREPARED);
                    AmPlayer.this.handler.sendEmptyMessage(MSG_MEDIA_PLAYER_PREPARED);
                    // Playback starts only if it is still wanted, so lePause during loading leaves
                    // the item prepared but paused.
                    if (AmPlayer.this.isPlaying) {
                        mp.start();
                    }
                    Log.e("APlayer", "onPrepared:" + (AmPlayer.this.song == null ? "None" : AmPlayer.this.song.toString()));
                }
            });
            this.aPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("APlayer", "onError:" + (AmPlayer.this.song == null ? "None" : AmPlayer.this.song.toString()));
                    // A player in error must be loaded again, so the same item no longer counts as prepared.
                    AmPlayer.this.isPrepared = false;
                    // Removing the pending error first collapses repeated errors within 500 ms
                    // into a single notice.
                    AmPlayer.this.handler.removeMessages(MSG_MEDIA_PLAYER_ERROR);
                    AmPlayer.this.handler.sendEmptyMessageDelayed(MSG_MEDIA_PLAYER_ERROR, 500);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            this.aPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("APlayer", "onCompletion:" + (AmPlayer.this.song == null ? "None" : AmPlayer.this.song.toString()));
                    // As with errors, completions within 500 ms collapse into one notice.
                    AmPlayer.this.handler.removeMessages(MSG_MEDIA_PLAYER_COMPLETED);
                    AmPlayer.this.handler.sendEmptyMessageDelayed(MSG_MEDIA_PLAYER_COMPLETED, 500);
                }
            });
        }
    }
}
