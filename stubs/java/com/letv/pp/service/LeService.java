/*
 * Stand-in for the Letv CDE playback SDK (not available): the native CDE engine that CdeService
 * hosts. There is no engine upgrade to download and no native proxy: the "engine" records its
 * start parameters, reports the port it was given and caches key data; it downloads nothing, so
 * download states report -1 (URL not known).
 */
package com.letv.pp.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.letv.pp.listener.OnUpgradeListener;

import java.util.HashMap;
import java.util.Map;

public class LeService {
    private OnUpgradeListener listener;
    private Context context;
    private final HashMap<String, String> params = new HashMap<>();
    private final HashMap<String, String> keyData = new HashMap<>();
    private long port;

    public void setOnUpgradeListener(OnUpgradeListener listener) {
        this.listener = listener;
    }

    private void parse(Context context, String param) {
        this.context = context;
        params.clear();
        for (String pair : param == null ? new String[0] : param.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    /** Checks for an engine upgrade: there is none, so it completes at once. */
    public void initService(Context context, String param) {
        parse(context, param);
        if (listener != null) {
            listener.progress(100);
            listener.completed(true);
        }
    }

    /** Starts the engine on the "port" of the parameters; a positive handle means started. */
    public long startService(Context context, String param, int flags) {
        parse(context, param);
        try {
            port = Long.parseLong(params.get("port"));
        } catch (Exception e) {
            port = 0;
        }
        return port > 0 ? 1 : -1;
    }

    public long getServicePort() {
        return port;
    }

    public String getVersionString() {
        return "stand-in";
    }

    public long stopService() {
        port = 0;
        return 0;
    }

    public Map<String, String> getParamsMap() {
        return params;
    }

    /** The active network's ConnectivityManager type, or -1 when there is none. */
    public int getNetworkType() {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public boolean setKeyDataCache(String key, String data) {
        keyData.put(key, data);
        return port > 0;
    }

    public long getStateTotalDuration(String url) {
        return -1;
    }

    public long getStateDownloadedDuration(String url) {
        return -1;
    }

    public double getStateDownloadedPercent(String url) {
        return -1;
    }

    public long getStateLastReceiveSpeed(String url) {
        return -1;
    }

    public long getStateUrgentReceiveSpeed(String url) {
        return -1;
    }
}
