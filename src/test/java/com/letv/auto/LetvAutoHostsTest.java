/*
 * Checks where the app's hosts come from. With no OTA parameters stored, the car host is the
 * built-in default. Once an apiUrl is written to the OTA preferences file and the in-process
 * parameter cache is cleared, both the API host and the weather API host return that value.
 */
package com.letv.auto;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.letv.net.LetvOtaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LetvAutoHostsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The OTA preferences are held for the process: start from this test's own.
        ReflectionHelpers.setStaticField(LetvOtaManager.OtaParams.class, "mParamPrefs", null);
        LetvOtaManager.OtaParams.clear();
    }

    @Test
    public void hostComesFromOtaPreferencesElseDefault() {
        assertEquals("car.scloud.example", LetvAutoHosts.getCarHost(context));
        // The preferences file is named "ota.param_" plus the package name. commit() writes
        // synchronously, so the value is on disk before the cache is cleared.
        context.getSharedPreferences("ota.param_" + context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString("apiUrl", "127.0.0.1:8080").commit();
        // Clearing again makes the next read reload the preferences just written instead of the
        // parameters read by the first assertion.
        LetvOtaManager.OtaParams.clear();
        assertEquals("127.0.0.1:8080", LetvAutoHosts.getApiHost(context));
        assertEquals("127.0.0.1:8080", LetvAutoHosts.getWeatherApiHost(context));
    }
}
