/*
 * Stand-in for AMap Navi's route overlay: addToMap draws its route on the map (the map keeps the
 * routes drawn on it, each drawing once more), removeFromMap takes off what it drew.
 */
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private boolean trafficLine;
    private final List<AMapNaviPath> drawn = new ArrayList<>();

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
        this.path = path;
    }

    public void setRouteInfo(AMapNaviPath path) {
        this.path = path;
    }

    public void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
    }

    public void addToMap() {
        if (path != null) {
            drawn.add(path);
            map.getRoutesDrawn().add(path);
        }
    }

    public void removeFromMap() {
        for (AMapNaviPath p : drawn) {
            map.getRoutesDrawn().remove(p);
        }
        drawn.clear();
    }

    public void zoomToSpan() {
    }
}
