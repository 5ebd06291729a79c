/*
 * Checks that the log-in/log-out receiver hears both of its broadcast actions. The rig signs in
 * user u1 and the account DAO resets the selected flag. For each of ACTION_LOG_IN and
 * ACTION_LOG_OUT, a log message ending in "LogInOutReceiver action = " plus that action must show
 * up. Afterwards the DAO's current account token must be empty.
 */
package com.letv.auto.userinfo.receiver;

import static com.letv.auto.userinfo.ServerRig.await;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.letv.auto.userinfo.ServerRig;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogInOutReceiverTest {

    @Test
    public void loginAndLogoutAreHeard() throws Exception {
        ServerRig rig = new ServerRig();
        rig.signIn("u1", "tk1");
        new LetvAutoSQLitAccountDAO(rig.ctx).resetAccountSelectedStatusToFalse();
        for (String action : new String[] {LogInOutReceiver.ACTION_LOG_IN, LogInOutReceiver.ACTION_LOG_OUT}) {
            // endsWith allows any prefix before the text inside the message. Both actions are
            // looked for in the whole captured log, so their order is not checked.
            await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("LogInOutReceiver action = " + action)));
        }
        assertTrue(new LetvAutoSQLitAccountDAO(rig.ctx).getCurrentAccountToken().isEmpty());
        rig.stop();
    }
}
