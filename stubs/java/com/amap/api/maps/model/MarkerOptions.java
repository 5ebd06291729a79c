/* Stand-in for AMap's marker options: the settings are only kept. */
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
    /**
     * These start at 0, 0 here, whereas AMap's default anchor is the bottom centre (0.5, 1).
     */
    private float anchorU, anchorV;
    private ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    private int period;

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        icons.add(icon);
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }
}
