/*
 * Stand-in for the AMap Navi 1.x engine. calculateDriveRoute makes an AMapNaviPath from the
 * points and reports it on the main thread; startNavi drives along the path at its speed, one
 * step a second, reporting what is left, the turns and the arrival as guidance texts, until the
 * arrival or a new route.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    public static final int GPSNaviMode = 1;
    public static final int DrivingSaveMoney = 1;
    public static final int DrivingShortDistance = 2;
    public static final int DrivingFastestTime = 4;
    /** Guidance text types. */
    private static final int TEXT_NAVI = 1;

    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath path;
    private double driven;
    private int nextTurn;
    private boolean driving;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            drive();
        }
    };

    /**
     * The context is ignored here, while AMap's engine uses it to set itself up.
     */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : copy()) {
                        l.onCalculateRouteFailure(2);
                    }
                }
            });
            return false;
        }
        // Only the first start and end points are used and wayPoints is ignored, unlike AMap,
        // which routes through the waypoints.
        final AMapNaviPath newPath = new AMapNaviPath(from.get(0), to.get(0), strategy);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(step);
                driving = false;
                path = newPath;
                for (AMapNaviListener l : copy()) {
                    l.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /** Starting again while a guidance runs on this path goes on from where the car is. */
    public boolean startNavi(final int naviMode) {
        if (path == null) {
            return false;
        }
        // naviMode only goes on to onStartNavi: each guidance here is a timed drive along the
        // path. AMap's GPS mode follows the device's real position and reports it through
        // onLocationChange, which this class never calls.
        final boolean fresh = !driving;
        if (fresh) {
            driven = 0;
            nextTurn = 1;
            driving = true;
            handler.postDelayed(step, 1000);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : copy()) {
                    l.onStartNavi(naviMode);
                }
                if (fresh) {
                    text("开始导航，全程" + km(path.getAllLength()) + "，预计" + path.getAllTime() / 60 + "分钟");
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacks(step);
        driving = false;
    }

    private void drive() {
        driven = Math.min(path.getAllLength(), driven + path.getSpeed());
        List<NaviLatLng> points = path.getCoordList();
        // A turn is told once, within 200 m before its corner.
        if (nextTurn < points.size() - 1 && path.lengthTo(nextTurn) - driven <= 200) {
            String turn = turn(points.get(nextTurn - 1), points.get(nextTurn), points.get(nextTurn + 1));
            if (turn != null) {
                text("前方" + Math.max(0, Math.round(path.lengthTo(nextTurn) - driven)) + "米" + turn);
            }
            nextTurn++;
        }
        int remain = (int) Math.round(path.getAllLength() - driven);
        AMapNaviInfo info = new AMapNaviInfo(remain, (int) Math.round(remain / path.getSpeed()));
        for (AMapNaviListener l : copy()) {
            l.onNaviInfoUpdated(info);
        }
        if (remain > 0) {
            handler.postDelayed(step, 1000);
        } else {
            driving = false;
            text("到达目的地，本次导航结束");
            for (AMapNaviListener l : copy()) {
                l.onArriveDestination();
            }
        }
    }

    /** "左转", "右转", or null when the road goes on straight. */
    private static String turn(NaviLatLng a, NaviLatLng b, NaviLatLng c) {
        double cos = Math.cos(Math.toRadians(b.getLatitude()));
        double cross = (b.getLongitude() - a.getLongitude()) * cos * (c.getLatitude() - b.getLatitude())
                - (b.getLatitude() - a.getLatitude()) * (c.getLongitude() - b.getLongitude()) * cos;
        return cross > 1e-12 ? "左转" : cross < -1e-12 ? "右转" : null;
    }

    private static String km(int meters) {
        return Math.round(meters / 100.0) / 10.0 + "公里";
    }

    private void text(String text) {
        for (AMapNaviListener l : copy()) {
            l.onGetNavigationText(TEXT_NAVI, text);
        }
    }

    private List<AMapNaviListener> copy() {
        return new ArrayList<>(listeners);
    }
}
