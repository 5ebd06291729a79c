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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** H4: the spoken welcome, with today's restricted digits from the stand-in server and the drive time. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        server = StubServer.start();
        CacheUtils.getInstance(app).putString("CONTENT_HOST", server.host());
        CacheUtils.getInstance(app).putBoolean("FIRST_LAUNCH", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void welcomeSaysTheRestrictedDigitsAndTheDriveTime() throws Exception {
        // home and work lie 0.18 degrees (20 km) north and south of the fix: 20 minutes at 60 km/h
        SpUtils.getInstance(app).putString(Constant.SpConstant.WORK_ADDR, "公司,40.08,116.40");
        SpUtils.getInstance(app).putString(Constant.SpConstant.HOME_ADDR, "家,39.72,116.40");
        Robolectric.buildActivity(MainActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.90);
        fix.setLongitude(116.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        for (int i = 0; i < 50 && AppState.mp3sPlayed().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<String> expected = new ArrayList<>();
        expected.add("welcome.mp3");
        String nums;
        try (InputStream in = new URL("http://" + server.host() + "/traffic/controls").openStream()) {
            nums = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\\[(.*)].*", "$1");
        }
        if (!nums.isEmpty()) {
            expected.add("xianhao.mp3");
            expected.add("lzl_" + nums.charAt(0) + ".mp3");
            expected.add("lzl_" + nums.charAt(2) + ".mp3");
        }
        expected.add(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "worktime.mp3" : "hometime.mp3");
        expected.add("min_20.mp3");
        assertEquals(expected, AppState.mp3sPlayed());
    }
}
