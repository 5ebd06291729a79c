/*
 * Holds a place's name, district and coordinates, all as strings; any field never set stays null.
 */
package com.ralterel.leting.lemap.entity;

/**
 * A place found by a search or kept in the search history.
 */
public class SearchPoi {
    private String addrname;
    private String district;
    /**
     * Kept in the text form it was given, e.g. "39.9" from a search result.
     */
    private String latitude;
    private String longitude;

    public String getAddrname() {
        return addrname;
    }

    public void setAddrname(String addrname) {
        this.addrname = addrname;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
