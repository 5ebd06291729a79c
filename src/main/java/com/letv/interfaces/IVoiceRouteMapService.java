/*
 * Contract for keyword route searches and POI route searches from a start coordinate, with
 * cancelling, showing POIs in an Activity and launching navigation.
 */
package com.letv.interfaces;

import android.app.Activity;

public interface IVoiceRouteMapService {

    public void searchRoute(String keyWord, String destination);

    public void searchPoiRoute(String keyWord, String onePoiType, String destPoiId, double startX,
                               double startY);

    public void stopSearchRoute();

    public void startShowPoi(Activity activity);

    /**
     * 执行导航，一般在callback的onSearchRouteSuccess方法之后调用
     */
    public void startNavi(Activity activity);
}
