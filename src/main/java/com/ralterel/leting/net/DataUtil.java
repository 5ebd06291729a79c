package com.ralterel.leting.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.CacheUtils;
import com.ralterel.leting.util.DownloadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's content server: music sorts, albums, songs, voice search and traffic controls. The
 * server is the host stored under CONTENT_HOST in CacheUtils. Asynchronous calls answer through
 * the Handler given; what they fetch is kept for the screens that show it later.
 */
public class DataUtil {
    public static final String KEY_CONTENT_HOST = "CONTENT_HOST";
    private static final String DEFAULT_CONTENT_HOST = "music.leting.example";

    public static final int MSG_SORTS = 2;
    public static final int MSG_ALBUMS = 3;
    public static final int MSG_SONGS = 1;
    public static final int MSG_FAILED = 6;
    public static final int MSG_VOICE_SEARCH = 7;

    private static final HashMap<String, List<LeAlbumInfo>> albumCache = new HashMap<>();
    private static ArrayList<MediaDetail> voiceCache = new ArrayList<>();

    static String url(String pathAndQuery) {
        Context ctx = LeApplication.getInstance();
        return "http://" + CacheUtils.getInstance(ctx).getString(KEY_CONTENT_HOST, DEFAULT_CONTENT_HOST) + pathAndQuery;
    }

    /** GET of a content URL; the body as text, or an exception for anything but 200. */
    static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    static String read(HttpURLConnection conn) throws Exception {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + conn.getResponseCode() + " " + conn.getURL());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Fills the public String fields of a new T from the JSON keys of the same names. */
    private static <T> ArrayList<T> parse(JSONArray array, Class<T> type) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            T item = type.newInstance();
            for (Field f : type.getFields()) {
                if (f.getType() == String.class && o.has(f.getName())) {
                    f.set(item, o.getString(f.getName()));
                }
            }
            list.add(item);
        }
        return list;
    }

    static ArrayList<MediaDetail> fetchSongs(String pathAndQuery) throws Exception {
        return parse(new JSONObject(get(url(pathAndQuery))).optJSONArray("songs"), MediaDetail.class);
    }

    private static void send(final Handler handler, final int what, final Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /** The server's music sorts: what=MSG_SORTS, obj = list of {id, name}, or MSG_FAILED. */
    public static void getSortList(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONArray sorts = new JSONObject(get(url("/music/sorts"))).getJSONArray("sorts");
                    ArrayList<String[]> list = new ArrayList<>();
                    for (int i = 0; i < sorts.length(); i++) {
                        list.add(new String[]{sorts.getJSONObject(i).getString("id"), sorts.getJSONObject(i).getString("name")});
                    }
                    send(handler, MSG_SORTS, list);
                } catch (Exception e) {
                    send(handler, MSG_FAILED, null);
                }
            }
        }.start();
    }

    /** The albums of server sort sortId, kept for getCacheAlbum: what=MSG_ALBUMS, or MSG_FAILED. */
    public static void getAlbumList(final Handler handler, final String sortId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<LeAlbumInfo> albums = parse(new JSONObject(get(url("/music/albums?sort=" + Uri.encode(sortId))))
                            .optJSONArray("albums"), LeAlbumInfo.class);
                    synchronized (albumCache) {
                        albumCache.put(sortId, albums);
                    }
                    send(handler, MSG_ALBUMS, albums);
                } catch (Exception e) {
                    send(handler, MSG_FAILED, null);
                }
            }
        }.start();
    }

    /** The songs of an album: what=MSG_SONGS, obj = ArrayList of MediaDetail, or MSG_FAILED. */
    public static void getMusicList(final Handler handler, final String albumId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    send(handler, MSG_SONGS, fetchSongs("/music/songs?album=" + Uri.encode(albumId)));
                } catch (Exception e) {
                    send(handler, MSG_FAILED, null);
                }
            }
        }.start();
    }

    public static List<LeAlbumInfo> getCacheAlbum(String sortId) {
        synchronized (albumCache) {
            return albumCache.get(sortId);
        }
    }

    /** The favourite albums as the database holds them now. */
    public static List<LeAlbumInfo> getCacheAlbumFavorRefresh() {
        return LeApplication.LeGlob.getMediaOperation().getAlbumList("SORT_FAVOR");
    }

    public static ArrayList<MediaDetail> getCacheVoiceRecognition() {
        return voiceCache;
    }

    /** Searches songs by the spoken words; when some are found they are kept and what=7 is sent. */
    public static void getSearchListByVoice(final Handler handler, final String keywords, final String appId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<MediaDetail> songs = fetchSongs("/music/search?keywords=" + Uri.encode(keywords)
                            + "&app_id=" + Uri.encode(appId));
                    if (!songs.isEmpty()) {
                        voiceCache = songs;
                        send(handler, MSG_VOICE_SEARCH, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Blocking: the album's songs newer than since (the server's time unit), queued for download
     * under the album's id.
     */
    public static void requestMediaListToDownload(Context context, LeAlbumInfo album, long since) {
        try {
            ArrayList<MediaDetail> songs = fetchSongs("/music/songs?album=" + Uri.encode(album.ALBUM_ID) + "&since=" + since);
            for (MediaDetail song : songs) {
                song.ALBUM_ID = album.ALBUM_ID;
            }
            DownloadUtils.addListToDownloadQueue(context, songs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Today's restricted plate digits: what=1 with arg1/arg2, or what=4 for none. */
    public static void getTrafficControls(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                int d1 = 0, d2 = 0, what = 4;
                try {
                    JSONArray nums = new JSONObject(get(url("/traffic/controls"))).getJSONArray("nums");
                    if (nums.length() == 2) {
                        what = 1;
                        d1 = nums.getInt(0);
                        d2 = nums.getInt(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(what, d1, d2).sendToTarget();
            }
        }.start();
    }
}
