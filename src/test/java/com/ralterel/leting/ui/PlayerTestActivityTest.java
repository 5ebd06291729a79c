/*
 * Drives the music player screen against a local StubServer whose host is written into the content
 * cache, so album lists, songs and reports go to it. Each shadow MediaPlayer reports a
 * three-minute track and records its data source in sources, which the tests read as the play
 * history. The CDE service is bound in setUp so Letv albums can play. Server calls run off the
 * main thread, so waitFor alternates short sleeps with looper idles until a condition holds.
 * fromHome sets the last played sort and album, then opens the player the way the home screen's
 * music tile does.
 */
package com.ralterel.leting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.pp.service.CdeService;
import com.letv.ralterel.cheji.R;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.db.MediaOperation;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.LeAlbumInfo;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTestActivityTest {
    /**
     * Started only by tests that need it and stopped in tearDown.
     */
    private StubServer server;
    private Application app;
    /**
     * Every data source the app gives a MediaPlayer, in order; the last element is the most
     * recently prepared song.
     */
    private final List<DataSource> sources = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // MediaOperation is cleared here too, beyond AppState.reset, so its database binds to this
        // test's application.
        Field f = MediaOperation.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(ds);
            // 180000 ms is three minutes, which is why the time label ends in /03:00.
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        Intent cde = new Intent(app, CdeService.class).putExtra(CdeService.KEY_CDE_PARAM, "port=7000&app_id=YOUR_APP_ID");
        // A created CdeService's binder is returned for any bind to that component, so the app's
        // bind gets a working service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CdeService.class),
                Robolectric.buildService(CdeService.class, cde).create().get().onBind(cde));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = StubServer.start();
        // DataUtil reads its content host from the cache, so this points every request at the stub
        // server.
        CacheUtils.getInstance(app).putString(DataUtil.KEY_CONTENT_HOST, server.host());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. The sleep lets the network threads run,
        // and the idle delivers what they post back.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private DataSource src(String path) {
        return DataSource.toDataSource(path.startsWith("/") ? "http://" + server.host() + path : path);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The player as the home screen's music tile opens it, last on the first album of the sort. */
    static PlayerTestActivity fromHome(String sort) throws Exception {
        return fromHome(sort, 0);
    }

    /** The same, last on the album at index of the sort. */
    static PlayerTestActivity fromHome(String sort, int index) throws Exception {
        // The sort's album list is loaded into DataUtil's cache first, so the player finds it when
        // it opens.
        DataUtil.getAlbumList(new Handler(Looper.getMainLooper()), sort);
        waitFor(() -> DataUtil.getCacheAlbum(sort) != null);
        // These statics stand for the last played place: a network sort, its id and the album
        // index within it.
        EnvStatus.Sort_Type = AlbumListActivity.SORT_NET;
        EnvStatus.Sort_Id = sort;
        EnvStatus.Album_Index = index;
        Constant.ISFIRST = false;
        CacheUtils.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FIRST_LAUNCH", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_music).performClick();
        // The player is built from the intent the music tile started.
        return Robolectric.buildActivity(PlayerTestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anAlbumPickedInTheListPlaysAndKeysSeekAndFlingsDriveIt() throws Exception {
        startServer();
        PlayerTestActivity player = Robolectric.buildActivity(PlayerTestActivity.class).setup().get();
        // nothing played yet: the album list opens first
        Intent toList = shadowOf(player).getNextStartedActivityForResult().intent;
        assertTrue(toList.getBooleanExtra("IsFirstForNull", false));
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, toList).setup().get();
        ListView sorts = albums.findViewById(R.id.music_sort_lv), albumList = albums.findViewById(R.id.music_album_lv);
        waitFor(() -> sorts.getCount() == 6);
        // The list loads six sorts; the one at position 4 holds two albums, and the first of them
        // is picked.
        sorts.performItemClick(null, 4, 4);
        waitFor(() -> albumList.getCount() == 2);
        albumList.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        // The result is handed back by hand because the two screens come from separate
        // controllers.
        shadowOf(player).receiveResult(toList, Activity.RESULT_OK, null);

        assertEquals("晴天合集", text(player, R.id.tvTitle));
        // 600 ms lets the player start the album; the 1.5 s after the source appears moves the
        // label to 00:01.
        idle(600);
        waitFor(() -> sources.contains(src("/media/s101.mp3")));
        idle(1500);
        assertEquals("00:01/03:00", text(player, R.id.playsize));

        SeekBar seek = player.findViewById(R.id.sbPosition);
        // The label is expected to begin 01:0, one minute into the three-minute song, so progress
        // 60 here stands for 60 seconds.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60, true);
        idle(1000);
        assertTrue(text(player, R.id.playsize).startsWith("01:0"));

        AppState.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(src("/media/s102.mp3"), sources.get(sources.size() - 1));
        // Moving to the next song logs an ACTION_LISTEN report under the Agnes tag.
        assertTrue(ShadowLog.getLogsForTag("Agnes").toString().contains("ACTION_LISTEN"));
        AppState.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(src("/media/s101.mp3"), sources.get(sources.size() - 1));

        AppState.key(player, KeyEvent.KEYCODE_BUTTON_1);
        assertFalse(LeApplication.LeGlob.getPlayer().getCurrentStatus().isPlaying);
        AppState.key(player, KeyEvent.KEYCODE_BUTTON_1);
        assertTrue(LeApplication.LeGlob.getPlayer().getCurrentStatus().isPlaying);

        // offline, a server album's gestures only show the banner
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the next key on a server album shows the no-network banner and
        // leaves the source where it was.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppState.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, player.findViewById(R.id.llNoNet).getVisibility());
        assertEquals(src("/media/s101.mp3"), sources.get(sources.size() - 1));
        player.findViewById(R.id.llNoNet).setVisibility(View.GONE);
        // The banner is hidden and the network restored before the fling, so neither state carries
        // over.
        shadowOf(cm).setActiveNetworkInfo(online);

        // a fling up shows the next album, a Letv one: its songs go through the CDE player
        View pager = player.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        // 300 px upward in 40 ms, a fling that moves to the next album of the sort.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 250, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals("经典精选", text(player, R.id.tvTitle));
        assertEquals(1, EnvStatus.Album_Index);
        idle(2000);
        // The next album is a Letv one, so its song arrives under /media/le/ through the CDE
        // service.
        waitFor(() -> sources.contains(src("/media/le/v201.mp3")));
    }

    @Test
    public void reopenedWhileItPlaysThePlayerShowsTheTimeMovingAndSeeks() throws Exception {
        startServer();
        fromHome("pop");
        idle(600);
        waitFor(() -> sources.contains(src("/media/s101.mp3")));
        idle(2000);
        List<MediaDetail> playing = LeApplication.LeGlob.getPlayer().getPlayerList();
        PlayerTestActivity player = fromHome("pop");
        idle(600);
        // Compares references: the second open must install a new list object in the shared
        // player, not keep the one captured above.
        waitFor(() -> LeApplication.LeGlob.getPlayer().getPlayerList() != playing);
        idle(1000);
        String shown = text(player, R.id.playsize);
        idle(2000);
        // Over two seconds the time label changes, so the reopened screen follows the song that is
        // playing.
        assertNotEquals(shown, text(player, R.id.playsize));
        SeekBar seek = player.findViewById(R.id.sbPosition);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60, true);
        idle(1000);
        assertTrue(text(player, R.id.playsize).startsWith("01:0"));
    }

    @Test
    public void theNextAlbumReportsTheSongThatWasPlayingOnceWithItsTime() throws Exception {
        startServer();
        PlayerTestActivity player = fromHome("pop");
        idle(600);
        waitFor(() -> sources.contains(src("/media/s101.mp3")));
        // Five seconds of play give the report its time before DPAD up moves to the next album.
        idle(5000);
        AppState.key(player, KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> sources.contains(src("/media/le/v201.mp3")));
        List<ShadowLog.LogItem> listens = new ArrayList<>(ShadowLog.getLogsForTag("Agnes"));
        listens.removeIf(l -> !l.msg.contains("ACTION_LISTEN"));
        // Exactly one listen report, so changing album reports the previous song once.
        assertEquals(1, listens.size());
        // play_time must be four digits from 1000 to 9999 ms, and the duration is the 180000 the
        // shadow reports.
        assertTrue(listens.get(0).msg, listens.get(0).msg.matches(".*audio_id=s101, name=晴天, play_time=[1-9]\\d{3}, duration=180000.*"));
    }

    @Test
    public void anAlbumPlayedLastThatTheSortNoLongerHasGivesWayToOneItHas() throws Exception {
        startServer();
        // the folk sort has one album; the second was played last
        PlayerTestActivity player = fromHome("folk", 1);
        assertEquals("南方民谣", text(player, R.id.tvTitle));
        idle(600);
        waitFor(() -> sources.contains(src("/media/s301.mp3")));
        // the next song of its one-song album is that song again
        AppState.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(src("/media/s301.mp3"), sources.get(sources.size() - 1));
        assertTrue(LeApplication.LeGlob.getPlayer().getCurrentStatus().isPlaying);
    }

    @Test
    public void leavingTheFirstAlbumListWithNoChoiceClosesThePlayer() {
        PlayerTestActivity player = Robolectric.buildActivity(PlayerTestActivity.class).setup().get();
        Intent toList = shadowOf(player).getNextStartedActivityForResult().intent;
        // No server is started: backing out with no choice needs none.
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, toList).setup().get();
        albums.onBackPressed();
        // The list's own result code, not a fixed one, is passed back, and it makes the player
        // finish.
        shadowOf(player).receiveResult(toList, shadowOf(albums).getResultCode(), null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theSongListPlaysTheRowPicked() throws Exception {
        startServer();
        PlayerTestActivity player = fromHome("pop");
        idle(600);
        waitFor(() -> sources.contains(src("/media/s101.mp3")));
        player.findViewById(R.id.iv_music_list).performClick();
        // The song list opens in a popup window, so its rows are found from the latest popup's
        // content.
        ListView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.music_lv);
        assertEquals(3, rows.getCount());
        // Picking row 2 of three plays the third song, s103.
        rows.performItemClick(null, 2, 2);
        idle(100);
        assertEquals(src("/media/s103.mp3"), sources.get(sources.size() - 1));
    }

    @Test
    public void aDownloadedAlbumPlaysFromTheDatabaseWithNoServer() {
        MediaOperation mo = LeApplication.LeGlob.getMediaOperation();
        LeAlbumInfo album = new LeAlbumInfo();
        album.ALBUM_ID = "download_music";
        album.NAME = "音乐下载合集";
        // The album and its song go straight into the database under SORT_DOWNLOAD, with no server
        // running.
        mo.insertAlbumInfo("SORT_DOWNLOAD", album);
        MediaDetail song = new MediaDetail();
        song.ALBUM_ID = "download_music";
        song.AUDIO_ID = "s1";
        song.DOWNLOAD_ID = "5";
        mo.insertMediaDetail("SORT_DOWNLOAD", song);
        mo.updateDetailDownloadStateId(song);
        // The song's download id is tied to a local file path, which the player then plays.
        mo.updateDetailDownloadStatePath("5", "file:///sdcard/RalteRel/Music/s1.mp3");
        EnvStatus.Sort_Type = "SORT_DOWNLOAD";
        EnvStatus.Album_Index = 0;
        PlayerTestActivity player = Robolectric.buildActivity(PlayerTestActivity.class).setup().get();
        assertEquals("音乐下载合集", text(player, R.id.tvTitle));
        idle(600);
        // The played source is the stored path itself, not a server url.
        assertEquals(DataSource.toDataSource("file:///sdcard/RalteRel/Music/s1.mp3"), sources.get(sources.size() - 1));
    }

    @Test
    public void voiceSearchResultsPlayOnOnePage() throws Exception {
        startServer();
        // The search runs against the stub server, which returns two results into DataUtil's voice
        // cache.
        DataUtil.getSearchListByVoice(new Handler(Looper.getMainLooper()), "周杰伦", "YOUR_APP_ID");
        waitFor(() -> DataUtil.getCacheVoiceRecognition().size() == 2);
        PlayerTestActivity player = Robolectric.buildActivity(PlayerTestActivity.class,
                new Intent().putExtra("searchresult", "102")).setup().get();
        idle(600);
        assertEquals(src("/media/s101.mp3"), sources.get(sources.size() - 1));
        // A search result page has no album, so the title is empty.
        assertEquals("", text(player, R.id.tvTitle));
        AppState.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The next key steps through the search results, from s101 to s102.
        assertEquals(src("/media/s102.mp3"), sources.get(sources.size() - 1));
    }
}
