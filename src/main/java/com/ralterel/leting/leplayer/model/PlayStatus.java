package com.ralterel.leting.leplayer.model;

/**
 * What the player is doing now.
 */
public class PlayStatus {
    public boolean isPlaying;
    public int index = -1;
}
