/* Stand-in for AMap's offline map of a province: its cities, size and download state. */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
    private String provinceName;
    String provinceCode;
    final ArrayList<OfflineMapCity> cityList = new ArrayList<>();

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }

    /** Bytes: the sum of its cities. */
    public long getSize() {
        long size = 0;
        for (OfflineMapCity city : cityList) {
            size += city.getSize();
        }
        return size;
    }

    public int getState() {
        return 0;
    }

    public int getcompleteCode() {
        return 0;
    }

    public String getUrl() {
        return null;
    }

    public String getProvinceCode() {
        return provinceCode;
    }
}
