package com.ralterel.leting.leplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import android.text.TextUtils;

import com.ralterel.leting.leplayer.MixMedia.AmPlayer;
import com.ralterel.leting.leplayer.MixMedia.CmPlayer;
import com.ralterel.leting.leplayer.MixMedia.IMListener;
import com.ralterel.leting.leplayer.MixMedia.IMPlayer;
import com.ralterel.leting.leplayer.model.LTItem;
import com.ralterel.leting.leplayer.model.OnStatusChangedListener;
import com.ralterel.leting.leplayer.model.PlayStatus;
import com.ralterel.leting.net.MediaDetail;

import java.util.ArrayList;

/**
 * The app's one player: plays a list of songs through the MixMedia engines, goes on to the next
 * song when one ends, and reports song, progress and errors to its listener.
 */
public class LePlayer implements IMListener {
    private static final int PROGRESS_INTERVAL = 1000;

    private Context ctx;
    private AmPlayer amPlayer;
    private CmPlayer cmPlayer;
    private IMPlayer engine;
    /** The item last handed to the engine. */
    private LTItem playing;
    private ArrayList<MediaDetail> playerList;
    private PlayStatus status;
    /** The engine's song is prepared, so it has a position and duration. */
    private boolean prepared;
    private OnStatusChangedListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && listener != null) {
                listener.onProgressChanged(engine.getLePosition(), engine.getLeDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public LePlayer(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    /** Brings up the playback engines once. */
    public void openServiceIfNeed() {
        if (amPlayer == null) {
            amPlayer = new AmPlayer(ctx, this);
            cmPlayer = new CmPlayer(ctx, this);
        }
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.listener = listener;
    }

    public ArrayList<MediaDetail> getPlayerList() {
        return playerList;
    }

    /** Null until a song has been played. */
    public PlayStatus getCurrentStatus() {
        return status;
    }

    /** Plays the song at index of list, which becomes the play queue. */
    public void play(ArrayList<MediaDetail> list, int index) {
        playerList = list;
        playIndex(index);
    }

    public void playNext() {
        if (playerList != null && !playerList.isEmpty()) {
            playIndex(status == null ? 0 : (status.index + 1) % playerList.size());
        }
    }

    public void playPrev() {
        if (playerList != null && !playerList.isEmpty()) {
            int size = playerList.size();
            playIndex(status == null ? 0 : (status.index - 1 + size) % size);
        }
    }

    /** Resumes the current song. */
    public void startPlay() {
        if (engine != null) {
            engine.lePlay();
            status.isPlaying = true;
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    /** Pauses the current song. */
    public void stopPlay() {
        if (engine != null) {
            engine.lePause();
            status.isPlaying = false;
            handler.removeCallbacks(progressTask);
        }
    }

    public void seekTo(int ms) {
        if (engine != null) {
            engine.leSeekTo(ms);
        }
    }

    private void playIndex(int index) {
        openServiceIfNeed();
        if (index < 0 || index >= playerList.size()) {
            return;
        }
        MediaDetail detail = playerList.get(index);
        IMPlayer next = engineFor(detail);
        LTItem item = new LTItem(detail.SOURCE_URL, detail.LE_SOURCE_MID, detail.LE_SOURCE_VID, detail.SOURCE_CP_ID);
        // handed the item it has ready, the engine only resumes it and sends no new onPrepared
        prepared = prepared && item.toString().equals(String.valueOf(playing));
        playing = item;
        if (engine != null && engine != next) {
            engine.leSetActive(false);
            engine.leStop();
        }
        engine = next;
        engine.leSetActive(true);
        engine.setLeMedia(item);
        if (status == null) {
            status = new PlayStatus();
        }
        status.index = index;
        status.isPlaying = true;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (listener != null) {
            listener.onSongChanged(detail.SOURCE_URL, index);
        }
    }

    /** Letv songs without a URL of their own go through the CDE player. */
    private IMPlayer engineFor(MediaDetail detail) {
        if (TextUtils.isEmpty(detail.SOURCE_URL)
                && !(TextUtils.isEmpty(detail.LE_SOURCE_MID) && TextUtils.isEmpty(detail.LE_SOURCE_VID))) {
            return cmPlayer;
        }
        return amPlayer;
    }

    @Override
    public void onCompletion(IMPlayer player) {
        playNext();
    }

    @Override
    public void onPrepared(IMPlayer player) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public boolean onError(IMPlayer player, int what, int extra) {
        if (listener != null) {
            listener.onError(what, extra);
        }
        return true;
    }
}
