/*
 * Starts the app the way its manifest does and follows the splash screen. AppState is reset before
 * each test. launch() checks the application class and the launcher intent, then builds
 * LaunchActivity. The tests cover the first-launch web animation opened by a tap, the timed
 * hand-off on later launches, and back during the logo, which must keep the home screen from ever
 * opening.
 */
package com.letv.ralterel.cheji;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralterel.leting.ui.AppState;
import com.ralterel.leting.ui.EnvStatus;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.ui.MainActivity;
import com.ralterel.leting.util.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** H1: the app starts as Android starts it, from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The application Robolectric created from the manifest; launch() asserts it is a
     * LeApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test so earlier tests' AppState does not carry over.
        AppState.reset();
    }

    /**
     * launch() takes the intent from the package manager rather than naming the class, so a change
     * to the launcher entry in the manifest fails here.
     */
    private ActivityController<LaunchActivity> launch() {
        assertTrue(app instanceof LeApplication);
        // LeApplication.typeFace has to be set already by application start-up.
        assertNotNull(LeApplication.typeFace);
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, start).setup();
    }

    @Test
    public void firstLaunchPlaysTheAnimationAndATapOpensTheHomeScreen() {
        LaunchActivity splash = launch().get();
        // Advances the main looper one second so delayed posts from start-up run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView web = splash.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("file:///android_asset/h5animation/640x1136_002c.html", shadowOf(web).getLastLoadedUrl());
        // A tap on vShaddow has to start MainActivity and finish the splash.
        splash.findViewById(R.id.vShaddow).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Every home tile must be visible and have a positive layout width.
        for (int tile : new int[]{R.id.iv_phone, R.id.iv_navi, R.id.iv_music, R.id.iv_mic, R.id.iv_settings}) {
            assertEquals(View.VISIBLE, home.findViewById(tile).getVisibility());
            assertTrue(home.findViewById(tile).getLayoutParams().width > 0);
        }
    }

    @Test
    public void laterLaunchesWaitTwoSecondsAfterTheLogo() {
        // Saving FIRST_LAUNCH as false selects the later-launch path without the animation.
        CacheUtils.getInstance(app).putBoolean("FIRST_LAUNCH", false);
        LaunchActivity splash = launch().get();
        // The CONNECTED broadcast has to set EnvStatus.isLinked without ending the splash early.
        app.sendBroadcast(new Intent("com.ralterel.elink.android.action.CONNECTED"));
        // At 2900 ms nothing has started; 200 ms more (3100 ms) does start MainActivity, so the
        // hand-off falls in that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(EnvStatus.isLinked);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void backDuringTheLogoLeavesWithoutOpeningTheHomeScreenLater() {
        ActivityController<LaunchActivity> splash = launch();
        AppState.key(splash.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(splash.get().isFinishing());
        // After destroy, 20 s of idling has to start nothing, so the delayed start must not
        // survive the activity.
        splash.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
