/*
 * Plays a queue of audio files from the app's assets one after another through one static
 * MediaPlayer. getInstance must run before the static start and next, because it stores the
 * Context and creates the player. The head of mList is the track that is playing. The completion
 * listener, and start on an IOException, remove that head and call next, which plays the new head
 * until the list is empty.
 */
package com.ralterel.leting.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

public class MP3Utils {
    private static MP3Utils mp3Utils;
    private static Context mContext;
    private static MediaPlayer mediaPlayer;
    private static ArrayList<String> mList;

    /**
     * Each call replaces the stored Context, but the player and its listeners are created only on
     * the first call.
     */
    public static MP3Utils getInstance(Context context) {
        mContext = context;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mList.size() > 0) {
                        mList.remove(0);
                    }
                    for (String data : mList) {
                        LogUtil.i("ceshi", data);
                    }
                    LogUtil.i("ceshi", mList.size() + "");
                    // reset puts the player back in the idle state that setDataSource in start
                    // needs.
                    mediaPlayer.reset();
                    next();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener next, which
                    // drops the failed head and moves on.
                    mp.reset();
                    return false;
                }
            });
        }

        synchronized (MP3Utils.class) {
            if (mp3Utils == null) {
                mp3Utils = new MP3Utils();
            }
        }
        return mp3Utils;
    }

    /**
     * mp3name is an asset path, the queue head. On IOException the error is printed, the name is
     * dropped from the queue and the next one plays.
     */
    public static void start(String mp3name) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        AssetManager am = mContext.getAssets();
        try {
            AssetFileDescriptor afd = am.openFd(mp3name);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            LogUtil.i("ceshi", mp3name);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.reset();
            mList.remove(0);
            next();
        }
    }

    public static void next() {
        LogUtil.i("ceshi", mList.size() + "haha");
        // The head stays in mList while it plays; only completion or a load failure removes it.
        if (mList.size() > 0) {
            LogUtil.i("ceshi", mList.size() + "bofang");
            start(mList.get(0));
        }
    }

    public void playMp3(ArrayList<String> mp3List) {
        // While a queue is playing, new names are added to its end. Otherwise the given list
        // object itself becomes the queue, so later removals change the caller's list.
        if (mList != null && mList.size() > 0) {
            for (String mp3name : mp3List) {
                mList.add(mp3name);
            }
        } else {
            mList = mp3List;
            next();
        }
    }
}
