package com.letv.auto.userinfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.letv.auto.LetvAutoHosts;
import com.letv.auto.userinfo.beans.AccountBean;
import com.letv.auto.userinfo.datahelper.AccountDataHelper;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteHelper;
import com.letv.net.LetvOtaManager;
import com.letv.net.OtaHostSettings;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AccountEndpoints;
import stubserver.StubServer;

/**
 * What the user-info tests share: the stand-in server with the hosts pointed at it by an OTA fetch
 * (the car host, reached over https, at its TLS listener), the app's Volley queue, a fresh database
 * and a signed-in account.
 */
public final class ServerRig {
    static {
        // The app checks the car server's certificate against the default trust store.
        System.setProperty("javax.net.ssl.trustStore", AccountEndpoints.TLS_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", AccountEndpoints.TLS_PASSWORD);
    }

    public final Context ctx = RuntimeEnvironment.getApplication();
    public final StubServer server;
    private final RequestQueue queue;

    public ServerRig() throws Exception {
        reset();
        server = StubServer.start();
        queue = Volley.newRequestQueue(ctx);
        UserinfoApplication.getInstance().onCreate(queue);
        LetvAutoHosts.getCarHost(ctx);
        boolean[] got = new boolean[1];
        LetvOtaManager ota = new LetvOtaManager(ctx, "http://" + server.host() + "/ota");
        ota.setOtaListener(new LetvOtaManager.OtaListener() {
            public void onReceiveOta(LetvOtaManager.OtaResult result) {
                got[0] = true;
            }

            public void onFailedToReceiveOta(LetvOtaManager.OtaResult result, LetvOtaManager.ErrorCode errorCode) {
            }
        });
        ota.appLaunched();
        await(() -> got[0]);
        OtaHostSettings.put(ctx, "thirdPartyContentUrl", server.tlsHost());
    }

    /** Signs in the account as the account screens save it. */
    public void signIn(String uid, String token) {
        AccountBean a = new AccountBean();
        a.setmAccount("user" + uid);
        a.setUID(uid);
        a.setmToken(token);
        a.setmSelected("true");
        new AccountDataHelper(a, ctx).execute();
        await(() -> token.equals(new LetvAutoSQLitAccountDAO(ctx).getCurrentAccountToken()));
    }

    /** Runs the main looper until the condition holds (replies and AsyncTasks come from other threads). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public void stop() {
        queue.stop();
        server.stop();
        reset();
    }

    /** The process-wide caches of the first commit would carry one test's files into the next. */
    private static void reset() {
        ReflectionHelpers.setStaticField(LetvAutoSQLiteHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LetvOtaManager.OtaParams.class, "mParamPrefs", null);
        LetvOtaManager.OtaParams.clear();
    }
}
