/*
 * Holds one song's data as public String fields; DataUtil.parse fills those whose names match keys
 * of a server JSON object and leaves the rest null.
 */
package com.ralterel.leting.net;

/**
 * One song: a row of media_detail, or an item of a server song list.
 */
public class MediaDetail {
    public String TYPE;
    public String ALBUM_ID;
    public String AUDIO_ID;
    public String NAME;
    public String AUTHOR;
    public String IMG_URL;
    public String SOURCE_CP_ID;
    public String SOURCE_URL;
    public String LE_SOURCE_MID;
    public String LE_SOURCE_VID;
    public String CREATE_TIME;
    public String CREATE_USER;
    public String UPDATE_USER;
    public String DOWNLOAD_FLAG;
    public String DOWNLOAD_ID;
    public String DOWNLOAD_TIME;

    @Override
    public String toString() {
        // Shows only six fields, for logs.
        return "MediaDetail{" + TYPE + "," + ALBUM_ID + "," + AUDIO_ID + "," + NAME + "," + AUTHOR + "," + SOURCE_URL + "}";
    }
}
