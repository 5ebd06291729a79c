/*
 * Contract for POI searches by keyword, around the user or around a POI id, plus showing results
 * and stopping a search.
 */
package com.letv.interfaces;

import android.app.Activity;

public interface IVoicePoiMapService {

    public void searchPoi(String keyWord, String destination);

    public void searchPoiAroundMe(String keyWord);

    public void searchPoiAroundPoi(String keyWord, String destination, String poiId);

    public void startShowPoi(Activity activity);

    public void stopSearch();
}
