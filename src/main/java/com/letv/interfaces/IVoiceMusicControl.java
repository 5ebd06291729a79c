/*
 * Declares four playback commands that return int results, alongside four int status constants
 * numbered 0 to 3.
 */
package com.letv.interfaces;

public interface IVoiceMusicControl {

    public static final int SUCCESS = 0;
    public static final int FAILURE_NETWORK = 1;
    public static final int FAILURE_NO_SONG = 2;
    public static final int EXCEPTION = 3;

    public int playPreviousSong();

    public int playNextSong();

    public int pausePlaying();

    public int continuePlaying();

}
