/*
 * Robolectric tests for VoiceRecognitionActivity that feed the latest shadow SpeechRecognizer with
 * made-up results and check which screen it starts. setUp points the content and NER hosts in
 * CacheUtils at a local StubServer, installs three contacts through PhoneProvider and builds the
 * activity; tearDown stops the server. hear() wraps text and an optional semantic result in the
 * bundle layout the activity reads. started() polls the main looper because some lookups finish
 * off the main thread. The cases cover music, calls, navigation, the name finder, retries, the api
 * preference, tones, the results page and the close button.
 */
package com.ralterel.leting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.auto.keypad.service.KeyEventManager;
import com.letv.ralterel.cheji.R;
import com.ralterel.leting.callphone.CallActivity;
import com.ralterel.leting.callphone.CallActivityTest.PhoneProvider;
import com.ralterel.leting.lemap.NaviActivity;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.util.CacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionActivityTest {

    private StubServer server;
    private VoiceRecognitionActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // The server's host is stored under both keys before the activity is built, so its network
        // lookups go to the stub.
        server = StubServer.start();
        CacheUtils cache = CacheUtils.getInstance(RuntimeEnvironment.getApplication());
        cache.putString("CONTENT_HOST", server.host());
        cache.putString("NER_HOST", server.host());
        // Two names begin with 张三, so asking for 张三 matches both and brings up the chooser list.
        PhoneProvider.install(new String[][]{{"张三", "13800001111"}, {"张三丰", "13800002222"}, {"李四", "13912345678"}},
                new String[0][]);
        activity = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the recognizer hears: the text and its semantic result (none when domain is null). */
    private void hear(String text, String domain, String intent, String object) throws Exception {
        // With a null domain the results array stays empty; otherwise object must be a JSON object
        // string. For example, ("打电话给10086", "telephone", "call", "{\"number\":\"10086\"}") gives
        // results [{"domain":"telephone","intent":"call","object":{"number":"10086"}}].
        JSONArray results = new JSONArray();
        if (domain != null) {
            results.put(new JSONObject().put("domain", domain).put("intent", intent).put("object", new JSONObject(object)));
        }
        JSONObject form = new JSONObject().put("raw_text", text).put("results", results);
        // merged_res is serialized, so json_res holds a JSON string inside the outer JSON and not
        // a nested object.
        String jsonRes = new JSONObject().put("merged_res", new JSONObject().put("semantic_form", form)).toString();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("results_recognition", new ArrayList<>(Collections.singletonList(text)));
        bundle.putString("origin_result", new JSONObject().put("result", new JSONObject().put("json_res", jsonRes)).toString());
        // Results go to the most recently created recognizer, so after a test builds a new
        // activity, hear() speaks to that one.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
    }

    /** The next screen started, waiting for the lookups that run off the main thread. */
    private Intent started() throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each time so
        // callbacks posted by background work can run. getNextStartedActivity consumes the intent,
        // so each call yields the next start; if none comes, the test fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    private String log() {
        return ((TextView) activity.findViewById(R.id.txtLog)).getText().toString();
    }

    @Test
    public void songSearchStartsThePlayerWithTheFoundSongs() throws Exception {
        hear("我想听周杰伦的歌", "music", "play", "{\"singer\":\"周杰伦\"}");
        Intent intent = started();
        assertEquals(PlayerTestActivity.class.getName(), intent.getComponent().getClassName());
        // The player gets the searchresult extra and reads the songs from DataUtil's voice
        // recognition cache, which here holds the stub's two songs, both by the named singer.
        assertEquals("102", intent.getStringExtra("searchresult"));
        ArrayList<MediaDetail> songs = DataUtil.getCacheVoiceRecognition();
        assertEquals(2, songs.size());
        for (MediaDetail song : songs) {
            assertEquals("周杰伦", song.AUTHOR);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callsANumberOrAContactPickedByName() throws Exception {
        // A spoken number is dialled directly, and a contact with one match is dialled at that
        // match's number.
        hear("打电话给10086", "telephone", "call", "{\"number\":\"10086\"}");
        assertEquals("tel:10086", started().getData().toString());

        hear("打电话给李四", "contact", "call", "{\"name\":\"李四\"}");
        assertEquals("tel:13912345678", started().getData().toString());

        // Two matches show the list. Clicking position 1 calls 张三丰's number with ACTION_CALL and
        // hides the list again.
        hear("打电话给张三", "contact", "call", "{\"name\":\"张三\"}");
        ListView choices = (ListView) activity.findViewById(R.id.con_list);
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800002222", call.getData().toString());
        assertEquals(View.GONE, choices.getVisibility());

        // A name that matches no contact starts nothing and writes a not-found message to the log.
        hear("打电话给王二", "contact", "call", "{\"name\":\"王二\"}");
        assertTrue(log().startsWith("没有此联系人"));
    }

    @Test
    public void placeAndNearbySearchOpenNavigation() throws Exception {
        hear("导航到天安门", "map", "route", "{\"arrival\":\"天安门\"}");
        Intent intent = started();
        assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("天安门", intent.getStringExtra("searchresult"));

        // A fresh activity is built for the second query, and hear() reaches it because its
        // recognizer is now the latest. Nearby keywords arrive in search_around, not in
        // searchresult.
        activity = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
        hear("附近的加油站", "map", "nearby", "{\"keywords\":\"加油站\"}");
        assertEquals("加油站", started().getStringExtra("search_around"));
    }

    @Test
    public void textWithNoSlotGoesToTheNameFinder() throws Exception {
        // With no semantic result, the raw text goes through the name finder on the stub, which
        // yields the place 故宫 for navigation.
        hear("我想去故宫", null, null, null);
        Intent intent = started();
        assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("故宫", intent.getStringExtra("searchresult"));
    }

    @Test
    public void nothingHeardOrUnderstoodAsksToRetry() throws Exception {
        // The retry message for empty text is polled for, up to about 10 s, because it appears
        // only after background work.
        hear("", null, null, null);
        for (int i = 0; i < 200 && !log().startsWith("没听清"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("没听清,请您点击麦克重试\n", log());

        // The error writes its own retry text, and the exact-match assert shows that it replaced
        // the earlier log text and was not appended.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("没听清, 请点击麦克重试\n", log());
    }

    @Test
    public void aResultWithNoSemanticFormShowsItsText() throws Exception {
        // json_res is "{}" with no merged_res, so the activity only shows the recognized text and
        // sets the status back to 准备就绪.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("results_recognition", new ArrayList<>(Collections.singletonList("你好")));
        bundle.putString("origin_result", new JSONObject().put("result", new JSONObject().put("json_res", "{}")).toString());
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
        assertEquals("你好", ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());
        assertEquals("准备就绪", ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void withTheApiPreferenceACancelledSessionStartsAgain() throws Exception {
        // commit() stores the flag synchronously, so the activity built on the next line reads it.
        // With api set, the activity starts at 取消, and each button click switches between 准备就绪 and
        // 取消.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("api", true).commit();
        activity = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.status);
        assertEquals("取消", status.getText().toString());
        activity.findViewById(R.id.btn).performClick();
        assertEquals("准备就绪", status.getText().toString());
        activity.findViewById(R.id.btn).performClick();
        assertEquals("取消", status.getText().toString());

        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
        // Once speech is ready, BUTTON_2 switches the status the same way, and a result heard
        // after that still places the call.
        AppState.key(activity, KeyEvent.KEYCODE_BUTTON_2);
        assertEquals("准备就绪", status.getText().toString());
        AppState.key(activity, KeyEvent.KEYCODE_BUTTON_2);
        assertEquals("取消", status.getText().toString());
        hear("打电话给10086", "telephone", "call", "{\"number\":\"10086\"}");
        assertEquals("tel:10086", started().getData().toString());
    }

    @Test
    public void aRecognizerErrorPlaysTheRetryPromptAndLaterTonesStillPlay() {
        // The second of idling lets the retry prompt play, and connecting a keypad device then
        // plays the key-on tone. mp3sPlayed lists the files in the order they were played.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        KeyEventManager.getKeyEventManager(activity).connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("again.mp3", "lekeyon.mp3"), AppState.mp3sPlayed());
    }

    @Test
    public void theResultsPageStaysAfterThePlayersMicAndClose() throws Exception {
        List<DataSource> sources = new ArrayList<>();
        // Records every source the player prepares, and reports each as 180000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(ds);
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        // A player is first started from home on "folk" (s301). Home's mic and a music query then
        // start a player on s101.
        PlayerTestActivityTest.fromHome("folk");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PlayerTestActivityTest.waitFor(() -> sources.contains(DataSource.toDataSource("http://" + server.host() + "/media/s301.mp3")));
        DataSource s101 = DataSource.toDataSource("http://" + server.host() + "/media/s101.mp3");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_mic).performClick();
        activity = Robolectric.buildActivity(VoiceRecognitionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        hear("我想听周杰伦的歌", "music", "play", "{\"singer\":\"周杰伦\"}");
        PlayerTestActivity player = Robolectric.buildActivity(PlayerTestActivity.class, started()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PlayerTestActivityTest.waitFor(() -> sources.contains(s101));

        // Opening the mic from the player and then closing returns to a player that still shows 晴天
        // with an empty title and is still playing. No source was prepared after s101.
        player.findViewById(R.id.ivMic).performClick();
        activity = Robolectric.buildActivity(VoiceRecognitionActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.close).performClick();
        player = Robolectric.buildActivity(PlayerTestActivity.class, started()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("晴天", ((TextView) player.findViewById(R.id.music_song)).getText().toString());
        assertEquals(s101, sources.get(sources.size() - 1));
        assertTrue(LeApplication.LeGlob.getPlayer().getCurrentStatus().isPlaying);
    }

    @Test
    public void closeReturnsToTheCaller() {
        // The activity from setUp was built with no intent, yet close returns to CallActivity, so
        // the caller recorded by actionSearchRoute is kept outside that activity's intent.
        CallActivity caller = Robolectric.buildActivity(CallActivity.class).setup().get();
        VoiceRecognitionActivity.actionSearchRoute(caller);
        assertNotNull(shadowOf(caller).getNextStartedActivity());
        activity.findViewById(R.id.close).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("comeFromVR", false));
        assertTrue(activity.isFinishing());
    }
}
