/* Stand-in for AMap's camera: the map is never turned, so the bearing stays 0. */
package com.amap.api.maps.model;

public class CameraPosition {
    public float bearing;
}
