package com.ralterel.leting.net;

/**
 * Answer of LecpUtils.findSongById: the request's tag and the song's source URL (null if none).
 */
public interface LesongCallback {
    void onResponse(int num, String urlSrc);
}
