/*
 * Drives the settings screens under Robolectric: the hub reached from the home tile, the settings
 * list with its toggles and row links, the keypad add and reconnect flows, the keypad help pager
 * and the customer service web page. setUp clears the app's static singletons through
 * AppState.reset. It then gives the shadow Bluetooth adapter both runtime permissions, the LE
 * feature and an enabled state, and tests that need Bluetooth off or no bonded keypad change that
 * afterwards. Work posted to the main looper runs only when a test idles or steps the looper, so
 * the order of clicks and idles decides which callbacks have fired before each assertion.
 */
package com.ralterel.leting.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.auto.LetvSettings;
import com.letv.auto.app.LetvAlertDialog;
import com.letv.auto.keypad.service.KeyEventManager;
import com.letv.auto.userinfo.ServerRig;
import com.letv.ralterel.cheji.R;
import com.ralterel.leting.lebtn.AddKeyPadActivity;
import com.ralterel.leting.ui.AppState;
import com.ralterel.leting.ui.MainActivity;
import com.ralterel.leting.util.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * This test's application, set in setUp and used for caches, broadcasts and shadow setup.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before anything calls getInstance, so the singletons created later in the test bind
        // to this test's application and not the previous one's.
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        // The keypad flows scan for and connect to Bluetooth devices, so both runtime permissions
        // are granted up front for every test.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Bluetooth is on by default here; bluetoothOffAsksToTurnItOn switches it off again for
        // its own case.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Runs every main-looper task due at the current clock; tasks posted with a later delay stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the drawable was inflated from, so checkbox and tab states are
     * compared as R.mipmap ids rather than pixels.
     */
    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the view and reads the next queued start, which is also taken off the queue, so
     * consecutive calls each see their own click's intent. Explicit intents give the class name
     * and implicit ones their action; a click that starts nothing leaves next null and the call
     * throws NullPointerException.
     */
    private static String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    private BluetoothDevice keypadOnHost() {
        // Makes this fixed address the only bonded device, replacing any earlier set, so a later
        // empty set removes it and a second call puts it back.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    @Test
    public void settingsHomeOpensSettingsAndCustomerServiceAndBackReturnsHome() {
        // With FIRST_LAUNCH true the home screen shows its tutorial and blocks tile clicks (see
        // MainActivityTest), so it is cleared before the home is built.
        CacheUtils.getInstance(app).putBoolean("FIRST_LAUNCH", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_settings).performClick();
        Intent hub = shadowOf(main).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), hub.getComponent().getClassName());
        // The hub is built from the very intent the home started, so any extras it carried reach
        // it.
        HomePageActivity h = Robolectric.buildActivity(HomePageActivity.class, hub).setup().get();
        assertEquals(CustomerSerActivity.class.getName(), opened(h, R.id.lyt_cusser));
        // Clicked directly rather than through opened because the intent itself is needed to build
        // SettingActivity.
        h.findViewById(R.id.lyt_setting).performClick();
        Intent settings = shadowOf(h).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        s.findViewById(R.id.ivBack).performClick(); // back to the settings home, still open
        // Back only finishes the settings screen; no new activity is started and the hub under it
        // stays alive.
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(h.isFinishing());
        // The back key on the hub starts MainActivity and finishes the hub, unlike the settings
        // screen's back arrow.
        AppState.key(h, KeyEvent.KEYCODE_BACK);
        assertEquals(MainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h.isFinishing());
    }

    @Test
    public void settingsTogglesAndRowsWork() {
        // Registers the app's notification listener as enabled, so the notification row starts
        // checked: iv_select_ckb_a is the checked image and plain iv_select_ckb the unchecked one,
        // as the toggles below show.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.ralterel.leting.util.NotificationMonitor");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.mipmap.iv_select_ckb_a, image(s, R.id.iv_barrage_select));
        assertEquals("1.0", text(s, R.id.tv_version_code));
        assertEquals("添加乐键", text(s, R.id.tv_keypad_state));

        s.findViewById(R.id.lyt_tts).performClick();
        s.findViewById(R.id.lyt_bright).performClick();
        // Both settings start on, so one click each writes false; reading with a default of true
        // means a missing key fails the check instead of passing.
        assertFalse(CacheUtils.getInstance(app).getBoolean("ttsSetting", true));
        assertFalse(CacheUtils.getInstance(app).getBoolean("screenSetting", true));
        assertEquals(R.mipmap.iv_select_ckb, image(s, R.id.iv_tts_select));
        assertEquals(R.mipmap.iv_select_ckb, image(s, R.id.iv_openlight_select));
        s.findViewById(R.id.lyt_tts).performClick();
        // The second click turns the voice setting back on; the default of false here means only a
        // written true passes.
        assertTrue(CacheUtils.getInstance(app).getBoolean("ttsSetting", false));
        assertEquals(R.mipmap.iv_select_ckb_a, image(s, R.id.iv_tts_select));

        assertEquals(LekeyHelperActivity.class.getName(), opened(s, R.id.lyt_keyhelp));
        assertEquals(SettingMusicActivity.class.getName(), opened(s, R.id.lyt_music));
        assertEquals(SettingNaviActivity.class.getName(), opened(s, R.id.lyt_navi));
        // The notification row opens the system listener settings by action, so opened returns the
        // action string rather than a class name.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", opened(s, R.id.lyt_barrage));
    }

    @Test
    public void addingAKeypadFindsConnectsAndRemembersIt() {
        // The keypad is bonded before settings opens so the add screen's scan can find it.
        BluetoothDevice device = keypadOnHost();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.lyt_keypad).performClick();
        Intent add = shadowOf(s).getNextStartedActivity();
        assertEquals(AddKeyPadActivity.class.getName(), add.getComponent().getClassName());

        // setup and the following idle let the add screen scan, find the bonded device and
        // connect, after which it finishes itself with RESULT_OK.
        ActivityController<AddKeyPadActivity> adding = Robolectric.buildActivity(AddKeyPadActivity.class, add).setup();
        idle();
        assertTrue(adding.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adding.get()).getResultCode());
        assertTrue(LetvSettings.getKeypadState(app));
        // The connected device's address is saved as the one to reconnect to later, which
        // settingsWithTheSavedKeypadSwitchedOff relies on.
        assertEquals(device.getAddress(), KeyEventManager.getKeyEventManager(app).getAutoConnectDeviceAddress());
        // Read from the settings screen with no lifecycle call in between, so its label follows
        // the connection made while the add screen was in front.
        assertEquals("乐键已连接", text(s, R.id.tv_keypad_state));
    }

    /** Settings opened with the saved keypad on, which it reconnects at start, then the keypad switched off. */
    private ActivityController<SettingActivity> settingsWithTheSavedKeypadSwitchedOff(BluetoothDevice device) {
        // Both the device and the keypad flag are saved before the screen is built, because the
        // reconnect happens during setup.
        KeyEventManager.getKeyEventManager(app).setAutoConnectDevice(device);
        LetvSettings.setKeypadState(app, true);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        ServerRig.await(() -> "乐键已连接".equals(text(settings.get(), R.id.tv_keypad_state))); // reconnected at start
        // Disconnecting simulates the keypad being switched off; callers idle afterwards so the
        // label can fall back to 连接乐键.
        KeyEventManager.getKeyEventManager(app).disconnect(device);
        return settings;
    }

    @Test
    public void savedKeypadConnectsFromSettingsOrOffersTheAddScreen() {
        BluetoothDevice device = keypadOnHost();
        SettingActivity s = settingsWithTheSavedKeypadSwitchedOff(device).get();
        idle();
        assertEquals("连接乐键", text(s, R.id.tv_keypad_state));
        s.findViewById(R.id.lyt_keypad).performClick();
        // The connecting label shows as soon as the row is clicked, before any idle; the
        // connection itself only completes on the next idle.
        assertEquals("正在连接", text(s, R.id.tv_keypad_state));
        idle();
        assertEquals("乐键已连接", text(s, R.id.tv_keypad_state));

        // the keypad is gone from the host: the scan ends without it and the retry dialog opens
        KeyEventManager.getKeyEventManager(app).disconnect(device);
        // With no bonded devices the scan the next click starts cannot find the keypad, so it ends
        // with the label reset and a retry dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        idle();
        s.findViewById(R.id.lyt_keypad).performClick();
        idle();
        assertEquals("连接乐键", text(s, R.id.tv_keypad_state));
        LetvAlertDialog retry = (LetvAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // The dialog's positive button sends the user to the add screen to pair the keypad again.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AddKeyPadActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScanThatEndsWhileTheScreenIsHiddenLeavesItReadyForAnotherTry() {
        // no keypad is on the host, and the add screen is left while its second scan runs
        ActivityController<AddKeyPadActivity> adding = Robolectric.buildActivity(AddKeyPadActivity.class).setup();
        idle();
        Button search = (Button) adding.get().findViewById(R.id.button_search);
        search.performClick();
        // The search button is disabled while a scan runs, so the pause and idle below let that
        // scan end while the screen is hidden.
        assertFalse(search.isEnabled());
        adding.pause();
        idle();
        adding.resume();
        // After resuming, the button is usable again and labelled for a new scan, even though the
        // scan ended while paused.
        assertTrue(search.isEnabled());
        assertEquals("重新扫描", search.getText().toString());
        // The add screen is fully torn down so it cannot react to the settings part below.
        adding.pause().stop().destroy();

        // the settings screen is left while its scan for the saved keypad runs
        BluetoothDevice device = keypadOnHost();
        ActivityController<SettingActivity> settings = settingsWithTheSavedKeypadSwitchedOff(device);
        SettingActivity s = settings.get();
        // The keypad is removed only after the start-up reconnect, so the scan started by the next
        // click runs without finding it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        idle();
        s.findViewById(R.id.lyt_keypad).performClick();
        settings.pause();
        idle();
        settings.resume();
        // The label is back to the connect prompt after resuming, not stuck on the connecting
        // state.
        assertEquals("连接乐键", text(s, R.id.tv_keypad_state));
        // Bonding the keypad again and clicking once more proves the row still starts a fresh
        // connection after the hidden scan ended.
        keypadOnHost();
        s.findViewById(R.id.lyt_keypad).performClick();
        idle();
        assertEquals("乐键已连接", text(s, R.id.tv_keypad_state));
    }

    @Test
    public void closingSettingsWhileTheKeypadConnectsLeavesNoTimeoutBehind() {
        BluetoothDevice device = keypadOnHost();
        KeyEventManager keys = KeyEventManager.getKeyEventManager(app);
        ActivityController<SettingActivity> settings = settingsWithTheSavedKeypadSwitchedOff(device);
        SettingActivity s = settings.get();
        idle();
        s.findViewById(R.id.lyt_keypad).performClick();
        // Steps one task at a time until the manager reports STATE_CONNECTING, so the screen is
        // closed in the middle of connecting rather than before or after.
        while (keys.getConnectionState() != BluetoothProfile.STATE_CONNECTING) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        settings.pause().stop().destroy(); // closed while the keypad connects
        idle();
        keys.disconnect(device); // and the keypad is switched off within the ten seconds
        // Eleven seconds covers the ten-second window the comment above mentions, so any timeout
        // still pending would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // No dialog exists at all, which means nothing left behind by the closed screen opened one
        // after it was destroyed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // Overrides setUp's enabled adapter, so the keypad row asks to turn Bluetooth on instead
        // of opening the add screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.lyt_keypad).performClick();
        LetvAlertDialog ask = (LetvAlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the dialog turns the adapter on, but the add screen does not open yet.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The test sends the state-changed broadcast itself, and only after it has the settings
        // screen started AddKeyPadActivity.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(AddKeyPadActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpPagesFollowTheTabIcons() {
        LekeyHelperActivity h = Robolectric.buildActivity(LekeyHelperActivity.class).setup().get();
        ViewPager pager = (ViewPager) h.findViewById(R.id.viewPager);
        assertEquals("乐键帮助", text(h, R.id.tvTitle));
        // The page title comes from the keypad library's own R class, not the app's, while the
        // screen title uses the app's.
        assertEquals("全局", text(h, com.letv.auto.keypad.R.id.tv_title));
        h.findViewById(R.id.ivPhone).performClick();
        // The phone tab moves the pager to item 3 and its page title follows.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("电话", text(h, com.letv.auto.keypad.R.id.tv_title));
        // The chosen tab shows its plain icon and the others their _u variant, as ivGlob does here
        // and ivPhone does once music is chosen.
        assertEquals(R.mipmap.keyhelp_phone, image(h, R.id.ivPhone));
        assertEquals(R.mipmap.keyhelp_glob_u, image(h, R.id.ivGlob));
        h.findViewById(R.id.ivMusic).performClick();
        assertEquals(4, pager.getCurrentItem());
        // The music page at item 4 shows the second sub indicator.
        assertEquals(View.VISIBLE, h.findViewById(R.id.ivSubIndicator2).getVisibility());
        assertEquals(R.mipmap.keyhelp_phone_u, image(h, R.id.ivPhone));
    }

    @Test
    public void customerServiceLoadsItsChatPage() {
        CustomerSerActivity c = Robolectric.buildActivity(CustomerSerActivity.class).setup().get();
        WebView web = (WebView) c.findViewById(R.id.cusWebView);
        // The chat page needs JavaScript, so the setting is checked along with the page loaded.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Only the prefix is compared because the page's id value follows it in the query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://eco-api.meiqia.com/dist/standalone.html?eId="));
    }
}
