/*
 * Stand-in for AMap's offline map manager, whose download server can't be had here: a list of
 * provinces and cities with their sizes, and one download at a time that a timer moves on by 10%
 * a second (status 0 with the percent), then unzips (1) and is done (4); it fails (-1) when the
 * host goes offline, and pause (3) keeps the percent for restart. Nothing is written.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Progress lives only in this manager's map and its listener calls; unlike AMap's manager, which
 * updates the city and province objects as a download runs, this one never sets their state or
 * completeCode.
 */
public class OfflineMapManager {
    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);
    }

    /** province|adcode|city:adcode:MB,... */
    private static final String[] DATA = {
            "北京|110000|北京:110000:86",
            "天津|120000|天津:120000:52",
            "河北|130000|石家庄:130100:31,唐山:130200:24,保定:130600:27",
            "上海|310000|上海:310000:78",
            "江苏|320000|南京:320100:45,无锡:320200:30,苏州:320500:42",
            "广东|440000|广州:440100:61,深圳:440300:58,珠海:440400:18",
            "重庆|500000|重庆:500000:64",
            "四川|510000|成都:510100:55,绵阳:510700:21",
            "香港|810000|香港:810000:12",
            "澳门|820000|澳门:820000:3",
    };

    private final Context context;
    private final OfflineMapDownloadListener listener;
    private final ArrayList<OfflineMapProvince> provinces = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> progress = new HashMap<>();
    private String loading;
    private String paused;
    /** A download that a newer start stopped, whose pause call may still come. */
    private String superseded;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            final String name = loading;
            if (Places.resultCode(context) != 0) {
                loading = null;
                listener.onDownload(-1, progress.get(name), name);
                return;
            }
            int code = Math.min(100, progress.get(name) + 10);
            progress.put(name, code);
            listener.onDownload(0, code, name);
            if (code < 100) {
                handler.postDelayed(this, 1000);
                return;
            }
            listener.onDownload(1, 100, name);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading = null;
                    listener.onDownload(4, 100, name);
                }
            }, 1000);
        }
    };

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.context = context;
        this.listener = listener;
        for (String row : DATA) {
            String[] f = row.split("\\|");
            OfflineMapProvince province = new OfflineMapProvince();
            province.setProvinceName(f[0]);
            province.provinceCode = f[1];
            for (String c : f[2].split(",")) {
                String[] g = c.split(":");
                OfflineMapCity city = new OfflineMapCity();
                city.setCity(g[0]);
                city.setAdcode(g[1]);
                city.setSize(Long.parseLong(g[2]) * 1024 * 1024);
                province.cityList.add(city);
            }
            provinces.add(province);
        }
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<>(provinces);
    }

    public OfflineMapProvince getItemByProvinceName(String name) {
        for (OfflineMapProvince province : provinces) {
            if (province.getProvinceName().equals(name)) {
                return province;
            }
        }
        return null;
    }

    public boolean downloadByProvinceName(String name) throws AMapException {
        return getItemByProvinceName(name) != null && start(name);
    }

    public boolean downloadByCityName(String name) throws AMapException {
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.cityList) {
                if (city.getCity().equals(name)) {
                    return start(name);
                }
            }
        }
        return false;
    }

    private boolean start(String name) throws AMapException {
        if (Places.resultCode(context) != 0) {
            throw new AMapException("http连接失败 - ConnectionException");
        }
        handler.removeCallbacks(tick);
        if (loading != null && !loading.equals(name)) {
            paused = superseded = loading;
        }
        loading = name;
        if (!progress.containsKey(name) || progress.get(name) == 100) {
            progress.put(name, 0);
        }
        handler.postDelayed(tick, 1000);
        return true;
    }

    /** May be called from any thread; it pauses the download running when it was called. */
    public void pause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String name = superseded != null ? superseded : loading;
                if (superseded == null && loading != null) {
                    handler.removeCallbacks(tick);
                    paused = loading;
                    loading = null;
                }
                superseded = null;
                if (name != null) {
                    listener.onDownload(3, progress.get(name), name);
                }
            }
        });
    }

    public void restart() {
        if (paused != null) {
            try {
                start(paused);
            } catch (AMapException e) {
                listener.onDownload(-1, progress.get(paused), paused);
            }
            paused = null;
        }
    }

    public void remove(String name) {
        if (name.equals(loading)) {
            handler.removeCallbacks(tick);
            loading = null;
        }
        if (name.equals(paused)) {
            paused = null;
        }
        progress.remove(name);
    }
}
