/*
 * Stand-in for AMap Location's fix: an Android Location, with the city, district and address of
 * the nearest place in the stand-in's place list (none when no place lies within 50 km).
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.Places;

public class AMapLocation extends Location {
    private final String[] place;

    public AMapLocation(Location location) {
        super(location);
        place = Places.nearest(location.getLatitude(), location.getLongitude());
    }

    public AMapLocException getAMapException() {
        return new AMapLocException(0);
    }

    public String getProvince() {
        return getCity();
    }

    public String getCity() {
        return place == null ? null : place[Places.CITY];
    }

    public String getDistrict() {
        return place == null ? null : place[Places.DISTRICT];
    }

    public String getAdCode() {
        return null;
    }

    public String getAddress() {
        return place == null ? "" : place[Places.DISTRICT] + place[Places.ADDRESS] + "附近";
    }
}
