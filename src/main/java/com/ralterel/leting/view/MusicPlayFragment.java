/*
 * Shows one album's current song and drives the shared LePlayer for it. initData takes the song
 * list from the first source that has one: a list passed in, the player's own list for the voice
 * album, or the local database for SORT_ types. Failing all of these, it asks the server, whose
 * answer comes back as a handler message. Every play start goes through MSG_PLAY on the handler,
 * so it can be delayed and cancelled. current and mediaList are the state that the handler,
 * showSong and the gesture methods share.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.ralterel.cheji.R;
import com.ralterel.leting.db.MediaOperation;
import com.ralterel.leting.leplayer.LePlayer;
import com.ralterel.leting.leplayer.model.PlayStatus;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.LeAlbumInfo;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.DownloadUtils;
import com.ralterel.leting.util.TTSHandlerController;

import java.util.ArrayList;

/**
 * One page of the player: an album and its songs, played through the shared LePlayer.
 * Handler messages: 1 = the album's songs came from the server, 5 = start playing (after the album
 * name was spoken), 10 = the player moved to song current, 111 = play song arg1.
 */
public class MusicPlayFragment extends BasePager {
    /**
     * An album with this id takes the list the player already holds instead of loading one.
     */
    public static final String VOICE_ALBUM_ID = "9999";
    public static final int MSG_SONGS = DataUtil.MSG_SONGS, MSG_PLAY = 5, MSG_SONG_CHANGED = 10, MSG_PLAY_ROW = 111;

    private final LeAlbumInfo albumInfo;
    private final String sortType;
    private final LePlayer lePlayer;
    private ArrayList<MediaDetail> mediaList = new ArrayList<>();
    private View view;
    private TextView tvSong, tvSinger;
    private ProgressBar pbProgress;

    /**
     * current is the index that MSG_PLAY starts from and showSong displays. MSG_SONG_CHANGED only
     * redraws, so current must already hold the new index. isSave is recomputed by each showSong.
     */
    public int current;
    public boolean isSave;

    /**
     * Bound to the main looper, so server answers, delayed starts and row picks all run on the UI
     * thread, whatever thread sends them.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SONGS:
                    // The server's list replaces mediaList and playing starts at once, with no
                    // spoken-name delay.
                    setList((ArrayList<MediaDetail>) msg.obj);
                    sendEmptyMessage(MSG_PLAY);
                    break;
                case MSG_PLAY:
                    // Guards against an empty list or a stale index: with current 0 and no songs,
                    // nothing plays.
                    if (current < mediaList.size()) {
                        lePlayer.play(mediaList, current);
                    }
                    break;
                case MSG_SONG_CHANGED:
                    showSong();
                    break;
                case MSG_PLAY_ROW:
                    current = msg.arg1;
                    sendEmptyMessage(MSG_PLAY);
                    break;
            }
        }
    };

    public MusicPlayFragment(Context context, LeAlbumInfo albumInfo, String sortType, LePlayer lePlayer) {
        super(context);
        this.albumInfo = albumInfo;
        this.sortType = sortType;
        this.lePlayer = lePlayer;
    }

    @Override
    public View initView(boolean isPortrait) {
        view = LayoutInflater.from(context).inflate(R.layout.music_page, null);
        tvSong = (TextView) view.findViewById(R.id.music_song);
        tvSinger = (TextView) view.findViewById(R.id.music_singer);
        pbProgress = (ProgressBar) view.findViewById(R.id.music_progress);
        return view;
    }

    /**
     * Needs initView to have run first, because view comes from there.
     */
    @Override
    public void initLayout() {
        ((TextView) view.findViewById(R.id.music_album)).setText(albumInfo.NAME);
        showSong();
    }

    /**
     * Loads the album's songs (or takes list) and plays them from the first; a song list the user
     * flung to is announced by name first.
     */
    @Override
    public void initData(TTSHandlerController tts, boolean userFlung, ArrayList<MediaDetail> list) {
        // Drops a start still waiting from an earlier initData, so only the latest call plays.
        mHandler.removeMessages(MSG_PLAY);
        current = 0;
        if (userFlung && tts != null && !TextUtils.isEmpty(albumInfo.NAME)) {
            tts.speak(albumInfo.NAME);
        }
        if (list == null && VOICE_ALBUM_ID.equals(albumInfo.ALBUM_ID)) {
            list = lePlayer.getPlayerList();
        }
        if (list == null && sortType != null && sortType.startsWith("SORT_")) {
            // local albums are keyed by their artist
            list = LeApplication.LeGlob.getMediaOperation().getMusicList(sortType,
                    "SORT_LOCAL".equals(sortType) ? albumInfo.AUTHER : albumInfo.ALBUM_ID);
            // An empty result is final only for local and downloaded songs. Any other sort type,
            // an empty SORT_RECENT list for example, falls through to the server.
            if (list.isEmpty() && !"SORT_LOCAL".equals(sortType) && !"SORT_DOWNLOAD".equals(sortType)) {
                list = null;
            }
        }
        // The answer arrives later as MSG_SONGS; until then mediaList keeps its previous songs.
        if (list == null) {
            DataUtil.getMusicList(mHandler, albumInfo.ALBUM_ID);
            return;
        }
        setList(list);
        // The 1500 ms delay leaves time for the album name to be spoken first. stopMusic or a
        // later initData cancels it.
        mHandler.sendEmptyMessageDelayed(MSG_PLAY, userFlung ? 1500 : 0);
    }

    private void setList(ArrayList<MediaDetail> list) {
        mediaList = list == null ? new ArrayList<MediaDetail>() : list;
        showSong();
    }

    private void showSong() {
        MediaDetail song = current < mediaList.size() ? mediaList.get(current) : null;
        // True when the shown song, or else its album, is in the collection; false when no song is
        // shown.
        isSave = song != null && (MediaOperation.getInstance(context).isCollectionMusic(song.AUDIO_ID)
                || MediaOperation.getInstance(context).isCollectionAlbum(albumInfo.ALBUM_ID));
        if (tvSong != null) {
            tvSong.setText(song == null ? "" : song.NAME);
            tvSinger.setText(song == null ? "" : song.AUTHOR);
        }
        // Each redraw of a song that has an id, local songs aside, writes the album and the song
        // to the recent lists again.
        if (song != null && !TextUtils.isEmpty(song.AUDIO_ID) && !"SORT_LOCAL".equals(sortType)) {
            MediaOperation.getInstance(context).insertAlbumInfo("SORT_RECENT", albumInfo);
            MediaOperation.getInstance(context).insertMediaDetail("SORT_RECENT", song);
        }
    }

    @Override
    public void showProgressBar(boolean flag) {
        if (pbProgress != null) {
            pbProgress.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setProgress(int progress, int duration, boolean is_play) {
        if (pbProgress != null) {
            // Max goes first so the new position is not clamped to an older, smaller max.
            pbProgress.setMax(duration);
            pbProgress.setProgress(progress);
        }
    }

    public ArrayList<MediaDetail> getMediaList() {
        return mediaList;
    }

    /** Previous song. */
    public void rightfling() {
        lePlayer.playPrev();
    }

    /** Next song. */
    public void leftfling() {
        lePlayer.playNext();
    }

    public void stopMusic() {
        // Also cancels a delayed start, so a page left during the wait never starts.
        mHandler.removeMessages(MSG_PLAY);
        PlayStatus status = lePlayer.getCurrentStatus();
        if (status != null && status.isPlaying) {
            lePlayer.stopPlay();
        }
    }

    /** Play or pause. */
    public void doubleclick() {
        PlayStatus status = lePlayer.getCurrentStatus();
        // Compares lists by reference: if the player holds another page's list or has no status
        // yet, the tap starts this page from current instead of toggling.
        if (status == null || lePlayer.getPlayerList() != mediaList) {
            mHandler.sendEmptyMessage(MSG_PLAY);
        } else if (status.isPlaying) {
            lePlayer.stopPlay();
        } else {
            lePlayer.startPlay();
        }
    }

    /** Saves the current song (or album) to the favourites and downloads. */
    public void longclick() {
        if (current < mediaList.size()) {
            DownloadUtils.collectAndDownloadAlbums(context, albumInfo, mediaList.get(current));
            showSong();
        }
    }
}
