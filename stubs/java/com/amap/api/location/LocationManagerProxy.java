/*
 * Stand-in for AMap Location 1.x: hands each request on to Android's LocationManager (every
 * enabled provider) and passes each fix on as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> bridges = new HashMap<>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener bridge = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        bridges.put(listener, bridge);
        for (String p : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(p)) {
                manager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, bridge, Looper.getMainLooper());
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener bridge = bridges.remove(listener);
        if (bridge != null) {
            manager.removeUpdates(bridge);
        }
    }

    public void destroy() {
        for (LocationListener bridge : bridges.values()) {
            manager.removeUpdates(bridge);
        }
        bridges.clear();
    }
}
