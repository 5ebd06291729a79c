/* Stand-in for AMap Navi's guidance update: what is left of the route. */
package com.amap.api.navi.model;

public class AMapNaviInfo {
    private final int remainDistance;
    private final int remainTime;

    public AMapNaviInfo(int remainDistance, int remainTime) {
        this.remainDistance = remainDistance;
        this.remainTime = remainTime;
    }

    /** Metres left. */
    public int getPathRemainDistance() {
        return remainDistance;
    }

    /** Seconds left. */
    public int getPathRemainTime() {
        return remainTime;
    }
}
