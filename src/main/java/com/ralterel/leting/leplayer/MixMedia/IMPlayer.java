/*
 * Defines the playback calls that CmPlayer implements and the handler codes it uses to forward
 * prepared, completion and error events.
 */
package com.ralterel.leting.leplayer.MixMedia;

import com.ralterel.leting.leplayer.model.LTItem;

public interface IMPlayer {

    /**
     * These must stay distinct from CmPlayer's own handler codes 0 to 4.
     */
    public   final int MSG_MEDIA_PLAYER_PREPARED = 151;
    public   final int MSG_MEDIA_PLAYER_COMPLETED = 152;
    public   final int MSG_MEDIA_PLAYER_ERROR = 153;

    public void setLeMedia(LTItem song);
    public void lePlay();
    public void lePause();
    public void leStop();
    public void leSeekTo(int mSec);
    public void leSetActive(boolean active);
    public int getLePosition();
    public int getLeDuration();

    public boolean getPlaying();

}
