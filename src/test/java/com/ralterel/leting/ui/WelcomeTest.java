/*
 * Starts MainActivity against a StubServer, feeds it one GPS location between the saved home and
 * work addresses, and checks the exact order of the clips the welcome plays, as AppState records
 * them. setUp sets the server's date and stores its host before any activity starts. tearDown
 * stops the server and clears the date.
 */
package com.ralterel.leting.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.ralterel.leting.common.Constant;
import com.ralterel.leting.lemap.utils.SpUtils;
import com.ralterel.leting.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.StubServer;

/** H4: the spoken welcome, with today's restricted digits from the stand-in server and the drive time. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        System.setProperty("stubserver.today", "2026-12-17"); // a Thursday: plates ending 1 and 6
        server = StubServer.start();
        CacheUtils.getInstance(app).putString("CONTENT_HOST", server.host());
        CacheUtils.getInstance(app).putBoolean("FIRST_LAUNCH", false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("stubserver.today");
    }

    @Test
    public void welcomeSaysTheRestrictedDigitsAndTheDriveTime() throws Exception {
        // home and work lie 0.18 degrees (20 km) north and south of the fix: 20 minutes at 60 km/h
        SpUtils.getInstance(app).putString(Constant.SpConstant.WORK_ADDR, "公司,40.08,116.40");
        // Addresses are stored as a label, a latitude and a longitude joined by commas.
        SpUtils.getInstance(app).putString(Constant.SpConstant.HOME_ADDR, "家,39.72,116.40");
        Robolectric.buildActivity(MainActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.90);
        fix.setLongitude(116.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Up to 50 rounds of a 100 ms sleep and a drained main looper, about 5 s in all, end as
        // soon as the first clip is logged. A welcome that never starts leaves the list empty and
        // fails the assertion.
        for (int i = 0; i < 50 && AppState.mp3sPlayed().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The commute clip follows the local hour: a run at 09:00 expects worktime.mp3 and one at
        // 15:00 expects hometime.mp3, each after the two Thursday digits.
        String commute = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "worktime.mp3" : "hometime.mp3";
        assertEquals(Arrays.asList("welcome.mp3", "xianhao.mp3", "lzl_1.mp3", "lzl_6.mp3", commute, "min_20.mp3"),
                AppState.mp3sPlayed());
    }
}
