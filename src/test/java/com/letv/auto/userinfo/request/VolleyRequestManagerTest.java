/*
 * Calls VolleyRequestManager.apkUpdate against a ServerRig that is built before each test and
 * stopped after it. The callback does nothing except keep the onSuccess parameters. The test
 * parses the response body as JSON and expects update 1, version 12, and an apk URL on the rig
 * server's host.
 */
package com.letv.auto.userinfo.request;

import static com.letv.auto.userinfo.ServerRig.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.letv.auto.userinfo.ServerRig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VolleyRequestManagerTest {
    private ServerRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ServerRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void apkUpdateGetsTheNewerBuild() throws Exception {
        // A one-element array lets the anonymous callback store a result, because it can only
        // capture effectively final locals.
        ResponseParameters[] reply = new ResponseParameters[1];
        VolleyRequestManager.getInstance().apkUpdate("/upgrade?", new RequestCallback() {
            public void onStart(int type) {
            }

            public void onSuccess(int type, ResponseParameters params) {
                reply[0] = params;
            }

            public void onError(int type, ResponseParameters params) {
            }

            public void onCancel(int type) {
            }

            public void onProgressUpdate(int progress) {
            }
        }, rig.ctx);
        // onError is empty, so a failed request leaves reply[0] null and this condition never
        // becomes true.
        await(() -> reply[0] != null);
        JSONObject r = new JSONObject(reply[0].responseBody);
        assertEquals(1, r.getInt("update"));
        assertEquals(12, r.getInt("version"));
        // The expected URL is built from the rig's host, so the reply has to name the same server
        // that answered it.
        assertEquals("http://" + rig.server.host() + "/iptv/apk/cheji-12.apk", r.getString("url"));
    }
}
