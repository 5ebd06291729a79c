/*
 * Tests LePlayer, taken from LeApplication.LeGlob, against a local StubServer acting as content
 * host and Robolectric's ShadowMediaPlayer. Songs that carry mid and vid but no SOURCE_URL are
 * resolved through the server to /media/le/<vid>.mp3; songs with a URL go straight to the media
 * player. Listener callbacks are logged as strings in one list that tests compare exactly, so
 * order and duplicates matter. The server answers on another thread, so idleUntil alternates
 * sleeping with idling the main looper until an event appears.
 */
package com.ralterel.leting.leplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.letv.pp.service.CdeService;
import com.ralterel.leting.leplayer.model.OnStatusChangedListener;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LePlayerTest {
    private StubServer server;
    private Application app;
    /**
     * Every data source the media player is asked to load, in order, recorded by the media info
     * provider.
     */
    private final List<DataSource> sources = new ArrayList<>();
    /**
     * Listener events as strings, e.g. "song 1", "prepared", "duration 180000" or "error 97,1".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The CONTENT_HOST cache entry points the player's lookups at the stub server.
        CacheUtils.getInstance(app).putString("CONTENT_HOST", server.host());
        // the host's media player: every source lasts 3 minutes, "bad" ones fail after a second
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(ds);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(180000, 0);
            if (ds.equals(DataSource.toDataSource("http://" + server.host() + "/media/bad.mp3"))) {
                info.scheduleErrorAtOffset(1000, 1, -1004);
            }
            return info;
        });
        // the CDE service runs in this process; its binder is what bindService hands over
        Intent cde = new Intent(app, CdeService.class).putExtra(CdeService.KEY_CDE_PARAM, "port=7000&app_id=YOUR_APP_ID");
        // Any bindService for the CdeService component receives the binder of this service
        // instance, created with the port parameter.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CdeService.class),
                Robolectric.buildService(CdeService.class, cde).create().get().onBind(cde));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LePlayer player() {
        LePlayer player = LeApplication.LeGlob.getPlayer();
        player.setOnStatusChangedListener(new OnStatusChangedListener() {
            public void onVolumeChanged(float left, float right) {
            }

            public void onSongChanged(String url, int index) {
                events.add("song " + index);
            }

            public void onProgressChanged(int progress, int duration) {
                // Progress callbacks repeat; each duration is logged only once, so the exact list
                // comparisons stay stable.
                if (duration > 0 && !events.contains("duration " + duration)) events.add("duration " + duration);
            }

            public void onError(int errorId, int extra) {
                events.add("error " + errorId + "," + extra);
            }

            public void onPrepared() {
                events.add("prepared");
            }
        });
        // Binds the service before any play; the first test idles afterwards so the connection
        // callback has run.
        player.openServiceIfNeed();
        return player;
    }

    private static MediaDetail song(String url, String mid, String vid) {
        MediaDetail d = new MediaDetail();
        d.SOURCE_URL = url;
        d.LE_SOURCE_MID = mid;
        d.LE_SOURCE_VID = vid;
        return d;
    }

    /** Waits for the content server's answer to reach the main thread. */
    private void idleUntil(String event) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s; on timeout it returns quietly and the next
        // assert reports the failure.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void letvSongsPlayThroughCdeAndGoOnToTheNext() throws Exception {
        LePlayer player = player();
        shadowOf(Looper.getMainLooper()).idle();
        player.play(new ArrayList<>(Arrays.asList(song(null, "m201", "v201"), song(null, "m202", "v202"))), 0);
        idleUntil("prepared");
        assertTrue(sources.contains(DataSource.toDataSource("http://" + server.host() + "/media/le/v201.mp3")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.getCurrentStatus().isPlaying);
        // Two seconds in, the 3-minute duration has been reported once.
        assertTrue(events.toString(), events.contains("duration 180000"));

        // the song ends: the next one is resolved and played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        idleUntil("song 1");
        // The listener never logs "x", so this always waits the full 4 s for late server answers.
        idleUntil("x");
        // Each song logs its change before prepared; song 1's duration is not in yet.
        assertEquals(Arrays.asList("song 0", "prepared", "duration 180000", "song 1", "prepared"), events);
        assertTrue(sources.contains(DataSource.toDataSource("http://" + server.host() + "/media/le/v202.mp3")));

        // the network drops while it plays and comes back: the song plays again
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Same type and subtype as the live network, but disconnected; the broadcast lets the
        // player see the drop.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                online.getType(), online.getSubtype(), true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil("x");
        // Cleared after the drop has settled, so only what the reconnection causes is checked.
        events.clear();
        sources.clear();
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil("prepared");
        assertEquals(Arrays.asList("prepared"), events);
        // Reconnecting reloads the current song v202 only, with no song-change event since the
        // index stays 1.
        assertEquals(Arrays.asList(DataSource.toDataSource("http://" + server.host() + "/media/le/v202.mp3")), sources);
    }

    @Test
    public void directUrlsPlayInTheMediaPlayerAndErrorsReachTheListener() throws Exception {
        String gone = "file:///sdcard/RalteRel/Music/gone.mp3";
        // Loading this path throws FileNotFoundException, standing for a downloaded file that was
        // removed.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException());
        LePlayer player = player();
        player.play(new ArrayList<>(Arrays.asList(song("file:///sdcard/RalteRel/Music/a.mp3", "m1", "v1"),
                song("http://" + server.host() + "/media/bad.mp3", null, null))), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A song with its own URL plays that URL directly, even though it also carries mid and
        // vid.
        assertEquals(DataSource.toDataSource("file:///sdcard/RalteRel/Music/a.mp3"), sources.get(0));

        player.stopPlay();
        assertTrue(!player.getCurrentStatus().isPlaying);
        player.playNext();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The whole list from the start: song 0's duration arrives within its first second, and
        // song 1 prepares before its error fires.
        assertEquals(Arrays.asList("song 0", "prepared", "duration 180000", "song 1", "prepared", "error 97,1"), events);

        // the failed song chosen again is loaded again
        events.clear();
        // Choosing the failed index again loads bad.mp3 anew rather than keeping the failed
        // player, so it appears twice in sources.
        player.play(player.getPlayerList(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(events.toString(), events.contains("prepared"));
        assertEquals(2, sources.stream().filter(DataSource.toDataSource("http://" + server.host() + "/media/bad.mp3")::equals).count());

        // a downloaded song whose file is gone is reported too
        events.clear();
        player.play(new ArrayList<>(Arrays.asList(song(gone, null, null))), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A missing local file is reported straight after the song change, with no prepared in
        // between.
        assertEquals(Arrays.asList("song 0", "error 97,1"), events);
    }
}
