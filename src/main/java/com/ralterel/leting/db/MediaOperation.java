/*
 * Stores and reads the audio library kept in two SQLite tables, media_album and media_detail,
 * where each row is tagged with a list type such as SORT_RECENT, SORT_FAVOR or SORT_DOWNLOAD, and
 * builds a SORT_LOCAL view from the device's MediaStore instead of the database. getAlbumList and
 * getMusicList turn cursors into LeAlbumInfo and MediaDetail objects, and the album listing calls
 * the track listing to drop albums that have no matching tracks. Inserts are deduplicated per type
 * before writing. Download rows go through a flag sequence: inserted as UNDOWNLOAD, picked by
 * getNextUnDownloadDetail, given a download_id by updateDetailDownloadStateId, marked DOWNLOADED
 * by updateDetailDownloadStatePath, and later purged with their cached files by
 * deleteDownloadMusicListByTime.
 */
package com.ralterel.leting.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.ralterel.leting.net.LeAlbumInfo;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaOperation {

    /**
     * Shared instance handed out by getInstance; created lazily on the first call.
     */
    private static MediaOperation instance;

    private SQLiteDatabase db;

    /**
     * Static, so every instance uses whichever context was passed to getInstance most recently;
     * the SORT_LOCAL branches need it to reach the ContentResolver and rely on getInstance having
     * been called first.
     */
    private static Context mContext;

    /**
     * The class does not implement Cloneable, so Object.clone throws CloneNotSupportedException
     * here and no copy of the instance is made.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner test stops two threads that both passed the outer test from each creating an
     * instance.
     */
    public static MediaOperation getInstance(Context context) {
        // Assigned on every call, even when the instance already exists, so a later call replaces
        // the context used for MediaStore queries.
        mContext = context;
        if (instance == null) {
            synchronized (MediaOperation.class) {
                if (instance == null) {
                    instance = new MediaOperation();
                }
            }
        }
        return instance;
    }

    /**
     * Takes its database handle from LeApplication.getModeDb(1); every query and update in this
     * class goes through that handle.
     */
    public MediaOperation() {
        if (null == db)
            db = LeApplication.getModeDb(1);
    }


    /**
     * Returns the albums of one list type. An unrecognised type matches no case and gives an empty
     * list, and so does the TEST case, which adds nothing to the result.
     */
    public ArrayList<LeAlbumInfo> getAlbumList(String type) {

        ArrayList<LeAlbumInfo> leAlbumList = new ArrayList<LeAlbumInfo>();

        switch (type) {
            case "TEST":
                // Reads every stored album without collecting the results
                Cursor allCursor = db.query("media_album", null, null, null, null, null, null);
                while (allCursor.moveToNext()) {
                    LeAlbumInfo testInfo = new LeAlbumInfo();
                    testInfo.SOURCE_CP_ID = allCursor.getString(allCursor.getColumnIndexOrThrow("source_cp_id"));
                    testInfo.NAME = allCursor.getString(allCursor.getColumnIndexOrThrow("name"));
                    testInfo.AUTHER = allCursor.getString(allCursor.getColumnIndexOrThrow("auther"));
                    testInfo.IMG_URL = allCursor.getString(allCursor.getColumnIndexOrThrow("img_url"));
                    testInfo.CREATE_TIME = allCursor.getString(allCursor.getColumnIndexOrThrow("create_time"));
                    testInfo.DESCRIPTION = allCursor.getString(allCursor.getColumnIndexOrThrow("description"));
                }
                break;
            // The three stored list types share one query on the type column, so an album saved
            // under several types comes back only for the type asked for.
            case "SORT_RECENT":
            case "SORT_FAVOR":
            case "SORT_DOWNLOAD":
                String selectionFavor = "type =? ";
                String[] selectionArgsFavor = {type};
                Cursor recentCursor = db.query("media_album", null, selectionFavor, selectionArgsFavor,
                        null, null, null);
                while (recentCursor.moveToNext()) {
                    LeAlbumInfo recentMedia = new LeAlbumInfo();
                    String sourceCpId = recentCursor.getString(recentCursor.getColumnIndexOrThrow("source_cp_id"));
                    recentMedia.SOURCE_CP_ID = sourceCpId;
                    String srcImgUrl = recentCursor.getString(recentCursor.getColumnIndexOrThrow("src_img_url"));
                    recentMedia.SRC_IMG_URL = srcImgUrl;
                    String name = recentCursor.getString(recentCursor.getColumnIndexOrThrow("name"));
                    recentMedia.NAME = name;
                    String author = recentCursor.getString(recentCursor.getColumnIndexOrThrow("auther"));
                    recentMedia.AUTHER = author;
                    String imgUrl = recentCursor.getString(recentCursor.getColumnIndexOrThrow("img_url"));
                    recentMedia.IMG_URL = imgUrl;
                    String createTime = recentCursor.getString(recentCursor.getColumnIndexOrThrow("create_time"));
                    recentMedia.CREATE_TIME = createTime;
                    String description = recentCursor.getString(recentCursor.getColumnIndexOrThrow("description"));
                    recentMedia.DESCRIPTION = description;
                    String updateTime = recentCursor.getString(recentCursor.getColumnIndexOrThrow("update_time"));
                    recentMedia.UPDATE_TIME = updateTime;
                    String playCount = recentCursor.getString(recentCursor.getColumnIndexOrThrow("playcount"));
                    recentMedia.PLAYCOUNT = playCount;
                    String sortType = recentCursor.getString(recentCursor.getColumnIndexOrThrow("type"));
                    recentMedia.TYPE = sortType;
                    String albumTypeId = recentCursor.getString(recentCursor.getColumnIndexOrThrow("album_type_id"));
                    recentMedia.ALBUM_TYPE_ID = albumTypeId;
                    String createUser = recentCursor.getString(recentCursor.getColumnIndexOrThrow("create_user"));
                    recentMedia.CREATE_USER = createUser;
                    String albumID = recentCursor.getString(recentCursor.getColumnIndexOrThrow("album_id"));
                    recentMedia.ALBUM_ID = albumID;
                    String displayName = recentCursor.getString(recentCursor.getColumnIndexOrThrow("display_name"));
                    recentMedia.DISPLAY_NAME = displayName;
                    String downloadFlag = recentCursor.getString(recentCursor.getColumnIndexOrThrow("download_flag"));
                    recentMedia.DOWNLOAD_FLAG = downloadFlag;
                    // Download albums are listed only if at least one of their tracks is
                    // DOWNLOADED; for example, an album whose tracks are all still UNDOWNLOAD gets
                    // an empty list back from getMusicList and is left out.
                    if (type.equals("SORT_DOWNLOAD")) {
                        ArrayList<MediaDetail> downloadAllList = getMusicList("SORT_DOWNLOAD", recentMedia.ALBUM_ID);
                        if (downloadAllList.size() > 0)
                            leAlbumList.add(recentMedia);
                    } else {
                        leAlbumList.add(recentMedia);
                    }


                }
                recentCursor.close();
                break;
            // Local albums are not stored: one entry for all local audio is followed by one entry
            // per MediaStore artist, sorted by artist key.
            case "SORT_LOCAL":
                ContentResolver resolver = mContext.getContentResolver();
                Cursor cursor_artist = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Artists.ARTIST_KEY);
                // Its AUTHER is set to the "all_local" marker because getMusicList compares the
                // album id it gets against that string to query every local song rather than one
                // artist.
                LeAlbumInfo allLocalAlbum = new LeAlbumInfo();
                allLocalAlbum.NAME = "全部本地音频";
                allLocalAlbum.AUTHER = "all_local";
                allLocalAlbum.ALBUM_ID = "";
                allLocalAlbum.TYPE = "SORT_LOCAL";
                allLocalAlbum.SRC_IMG_URL = "";
                allLocalAlbum.DISPLAY_NAME = "";
                // Added only when the device has at least one local song that passes
                // getMusicList's filters, so an empty device yields an empty list.
                ArrayList<MediaDetail> allLocalSongs = getMusicList("SORT_LOCAL", allLocalAlbum.AUTHER);
                if (allLocalSongs.size() > 0)
                    leAlbumList.add(allLocalAlbum);
                // Each artist becomes an album whose AUTHER is the artist name, which getMusicList
                // then matches against the ARTIST column.
                while (cursor_artist.moveToNext()) {
                    String artistId = cursor_artist.getString(cursor_artist.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));   //艺术家ID
                    String artist_name = cursor_artist.getString(cursor_artist.getColumnIndex(MediaStore.Audio.Albums.ARTIST));//艺术家
                    // The track count is read but not used; an artist is kept or dropped by the
                    // size of the song list built just below.
                    cursor_artist.getString(cursor_artist.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                    LeAlbumInfo artistAlbum = new LeAlbumInfo();
                    artistAlbum.NAME = artist_name;
                    artistAlbum.AUTHER = artist_name;
                    artistAlbum.ALBUM_ID = artistId;
                    artistAlbum.TYPE = "SORT_LOCAL";
                    artistAlbum.SRC_IMG_URL = "";
                    artistAlbum.DISPLAY_NAME = "";
                    // Runs a full MediaStore song query for each artist, so the cost grows with
                    // the number of artists.
                    ArrayList<MediaDetail> artistSongs = getMusicList("SORT_LOCAL", artistAlbum.AUTHER);
                    if (artistSongs.size() > 0)
                        leAlbumList.add(artistAlbum);
                }
                cursor_artist.close();
                break;
        }
        return leAlbumList;
    }

    /**
     * Copies one media_detail row into a MediaDetail by column name; getColumnIndexOrThrow throws
     * IllegalArgumentException if any listed column is absent, so the table schema must have all
     * of them.
     */
    private MediaDetail convertToDetail(Cursor cursor) {
        MediaDetail detailFavor = new MediaDetail();
        String author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
        detailFavor.AUTHOR = author;
        String sourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("source_url"));
        detailFavor.SOURCE_URL = sourceUrl;
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        detailFavor.NAME = name;
        String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("img_url"));
        detailFavor.IMG_URL = imgUrl;
        String createTime = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
        detailFavor.CREATE_TIME = createTime;
        String AUDIO_ID = cursor.getString(cursor.getColumnIndexOrThrow("audio_id"));
        detailFavor.AUDIO_ID = AUDIO_ID;
        String leSourceCpId = cursor.getString(cursor.getColumnIndexOrThrow("source_cp_id"));
        detailFavor.SOURCE_CP_ID = leSourceCpId;
        String leSourceMid = cursor.getString(cursor.getColumnIndexOrThrow("le_source_mid"));
        detailFavor.LE_SOURCE_MID = leSourceMid;
        String leSourceVid = cursor.getString(cursor.getColumnIndexOrThrow("le_source_vid"));
        detailFavor.LE_SOURCE_VID = leSourceVid;
        String audio_id = cursor.getString(cursor.getColumnIndexOrThrow("audio_id"));
        detailFavor.AUDIO_ID = audio_id;
        String createUser = cursor.getString(cursor.getColumnIndexOrThrow("create_user"));
        detailFavor.CREATE_USER = createUser;
        String albumID = cursor.getString(cursor.getColumnIndexOrThrow("album_id"));
        detailFavor.ALBUM_ID = albumID;
        String updateUser = cursor.getString(cursor.getColumnIndexOrThrow("update_user"));
        detailFavor.UPDATE_USER = updateUser;
        String downLoadFlag = cursor.getString(cursor.getColumnIndexOrThrow("download_flag"));
        detailFavor.DOWNLOAD_FLAG = downLoadFlag;
        String downLoadID = cursor.getString(cursor.getColumnIndexOrThrow("download_id"));
        detailFavor.DOWNLOAD_ID = downLoadID;
        String downloadTime = cursor.getString(cursor.getColumnIndexOrThrow("download_time"));
        detailFavor.DOWNLOAD_TIME = downloadTime;
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        detailFavor.TYPE = type;
        return detailFavor;
    }

    /**
     * Deletes download rows and their cached files, returning the number of rows removed. save ==
     * -1 clears every DOWNLOADED row; any other value is an age in milliseconds.
     */
    public long deleteDownloadMusicListByTime(long save) {
        String whereClauseDownload = "";
        String[] whereArgsDownload;
        // The -1 branch ignores time, and the other branch ignores download_flag, so it can also
        // match rows that are not marked DOWNLOADED but carry a download_time.
        if (save == -1) {
            whereClauseDownload = "download_flag =?  AND type =? ";
            whereArgsDownload = new String[]{"DOWNLOADED", "SORT_DOWNLOAD"};
        } else {
            // Cutoff is now minus save; for example, with now = 1000000000000 and save = 86400000
            // (one day), rows whose download_time is at most 999913600000 match. Rows with a NULL
            // download_time never satisfy the comparison in SQL.
            whereClauseDownload = "download_time <=?  AND type =? ";
            whereArgsDownload = new String[]{Long.toString(System.currentTimeMillis() - save), "SORT_DOWNLOAD"};
        }
        // The same clause and arguments pick the files here and the rows in the final delete, so
        // each file removed belongs to a row that is removed.
        Cursor dCursor = db.query("media_detail", null, whereClauseDownload, whereArgsDownload, null, null, null);
        // A file is located by appending the stored name to this cache path; a file that is
        // already missing is skipped.
        String mSdcardRootPath = DensityUtils.getMusicCachePath();
        while (dCursor.moveToNext()) {
            String name = dCursor.getString(dCursor.getColumnIndexOrThrow("name"));
            File f = new File(mSdcardRootPath + name);
            if (f.exists()) {
                f.delete();
            }
        }
        dCursor.close();
        // Rows are deleted only after the cursor has been read, because the file names come from
        // those rows.
        return db.delete("media_detail", whereClauseDownload, whereArgsDownload);
    }

    /**
     * Returns the tracks of one album for a list type; albumId is the stored album_id for database
     * types and either "all_local" or an artist name for SORT_LOCAL. An unknown type gives an
     * empty list.
     */
    public ArrayList<MediaDetail> getMusicList(String type, String albumId) {

        ArrayList<MediaDetail> lMusicList = new ArrayList<MediaDetail>();

        switch (type) {
            case "TEST":
                Cursor testListCursor = db.query("media_detail", null, null, null,
                        null, null, null);
                while (testListCursor.moveToNext()) {
                    MediaDetail testFavor = convertToDetail(testListCursor);
                    System.out.println("devuser...test = " + testFavor.toString());
                }
                break;
            // Recent and favourite tracks are matched on type and album_id with no flag filter.
            case "SORT_RECENT":
            case "SORT_FAVOR":
                String selectionFavor = "type =? AND album_id =? ";
                String[] selectionArgsFavor = {type, albumId};

                Cursor cursor = db.query("media_detail", null, selectionFavor, selectionArgsFavor,
                        null, null, null);
                while (cursor.moveToNext()) {
                    MediaDetail detailFavor = convertToDetail(cursor);

                    lMusicList.add(detailFavor);
                }

                cursor.close();
                break;
            // Download tracks must also be flagged DOWNLOADED, so tracks still queued or in
            // progress are not returned.
            case "SORT_DOWNLOAD":
                String selection = "type =? AND album_id =? AND download_flag =? ";
                String[] selectionArgs = {type, albumId, "DOWNLOADED"};

                Cursor datas = db.query("media_detail", null, selection, selectionArgs,
                        null, null, null);
                while (datas.moveToNext()) {
                    MediaDetail detail = convertToDetail(datas);

                    lMusicList.add(detail);
                }
                datas.close();
                break;

            // Builds MediaDetail objects from MediaStore rows sorted by title key; none of these
            // come from the database.
            case "SORT_LOCAL":
                ContentResolver resolver = mContext.getContentResolver();
                Cursor cursor_songs = null;
                boolean isAll = false;
                // albumId must not be null here, because equals is called on it.
                if (albumId.equals("all_local")) {
                    cursor_songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
                    isAll = true;
                } else {
                    String where = MediaStore.Audio.Media.ARTIST + " = ?";
                    String[] whereValue = {albumId};
                    cursor_songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, whereValue, MediaStore.Audio.Media.TITLE_KEY);
                }
                int count = 0;

                // count goes up only for songs actually added, so skipped rows do not count toward
                // the all-local limit.
                while (cursor_songs.moveToNext()) {

                    MediaDetail lMusic = new MediaDetail();
                    // Rows whose IS_MUSIC value is 0 are skipped.
                    int is_music = cursor_songs.getInt(cursor_songs.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));//是否为音乐
                    if (is_music == 0) {
                        continue;
                    }

                    String url = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Files whose path contains this substring are left out of local listings.
                    if (url.contains("RalteRel"))
                        continue;
                    String id = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media._ID));   //歌曲id
                    String title = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.TITLE));   //歌曲名
                    String artist = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.ARTIST));  //艺术家
                    cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String album_id = cursor_songs.getString(cursor_songs.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));    //专辑ID
                    cursor_songs.getString(cursor_songs.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    cursor_songs.getString(cursor_songs.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));


                    lMusic.AUDIO_ID = id;
                    lMusic.AUTHOR = artist;
                    lMusic.NAME = title;
                    lMusic.SOURCE_URL = url;
                    lMusic.ALBUM_ID = album_id;
                    lMusic.TYPE = "SORT_LOCAL";
                    // Only songs that passed both filters reach this point and are counted.
                    count++;
                    lMusicList.add(lMusic);
                    // the "all local" list stops after 50 songs
                    if (count == 50 && isAll)
                        break;

                }

                cursor_songs.close();
                break;
        }

        return lMusicList;
    }

    /**
     * Returns the new row id, or -1 when an album with the same type and album_id already exists
     * (SQLiteDatabase.insert also returns -1 if the insert fails).
     */
    public long insertAlbumInfo(String type, LeAlbumInfo info) {
        long insert = -1;
        ContentValues content = album2cv(type, info);
        // Deduplication is by type plus album_id, so one album can be stored once under each list
        // type.
        if (!hasSavedAlbum(type, info.ALBUM_ID))
            insert = db.insert("media_album", null, content);
        return insert;
    }

    /**
     * True when at least one media_album row has this type and album_id.
     */
    private boolean hasSavedAlbum(String type, String albumID) {
        String selectionFavor = "type =? AND album_id =? ";
        String[] selectionArgsFavor = {type, albumID};

        Cursor cursor = db.query("media_album", null, selectionFavor, selectionArgsFavor,
                null, null, null);
        boolean saved = cursor.getCount() >= 1;
        cursor.close();
        return saved;
    }


    /**
     * True when the album is stored under SORT_FAVOR.
     */
    public boolean isCollectionAlbum(String albumId) {
        String selectionFavor = "type =? AND album_id =? ";
        String[] selectionArgsFavor = {"SORT_FAVOR", albumId};

        Cursor cursor = db.query("media_album", null, selectionFavor, selectionArgsFavor,
                null, null, null);
        boolean collected = cursor.getCount() > 0;
        cursor.close();
        return collected;
    }

    /**
     * Checks whether a track is stored under SORT_FAVOR, matched on audio_id.
     */
    public boolean isCollectionMusic(String audioId) {
        // A null audioId returns false before the query, because Android rejects a null value
        // among string bind arguments.
        if (audioId == null)
            return false;
        String selectionFavor = "type =? AND audio_id =? ";
        String[] selectionArgsFavor = {"SORT_FAVOR", audioId};

        Cursor cursor = db.query("media_detail", null, selectionFavor, selectionArgsFavor,
                null, null, null);
        boolean collected = cursor.getCount() > 0;
        cursor.close();
        return collected;
    }

    /**
     * Sets update_time to the current time in milliseconds, as a string, on the SORT_DOWNLOAD row
     * of this album only; returns the number of rows updated.
     */
    public long updateAlbumRefreshTime(LeAlbumInfo info) {

        String whereClauseDownload = "type =? AND album_id =? ";
        String[] whereArgsDownload = {"SORT_DOWNLOAD", info.ALBUM_ID};

        ContentValues args = new ContentValues();
        String currentTime = Long.toString(System.currentTimeMillis());
        args.put("update_time", currentTime);

        return db.update("media_album", args, whereClauseDownload, whereArgsDownload);
    }

    /**
     * Returns the new row id, or -1 when a track with the same type and audio_id exists. detail2cv
     * runs before the check, so for SORT_DOWNLOAD the caller's object gets its flag set to
     * UNDOWNLOAD even when nothing is inserted.
     */
    public long insertMediaDetail(String type, MediaDetail mediaDetail) {

        long insert = -1;
        ContentValues details = detail2cv(type, mediaDetail);
        if (!hasSavedDetail(type, mediaDetail.AUDIO_ID))
            insert = db.insert("media_detail", null, details);
        return insert;
    }

    /**
     * True when at least one media_detail row has this type and audio_id.
     */
    private boolean hasSavedDetail(String type, String mediaID) {
        String selectionFavor = "type =? AND audio_id =? ";
        String[] selectionArgsFavor = {type, mediaID};

        Cursor cursor = db.query("media_detail", null, selectionFavor, selectionArgsFavor,
                null, null, null);
        boolean found = cursor.getCount() >= 1;
        cursor.close();
        return found;
    }

    /**
     * True when any download row is flagged DOWNLOADING.
     */
    public boolean checkDownloadingState() {
        String selectionFavor = "type =? AND download_flag =? ";
        String[] selectionArgsFavor = {"SORT_DOWNLOAD", "DOWNLOADING"};

        Cursor cursor = db.query("media_detail", null, selectionFavor, selectionArgsFavor,
                null, null, null);
        boolean found = cursor.getCount() >= 1;
        cursor.close();
        return found;
    }

    /**
     * Returns an UNDOWNLOAD download row, or null when none exists. The query has no ORDER BY, so
     * which row comes first is left to SQLite.
     */
    public MediaDetail getNextUnDownloadDetail() {
        MediaDetail nextUnDownload = new MediaDetail();
        String selectionFavor = "type =? AND download_flag =? ";
        String[] selectionArgsFavor = {"SORT_DOWNLOAD", "UNDOWNLOAD"};

        Cursor cursor = db.query("media_detail", null, selectionFavor, selectionArgsFavor,
                null, null, null);
        // With a count of at least one, moveToNext succeeds, so the row is always converted here.
        if (cursor.getCount() >= 1) {
            if (cursor.moveToNext()) {
                nextUnDownload = convertToDetail(cursor);
            }
            cursor.close();
            return nextUnDownload;
        } else {
            cursor.close();
            return null;
        }

    }

    /**
     * Writes the caller's download_flag and download_id to the SORT_DOWNLOAD row with this
     * audio_id. This must happen before updateDetailDownloadStatePath, which finds the row only by
     * download_id.
     */
    public long updateDetailDownloadStateId(MediaDetail nextDetail) {
        String whereClauseDownload = "type =? AND audio_id =? ";
        String[] whereArgsDownload = {"SORT_DOWNLOAD", nextDetail.AUDIO_ID};

        ContentValues args = new ContentValues();
        args.put("download_flag", nextDetail.DOWNLOAD_FLAG);
        args.put("download_id", nextDetail.DOWNLOAD_ID);
        return db.update("media_detail", args, whereClauseDownload, whereArgsDownload);
    }

    /**
     * Marks the row with this download_id as DOWNLOADED, stores the local path in source_url and
     * stamps download_time in milliseconds. deleteDownloadMusicListByTime later compares against
     * that stamp. Type is not part of the match.
     */
    public long updateDetailDownloadStatePath(String downloadId, String downloadPath) {
        String whereClauseDownload = "download_id =? ";
        String[] whereArgsDownload = {downloadId};

        ContentValues args = new ContentValues();
        args.put("source_url", downloadPath);
        String currentTime = Long.toString(System.currentTimeMillis());
        args.put("download_time", currentTime);
        args.put("download_flag", "DOWNLOADED");

        return db.update("media_detail", args, whereClauseDownload, whereArgsDownload);
    }

    /**
     * Builds the media_album row; the type argument is written to the type column, and info.TYPE
     * is not used.
     */
    private ContentValues album2cv(String type, LeAlbumInfo info) {
        ContentValues content = new ContentValues();
        content.put("source_cp_id", info.SOURCE_CP_ID);
        content.put("src_img_url", info.SRC_IMG_URL);
        content.put("name", info.NAME);
        content.put("img_url", info.IMG_URL);
        content.put("create_time", info.CREATE_TIME);
        content.put("description", info.DESCRIPTION);
        content.put("update_time", info.UPDATE_TIME);
        content.put("playcount", info.PLAYCOUNT);
        content.put("type", type);
        content.put("album_type_id", info.ALBUM_TYPE_ID);
        content.put("create_user", info.CREATE_USER);
        content.put("album_id", info.ALBUM_ID);
        content.put("display_name", info.DISPLAY_NAME);
        content.put("download_flag", info.DOWNLOAD_FLAG);
        return content;
    }

    /**
     * Builds the media_detail row, using the type argument for the type column.
     */
    private ContentValues detail2cv(String type, MediaDetail detail) {
        ContentValues details = new ContentValues();
        details.put("album_id", detail.ALBUM_ID);
        details.put("audio_id", detail.AUDIO_ID);
        details.put("author", detail.AUTHOR);
        details.put("create_time", detail.CREATE_TIME);
        details.put("create_user", detail.CREATE_USER);
        details.put("img_url", detail.IMG_URL);
        details.put("source_cp_id", detail.SOURCE_CP_ID);
        details.put("le_source_mid", detail.LE_SOURCE_MID);
        details.put("le_source_vid", detail.LE_SOURCE_VID);
        details.put("audio_id", detail.AUDIO_ID);
        details.put("name", detail.NAME);
        details.put("source_url", detail.SOURCE_URL);
        details.put("update_user", detail.UPDATE_USER);
        // For download inserts, the flag is forced to UNDOWNLOAD on the passed object itself,
        // which is what getNextUnDownloadDetail looks for.
        if (type.equals("SORT_DOWNLOAD")) {
            detail.DOWNLOAD_FLAG = "UNDOWNLOAD";
        }
        details.put("download_flag", detail.DOWNLOAD_FLAG);
        details.put("download_id", detail.DOWNLOAD_ID);
        details.put("download_time", detail.DOWNLOAD_TIME);
        details.put("type", type);
        return details;
    }


}
