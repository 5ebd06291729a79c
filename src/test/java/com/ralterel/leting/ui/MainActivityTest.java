/*
 * Drives the home screen under Robolectric. The tests cover its tiles and the keypad keys that
 * move, speak and open the chosen row, the wake lock tied to the resumed state and the first-run
 * tutorial. They also cover the link broadcasts that add tiles and set brightness, play control
 * through the shared player, and the keypad checks at start. setUp resets the app's statics and
 * marks the first launch and spoken welcome as done, so each test builds a home that goes straight
 * to its tiles; tests that need otherwise set the flags again before calling home. Key presses go
 * through AppState.key, which idles the main looper after each press.
 */
package com.ralterel.leting.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;

import com.letv.auto.LetvSettings;
import com.letv.auto.app.LetvAlertDialog;
import com.letv.auto.keypad.service.KeyEventManager;
import com.letv.auto.userinfo.ServerRig;
import com.letv.ralterel.cheji.LaunchActivity;
import com.letv.ralterel.cheji.R;
import com.ralterel.leting.callphone.CallActivity;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.lemap.NaviActivity;
import com.ralterel.leting.lemap.NaviCustomActivity;
import com.ralterel.leting.leplayer.LePlayer;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.setting.HomePageActivity;
import com.ralterel.leting.setting.SettingActivity;
import com.ralterel.leting.util.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The field initializer runs before setUp, so the application is already this test's when
     * reset and the cache use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        Constant.ISFIRST = false; // the spoken welcome has its own test
        // With this true the tutorial overlay blocks every tile, as
        // firstRunTutorialBlocksTheTilesUntilClosed checks.
        CacheUtils.getInstance(app).putBoolean("FIRST_LAUNCH", false);
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null when nothing was started, which the tutorial test uses to show a blocked tile;
     * explicit intents give the class name and implicit ones their action.
     */
    private static String opened(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    private static void key(MainActivity a, int code) {
        AppState.key(a, code);
    }

    private static int shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void eachTileOpensItsScreen() {
        // With ISNAV set the navi tile is expected to open NaviCustomActivity.
        Constant.ISNAV = true;
        Object[][] tiles = {{R.id.iv_phone, CallActivity.class}, {R.id.iv_navi, NaviCustomActivity.class},
                {R.id.iv_music, PlayerTestActivity.class}, {R.id.iv_mic, VoiceRecognitionActivity.class},
                {R.id.iv_settings, HomePageActivity.class}};
        // Each tile gets a fresh home screen because the home finishes itself after opening a
        // tile.
        for (Object[] t : tiles) {
            MainActivity a = home();
            a.findViewById((Integer) t[0]).performClick();
            assertEquals(((Class<?>) t[1]).getName(), opened(a));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void screenIsKeptOnOnlyWhileTheHomeScreenIsInFront() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The wake lock taken at start is held only while the home is resumed, and released on
        // pause and on destroy.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        c.pause();
        assertFalse(lock.isHeld());
        c.resume();
        assertTrue(lock.isHeld());
        c.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void keysMoveTheChoiceSpeakItAndOpenIt() {
        MainActivity a = home();
        // speech fires the engine's init callback, without which nothing spoken would be recorded.
        TextToSpeech tts = AppState.speech();
        // Rows start on the phone; one down reaches the navi row and a second the music row, whose
        // name is spoken and whose centre press opens the player.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("导航", shadowOf(tts).getLastSpokenText());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("电台", shadowOf(tts).getLastSpokenText());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PlayerTestActivity.class.getName(), opened(a));
        a = home();
        // A fresh home starts on the phone again, and up from the first row wraps to the last,
        // which is the mic while no link is up.
        key(a, KeyEvent.KEYCODE_DPAD_UP); // from the phone up to the last row: the mic while unlinked
        assertEquals("语音识别", shadowOf(tts).getLastSpokenText());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(VoiceRecognitionActivity.class.getName(), opened(a));
    }

    @Test
    public void spokenChoiceFollowsTheVoiceSetting() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The toggle is flipped in a separate settings screen, so the home must read the voice
        // setting at key time rather than once at start.
        settings.findViewById(R.id.lyt_tts).performClick(); // 语音播报 off
        MainActivity a = home();
        TextToSpeech tts = AppState.speech();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // Nothing is spoken, yet the choice still moved: the next down lands on the third row, the
        // music row.
        assertNull(shadowOf(tts).getLastSpokenText());
        settings.findViewById(R.id.lyt_tts).performClick(); // on again
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("电台", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void firstRunTutorialBlocksTheTilesUntilClosed() {
        CacheUtils cache = CacheUtils.getInstance(app);
        cache.putBoolean("FIRST_LAUNCH", true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.ralterel.leting.util.NotificationMonitor");
        MainActivity a = home();
        // The flag is cleared as soon as the home opens, so the tutorial shows only once.
        assertFalse(cache.getBoolean("FIRST_LAUNCH", true));
        assertEquals(View.VISIBLE, shown(a, R.id.teach_first));
        // With the notification listener enabled, the tutorial's button shows its on background.
        assertEquals(R.mipmap.wxon, shadowOf(a.findViewById(R.id.wxbtn).getBackground()).getCreatedFromResId());
        a.findViewById(R.id.iv_phone).performClick();
        // While the tutorial shows, the phone tile starts nothing.
        assertNull(opened(a));
        a.findViewById(R.id.isee).performClick();
        assertEquals(View.GONE, shown(a, R.id.teach_first));
        assertEquals(View.VISIBLE, shown(a, R.id.teach_second));
        a.findViewById(R.id.wxbtn).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", opened(a));
        a.findViewById(R.id.downbtn).performClick();
        // The download button turns the downloadSetting flag on.
        assertTrue(cache.getBoolean("downloadSetting", false));
        a.findViewById(R.id.nextfind).performClick();
        assertEquals(View.GONE, shown(a, R.id.teach_second));
        a.findViewById(R.id.iv_phone).performClick();
        // Once nextfind closes the second page, tiles work normally.
        assertEquals(CallActivity.class.getName(), opened(a));
    }

    @Test
    public void linkBroadcastsReLayTheTilesAndSetBrightness() throws Exception {
        // The saved brightness, 200, is what the disconnect restores after the link lowered it to
        // 25.
        EnvStatus.screenLight = 200;
        MainActivity a = home();
        assertEquals(View.GONE, shown(a, R.id.iv_weixin));
        // The link broadcast sets the link flag, shows the linked-only tiles and the url row, and
        // sets system brightness to 25.
        app.sendBroadcast(new Intent("com.ralterel.elink.android.action.CONNECTED"));
        shadowOf(getMainLooper()).idle();
        assertTrue(EnvStatus.isLinked);
        assertEquals(View.VISIBLE, shown(a, R.id.iv_weixin));
        assertEquals(View.VISIBLE, shown(a, R.id.llUrls));
        assertEquals(25, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        a.findViewById(R.id.lllink_ty).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), web.getComponent().getClassName());
        // The url row opens UrlActivity with its address and title as extras.
        assertEquals("http://m.video.example/sports/", web.getStringExtra("URL"));
        assertEquals("影音体育", web.getStringExtra("TITLE"));
        app.sendBroadcast(new Intent("com.ralterel.elink.android.action.DISCONNECTED"));
        shadowOf(getMainLooper()).idle();
        assertFalse(EnvStatus.isLinked);
        assertEquals(View.GONE, shown(a, R.id.iv_weixin));
        // Disconnecting hides the linked tiles, restores the saved 200 and shows a toast.
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("断开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkDropKeepsTheMicRowChosen() {
        EnvStatus.isLinked = true;
        MainActivity a = home();
        // While linked there are five rows, so up from the phone lands on the mic as the last row.
        key(a, KeyEvent.KEYCODE_DPAD_UP); // from the phone up to the mic, the last of five rows
        app.sendBroadcast(new Intent("com.ralterel.elink.android.action.DISCONNECTED"));
        shadowOf(getMainLooper()).idle();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // After the link drops, the choice still points at the mic row, and the centre press opens
        // voice recognition.
        assertEquals(VoiceRecognitionActivity.class.getName(), opened(a));
    }

    @Test
    public void weChatTileFallsBackToItsWebPageWhenWeChatIsMissing() {
        EnvStatus.isLinked = true;
        // Makes startActivity throw when no installed activity handles the intent, so the tile's
        // launch of the missing app fails and the fallback runs.
        shadowOf(app).checkActivities(true);
        MainActivity a = home();
        a.findViewById(R.id.iv_weixin).performClick();
        assertEquals(app.getString(R.string.toast_no_wchart), ShadowToast.getTextOfLatestToast());
        Intent web = shadowOf(a).getNextStartedActivity();
        // The fallback shows the no-app toast and opens the web page in its place.
        assertEquals("http://weixin.qq.com/", web.getStringExtra("URL"));
    }

    @Test
    public void button1TogglesPlayPauseAndDpadChangesTheSong() {
        // The player is the application-wide instance, so a list started before the home is what
        // the keys control.
        LePlayer player = LeApplication.LeGlob.getPlayer();
        player.play(new ArrayList<>(Arrays.asList(song("a"), song("b"))), 0);
        MainActivity a = home();
        // BUTTON_1 flips between pause and play; DPAD right and left step the index from 0 to 1
        // and back.
        key(a, KeyEvent.KEYCODE_BUTTON_1);
        assertFalse(player.getCurrentStatus().isPlaying);
        key(a, KeyEvent.KEYCODE_BUTTON_1);
        assertTrue(player.getCurrentStatus().isPlaying);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, player.getCurrentStatus().index);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, player.getCurrentStatus().index);
    }

    private static MediaDetail song(String name) {
        // Only the source url is set; the player needs nothing else to start a song.
        MediaDetail d = new MediaDetail();
        d.SOURCE_URL = "http://music.example/" + name + ".mp3";
        return d;
    }

    @Test
    public void keypadOnAndBluetoothOffAsksToTurnBluetoothOn() {
        // With the keypad flag on and Bluetooth off, opening the home shows the app's alert
        // dialog, and its positive button turns the adapter on.
        LetvSettings.setKeypadState(app, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof LetvAlertDialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void savedKeypadIsReconnectedAtStartWithItsTone() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice keypad = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(keypad));
        KeyEventManager keys = KeyEventManager.getKeyEventManager(app);
        keys.setAutoConnectDevice(keypad);
        // The app is started through its launcher intent, so LaunchActivity's start-up path runs
        // the saved keypad reconnect.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, start).setup();
        ServerRig.await(() -> keys.getConnectionState() == BluetoothProfile.STATE_CONNECTED);
        // Each media source plays for 100 ms after AppState.reset, so a second is enough for the
        // connect tone to finish before the disconnect.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        keys.disconnect(keypad);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // mp3sPlayed reads the started files from the log in order: the connect tone, then the
        // disconnect tone.
        assertEquals(Arrays.asList("lekeyon.mp3", "lekeyoff.mp3"), AppState.mp3sPlayed());
    }
}
