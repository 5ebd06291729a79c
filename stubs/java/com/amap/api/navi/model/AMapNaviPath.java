/*
 * Stand-in for AMap Navi's route: a polyline from the start to the end, whose length is measured
 * on the earth and whose time follows from the strategy's set speed. The fastest route goes
 * along the start's latitude first, the save-money route along its longitude first, the shortest
 * route goes straight (at town speed).
 */
package com.amap.api.navi.model;

import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> points = new ArrayList<>();
    private final int length;
    /** Metres per second. */
    private final double speed;

    public AMapNaviPath(NaviLatLng from, NaviLatLng to, int strategy) {
        points.add(from);
        if (strategy == AMapNavi.DrivingFastestTime) {
            points.add(new NaviLatLng(from.getLatitude(), to.getLongitude()));
            speed = 60 / 3.6;
        } else if (strategy == AMapNavi.DrivingShortDistance) {
            speed = 30 / 3.6;
        } else {
            points.add(new NaviLatLng(to.getLatitude(), from.getLongitude()));
            speed = 45 / 3.6;
        }
        points.add(to);
        length = (int) Math.round(lengthTo(points.size() - 1));
    }

    /** Metres along the path from the start to point i. */
    public double lengthTo(int i) {
        double sum = 0;
        for (int k = 1; k <= i; k++) {
            sum += Places.distance(points.get(k - 1).getLatitude(), points.get(k - 1).getLongitude(),
                    points.get(k).getLatitude(), points.get(k).getLongitude());
        }
        return sum;
    }

    public List<NaviLatLng> getCoordList() {
        return points;
    }

    public double getSpeed() {
        return speed;
    }

    /** Metres. */
    public int getAllLength() {
        return length;
    }

    /** Seconds. */
    public int getAllTime() {
        return (int) Math.round(length / speed);
    }
}
