/*
 * Starts CdeService with a parameter string and mode flag, then checks three things. The last
 * broadcast is ACTION_CDE_READY, with the package name under KEY_CDE_FLAG. The binder from onBind
 * reports open, port 7000 and upgrade percent 100. A second start while the service is open sends
 * no more broadcasts.
 */
package com.letv.pp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CdeServiceTest {

    @Test
    public void startedWithItsExtrasItOpensOnThePortAndSaysReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port=7000 inside KEY_CDE_PARAM is the value getServicePort must later return.
        Intent intent = new Intent(app, CdeService.class)
                .putExtra(CdeService.KEY_CDE_PARAM, "port=7000&app_id=YOUR_APP_ID")
                .putExtra(CdeService.KEY_CDE_MODE, true);
        // create() and then startCommand with flags 0 and startId 1, as the system would deliver
        // them.
        CdeService service = Robolectric.buildService(CdeService.class, intent).create().startCommand(0, 1).get();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, so earlier ones sent while starting do not matter.
        assertEquals(CdeService.ACTION_CDE_READY, sent.get(sent.size() - 1).getAction());
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getStringExtra(CdeService.KEY_CDE_FLAG));
        // asInterface wraps the binder that onBind returns, so these calls go through the AIDL
        // interface.
        ICdeBinder binder = ICdeBinder.Stub.asInterface(service.onBind(intent));
        assertTrue(binder.isOpen());
        assertEquals(7000, binder.getServicePort());
        assertEquals(100, binder.getUpgradePercent());

        // a second start while open starts nothing more
        int count = sent.size();
        service.onStartCommand(intent, 0, 2);
        // An unchanged count means the repeat start sent no second ready broadcast.
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());
    }
}
