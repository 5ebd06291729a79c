/*
 * Checks LetvOtaManager with a ServerRig built per test. The host getters must still name the rig
 * server after OtaParams.clear(). A fetch from a path the server does not serve must then report
 * NETWORK_ERROR to the listener and leave the API host unchanged.
 */
package com.letv.net;

import static com.letv.auto.userinfo.ServerRig.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.letv.auto.LetvAutoHosts;
import com.letv.auto.userinfo.ServerRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetvOtaManagerTest {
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
    public void otaReplyChangesTheHostsAndAFailedFetchKeepsThem() {
        // The rig's OTA fetch named this server for every host; the values were saved too.
        LetvOtaManager.OtaParams.clear();
        // These reads come after OtaParams.clear(), so they show the hosts survive that call.
        assertEquals(rig.server.host(), LetvAutoHosts.getSyncApiHost(rig.ctx));
        assertEquals(rig.server.host(), LetvAutoHosts.getUpgradeHost(rig.ctx));

        // "/none" on the rig's own host makes the fetch reach the server but fail.
        LetvOtaManager ota = new LetvOtaManager(rig.ctx, "http://" + rig.server.host() + "/none");
        // A one-element array so the anonymous listener can store the error code.
        LetvOtaManager.ErrorCode[] error = new LetvOtaManager.ErrorCode[1];
        ota.setOtaListener(new LetvOtaManager.OtaListener() {
            public void onReceiveOta(LetvOtaManager.OtaResult result) {
            }

            public void onFailedToReceiveOta(LetvOtaManager.OtaResult result, LetvOtaManager.ErrorCode errorCode) {
                error[0] = errorCode;
            }
        });
        // appLaunched starts the fetch; the listener's failure callback ends the wait.
        ota.appLaunched();
        await(() -> error[0] != null);
        assertEquals(LetvOtaManager.ErrorCode.NETWORK_ERROR, error[0]);
        // The failed fetch has to leave the API host at the rig server rather than change it.
        assertEquals(rig.server.host(), LetvAutoHosts.getApiHost(rig.ctx));
    }
}
