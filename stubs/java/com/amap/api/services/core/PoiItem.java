/* Stand-in for AMap services' place. */
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final LatLonPoint point;

    /**
     * AMap's also takes id and snippet.
     */
    public PoiItem(String title, LatLonPoint point) {
        this.title = title;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
