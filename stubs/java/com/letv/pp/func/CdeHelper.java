/*
 * Stand-in for the Letv CDE playback SDK (not available): the client side of the CDE service.
 * start() starts and binds com.letv.pp.service.CdeService with the parameters given; the
 * engine's local proxy is not there, so linkshell and play URLs are the source URL unchanged.
 */
package com.letv.pp.func;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.letv.pp.listener.OnServiceConnectionListener;
import com.letv.pp.service.CdeService;
import com.letv.pp.service.ICdeBinder;

public class CdeHelper {
    private static CdeHelper instance;
    private final Context context;
    private String params;
    private ICdeBinder binder;
    private boolean bound;
    private OnServiceConnectionListener listener;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = ICdeBinder.Stub.asInterface(service);
            if (listener != null) {
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            if (listener != null) {
                listener.onServiceDisconnected();
            }
        }
    };

    private CdeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CdeHelper getInstance(Context context, String params) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CdeHelper(context);
        }
        instance.params = params;
        return instance;
    }

    public void setOnServiceConnectionListener(OnServiceConnectionListener listener) {
        this.listener = listener;
    }

    public void start() {
        start(false);
    }

    /** global: use a CDE service shared between apps; here it is always the app's own. */
    public void start(boolean global) {
        Intent intent = new Intent(context, CdeService.class).putExtra(CdeService.KEY_CDE_PARAM, params);
        context.startService(intent);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void stop() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        binder = null;
        context.stopService(new Intent(context, CdeService.class));
    }

    public boolean isReady() {
        try {
            return binder != null && binder.isOpen();
        } catch (Exception e) {
            return false;
        }
    }

    public long getServicePort() {
        try {
            return binder == null ? 0 : binder.getServicePort();
        } catch (Exception e) {
            return 0;
        }
    }

    public String getServiceVersion() {
        try {
            return binder == null ? null : binder.getServiceVersion();
        } catch (Exception e) {
            return null;
        }
    }

    public long getDownloadSpeed(String url) {
        try {
            return binder == null ? -3 : binder.getStateLastReceiveSpeed(url);
        } catch (Exception e) {
            return -3;
        }
    }

    /** Ends the proxy's session for url; without a proxy there is none. */
    public void stopPlay(String url) {
    }

    public String getLinkshellUrl(String url) {
        return url;
    }

    public String getPlayUrl(String url) {
        return url;
    }
}
