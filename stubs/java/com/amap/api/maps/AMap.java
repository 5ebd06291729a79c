/*
 * Stand-in for the AMap map, a renderer that can't be had here: it keeps its settings, its
 * markers and the routes drawn on it, and runs the my-location layer: setMyLocationEnabled(true)
 * activates the LocationSource, whose fixes it keeps as the my-location point.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Object> routesDrawn = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final CameraPosition cameraPosition = new CameraPosition();
    private int mapType;
    private boolean traffic;
    private MyLocationStyle myLocationStyle;
    private float myLocationRotateAngle;
    private int myLocationType;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    OnMapLoadedListener onMapLoadedListener;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /**
     * Map type and the traffic flag are only stored here and nothing is drawn, while AMap's map
     * redraws with them.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The route lines drawn on the map, one entry per drawing. */
    public List<Object> getRoutesDrawn() {
        return routesDrawn;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Locations from the source are only kept in myLocation, and no location dot is drawn as
     * AMap's layer draws one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        myLocation = location;
                    }
                });
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }
}
