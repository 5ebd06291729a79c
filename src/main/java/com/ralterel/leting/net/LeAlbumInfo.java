package com.ralterel.leting.net;

import android.text.TextUtils;

/**
 * One album: a row of media_album, or an item of a server album list.
 */
public class LeAlbumInfo {
    public String TYPE;
    public String ALBUM_ID;
    public String NAME;
    public String DISPLAY_NAME;
    public String IMG_URL;
    public String SRC_IMG_URL;
    public String SOURCE_CP_ID;
    public String DESCRIPTION;
    public String CREATE_TIME;
    /** Last refresh, ms since the epoch as text. */
    public String UPDATE_TIME;
    public String CREATE_USER;
    public String PLAYCOUNT;
    /** "1" marks a collection of single songs. */
    public String ALBUM_TYPE_ID;
    public String DOWNLOAD_FLAG;
    public String AUTHER;

    /** The cover to show: the source image when there is one, else the image. */
    public String getRealImgUrl() {
        return TextUtils.isEmpty(SRC_IMG_URL) ? IMG_URL : SRC_IMG_URL;
    }
}
