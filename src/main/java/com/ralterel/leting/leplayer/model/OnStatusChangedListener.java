package com.ralterel.leting.leplayer.model;

public interface OnStatusChangedListener {
    void onVolumeChanged(float left, float right);

    /** index -1 means no song. */
    void onSongChanged(String url, int index);

    void onProgressChanged(int progress, int duration);

    /** errorId 97: playback or network error. */
    void onError(int errorId, int extra);

    void onPrepared();
}
