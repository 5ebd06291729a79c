/*
 * Robolectric tests of song downloads: saving songs from the player with a long press, queuing
 * them on the shadow DownloadManager one request at a time, and recording each finished download
 * in the SORT_DOWNLOAD list. They also cover switching auto-download and clearing the cache in the
 * music settings, and refreshing a saved album when Wi-Fi connects. Every test starts from a reset
 * AppState, a dropped MediaOperation singleton and SDK_INT forced to 28, which tearDown puts back.
 * A finished download is faked by marking the shadow request successful, broadcasting
 * ACTION_DOWNLOAD_COMPLETE with its id, then draining the main looper so the receiver runs.
 * Helpers read the queue and the download list straight from the app's database.
 */
package com.ralterel.leting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.auto.app.LetvAlertDialog;
import com.letv.ralterel.cheji.R;
import com.ralterel.leting.db.MediaOperation;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.LeAlbumInfo;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.setting.SettingMusicActivity;
import com.ralterel.leting.ui.AlbumListActivity;
import com.ralterel.leting.ui.AppState;
import com.ralterel.leting.ui.EnvStatus;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.ui.PlayerTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    private Application app;
    private DownloadManager dm;
    private int sdk;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Dropping the cached singleton makes getInstance build a fresh one for this test's
        // Application, instead of reusing one bound to the previous test's application and
        // database.
        ReflectionHelpers.setStaticField(MediaOperation.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric allows only the standard public directories, as Android 10+ does for apps
        // that target it; this app targets API 22, where "RalteRel/Music" is allowed.
        sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static MediaDetail song(String id) {
        MediaDetail d = new MediaDetail();
        d.AUDIO_ID = id;
        d.NAME = "song " + id;
        d.SOURCE_URL = "http://127.0.0.1/" + id + ".mp3";
        d.SOURCE_CP_ID = "7d38fe21-0a0d-4426-b88c-fafad72a7650";
        return d;
    }

    /** The id of the latest download enqueued. */
    private long lastId() {
        // An unfiltered query lists every download. The loop keeps the id of the last row, and the
        // result stays 0 when nothing was enqueued.
        Cursor c = dm.query(new DownloadManager.Query());
        long id = 0;
        while (c.moveToNext()) {
            id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        c.close();
        return id;
    }

    private ArrayList<MediaDetail> downloaded() {
        return MediaOperation.getInstance(app).getMusicList("SORT_DOWNLOAD", "download_music");
    }

    /** The songs waiting for download, in queue order. */
    private static String queued() {
        // group_concat joins the matching ids with commas, e.g. "s103,s202", and gives null when
        // no song is waiting, so the callers' equals checks put the literal first.
        Cursor c = LeApplication.getModeDb(1).rawQuery("SELECT group_concat(audio_id) FROM media_detail WHERE type = ? AND download_flag = ?",
                new String[]{"SORT_DOWNLOAD", "UNDOWNLOAD"});
        c.moveToFirst();
        String ids = c.getString(0);
        c.close();
        return ids;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time and advances the main looper by 100 ms. After 200
        // rounds, about 4 s real and 20 s of looper time, the assertion fails the test instead of
        // letting it go on.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** A long press on the player's gesture area. */
    private static void longPress(PlayerTestActivity player) {
        View pager = player.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        // A second of looper time between down and up, at the same point, lets delayed main-looper
        // work such as a long-press timeout run while the finger is still down. The up event's
        // time is 1000 ms later to match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200, 400, 0));
    }

    /** Auto-download on, the songs saved as a recent single-song album, and the player playing it. */
    private PlayerTestActivity playSingles(MediaDetail... songs) {
        CacheUtils.getInstance(app).putBoolean("downloadSetting", true);
        // Every data source reports 180000 ms, three minutes, and no preparation delay, so the
        // shadow player can prepare and play the songs at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        LeAlbumInfo single = new LeAlbumInfo();
        single.ALBUM_ID = "singles";
        single.ALBUM_TYPE_ID = "1";
        // The album is saved under SORT_RECENT before its songs, and Album_Index 0 below selects
        // it.
        MediaOperation.getInstance(app).insertAlbumInfo("SORT_RECENT", single);
        for (MediaDetail d : songs) {
            d.ALBUM_ID = "singles";
            MediaOperation.getInstance(app).insertMediaDetail("SORT_RECENT", d);
        }
        EnvStatus.Sort_Type = "SORT_RECENT";
        EnvStatus.Album_Index = 0;
        PlayerTestActivity player = Robolectric.buildActivity(PlayerTestActivity.class).setup().get();
        // One second of looper time lets playback start, which the first test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return player;
    }

    @Test
    public void longPressedSongsAreSavedAndQueueOneByOneAndEachFinishedDownloadIsRecorded() {
        PlayerTestActivity player = playSingles(song("a"), song("b"));
        assertTrue(LeApplication.LeGlob.getPlayer().getCurrentStatus().isPlaying);
        longPress(player);
        AppState.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        longPress(player);
        // Two songs are saved but only one request exists: b waits in the queue until a's download
        // finishes.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(MediaOperation.getInstance(app).isCollectionMusic("a"));

        long id = lastId();
        DownloadManager.Request first = shadowOf(dm).getRequest(id);
        // The status is set before the broadcast so that a query of this download sees it
        // finished.
        shadowOf(first).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download_music", MediaOperation.getInstance(app).getAlbumList("SORT_DOWNLOAD").get(0).ALBUM_ID);
        assertEquals(1, downloaded().size());
        assertEquals("a", downloaded().get(0).AUDIO_ID);
        // The recorded song's SOURCE_URL becomes the download's local destination.
        assertEquals(shadowOf(first).getDestination().toString(), downloaded().get(0).SOURCE_URL);
        // Finishing a starts the queued b as the second request.
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    @Test
    public void aSavedSongWithNoDownloadUrlLeavesTheDownloaderFreeForTheNext() {
        MediaDetail letv = song("x"); // a Letv song: played by its ids, with no download URL
        letv.SOURCE_URL = null;
        letv.LE_SOURCE_MID = "m201";
        letv.LE_SOURCE_VID = "v201";
        PlayerTestActivity player = playSingles(letv, song("a"));
        longPress(player);
        // A song with no download URL makes no request.
        assertEquals(0, shadowOf(dm).getRequestCount());
        AppState.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        longPress(player);
        // x does not hold up the queue, so a's request goes out straight away with a's URL.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://127.0.0.1/a.mp3", shadowOf(shadowOf(dm).getRequest(lastId())).getUri().toString());
    }

    @Test
    public void musicSettingsSwitchAutoDownloadAndClearTheCache() throws Exception {
        // c waits in the queue. After the switch below turns auto-download on, exactly one request
        // exists.
        DownloadUtils.addMediaDetailToDownloadQueue(app, song("c"));
        SettingMusicActivity m = Robolectric.buildActivity(SettingMusicActivity.class).setup().get();
        ImageView check = (ImageView) m.findViewById(R.id.iv_download_select);
        // The unselected icon shows while downloadSetting is unset. One click on its row stores
        // true and swaps in the _a icon.
        assertEquals(R.mipmap.iv_select_ckb, shadowOf(check.getDrawable()).getCreatedFromResId());
        m.findViewById(R.id.lyt_download).performClick();
        assertTrue(CacheUtils.getInstance(app).getBoolean("downloadSetting", false));
        assertEquals(R.mipmap.iv_select_ckb_a, shadowOf(check.getDrawable()).getCreatedFromResId());
        assertEquals(1, shadowOf(dm).getRequestCount());

        File dir = new File(DensityUtils.getMusicCachePath());
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "song c"));
        // 3 << 19 is 1572864 bytes, 1.5 × 1048576, which getCacheSize formats with two decimals as
        // "1.50MB".
        out.write(new byte[3 << 19]);
        out.close();
        MediaOperation.getInstance(app).updateDetailDownloadStatePath(Long.toString(lastId()), "file://" + dir + "/song c");
        assertEquals("1.50MB", DownloadUtils.getCacheSize());

        m.findViewById(R.id.lyt_clean_cache).performClick();
        ((LetvAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button empties the download list and deletes the file.
        // Draining the looper lets the clearing and the size label update run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloaded().size());
        assertFalse(new File(dir, "song c").exists());
        assertEquals("0MB", ((TextView) m.findViewById(R.id.tv_clean_size)).getText().toString());

        m.findViewById(R.id.lyt_download).performClick();
        assertFalse(CacheUtils.getInstance(app).getBoolean("downloadSetting", true));
    }

    @Test
    public void autoDownloadWithASavedLetvAlbumGoesOnWithTheOtherSongs() throws Exception {
        // The StubServer supplies the "pop" album list. Its host is stored as the content host for
        // this test, and finally stops the server.
        StubServer server = StubServer.start();
        try {
            CacheUtils.getInstance(app).putString("CONTENT_HOST", server.host());
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
            // The album list loads through a handler on the main looper, so waitFor both pumps the
            // looper and polls the album cache.
            DataUtil.getAlbumList(new Handler(Looper.getMainLooper()), "pop");
            waitFor(() -> DataUtil.getCacheAlbum("pop") != null);
            EnvStatus.Sort_Type = AlbumListActivity.SORT_NET;
            EnvStatus.Sort_Id = "pop";
            EnvStatus.Album_Index = 0;
            // The player opens on the first album of the net list. Its playlist arrives
            // asynchronously, hence the wait.
            PlayerTestActivity player = Robolectric.buildActivity(PlayerTestActivity.class).setup().get();
            waitFor(() -> LeApplication.LeGlob.getPlayer().getPlayerList() != null);
            AppState.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            longPress(player); // the album saved from its second song: s103 queues
            waitFor(() -> "s103".equals(queued()));
            // DPAD_UP changes album, and the wait holds until the new playlist starts with s201.
            AppState.key(player, KeyEvent.KEYCODE_DPAD_UP);
            waitFor(() -> "s201".equals(LeApplication.LeGlob.getPlayer().getPlayerList().get(0).AUDIO_ID));
            longPress(player); // the Letv album: s202, which has no download URL, queues
            waitFor(() -> "s103,s202".equals(queued()));

            SettingMusicActivity m = Robolectric.buildActivity(SettingMusicActivity.class).setup().get();
            // Turning auto-download on here makes the single request that the completion below
            // finishes.
            m.findViewById(R.id.lyt_download).performClick();
            long id = lastId();
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
            // s103 is recorded under its album pop-1 in the download list.
            assertEquals("s103", MediaOperation.getInstance(app).getMusicList("SORT_DOWNLOAD", "pop-1").get(0).AUDIO_ID);
            assertEquals("s202", queued());
            // s202 stays queued and still has no request of its own, as it has no download URL.
            assertEquals(1, shadowOf(dm).getRequestCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void wifiRefreshAsksForTheSongsNewerThanTheAlbumsLastRefresh() throws Exception {
        StubServer server = StubServer.start();
        try {
            CacheUtils.getInstance(app).putString("CONTENT_HOST", server.host());
            LeAlbumInfo album = new LeAlbumInfo();
            album.ALBUM_ID = "pop-1";
            // The album's last refresh time in milliseconds; the refresh asks for songs newer than
            // this.
            album.UPDATE_TIME = "1700000150000";
            MediaOperation.getInstance(app).insertAlbumInfo("SORT_DOWNLOAD", album);
            MediaDetail old = song("s100");
            old.ALBUM_ID = "pop-1";
            MediaOperation.getInstance(app).insertMediaDetail("SORT_DOWNLOAD", old);
            old.DOWNLOAD_ID = "900";
            // The song first gets download id 900, so the path below can be stored against that
            // id.
            MediaOperation.getInstance(app).updateDetailDownloadStateId(old);
            MediaOperation.getInstance(app).updateDetailDownloadStatePath("900", "file:///s100.mp3");

            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a car unit with no mobile radio
            // The connectivity broadcast, with Wi-Fi up, starts the refresh. Draining the looper
            // delivers it.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Polls up to 100 × 50 ms, about 5 s, until the stored UPDATE_TIME differs from the
            // inserted one. Nothing asserts on the time itself; the song list below decides the
            // result.
            for (int i = 0; i < 100 && album.UPDATE_TIME.equals(MediaOperation.getInstance(app).getAlbumList("SORT_DOWNLOAD").get(0).UPDATE_TIME); i++) {
                Thread.sleep(50);
            }
            Cursor c = LeApplication.getModeDb(1).rawQuery("SELECT group_concat(audio_id) FROM media_detail WHERE type = ? AND album_id = ?",
                    new String[]{"SORT_DOWNLOAD", "pop-1"});
            c.moveToFirst();
            // s102 and s103 come from the server's reply and join s100, which stays.
            assertEquals("s100,s102,s103", c.getString(0));
            c.close();
        } finally {
            server.stop();
        }
    }
}
