/*
 * Asks the content server, on a new thread, for the source URL of a song given by mid, vid and cp
 * id, with Wi-Fi sent as 1 or 0. The reply's "url" field is posted to the callback on the main
 * thread with the caller's tag. If the request fails or the field is absent, null is posted.
 */
package com.ralterel.leting.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Resolves a Letv song (mid, vid, cp id) to its source URL on the content server; the answer
 * comes on the main thread.
 */
public class LecpUtils {
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls
     * findSongById.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void findSongById(final String mid, final String vid, final String cpid, final int tag,
                             final LesongCallback callback, final boolean isWifi) {
        new Thread() {
            @Override
            public void run() {
                String url = null;
                try {
                    url = new JSONObject(DataUtil.get(DataUtil.url("/music/song_url?mid=" + Uri.encode(mid)
                            + "&vid=" + Uri.encode(vid) + "&cpid=" + Uri.encode(cpid)
                            + "&wifi=" + (isWifi ? 1 : 0)))).optString("url", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String found = url;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(tag, found);
                    }
                });
            }
        }.start();
    }
}
