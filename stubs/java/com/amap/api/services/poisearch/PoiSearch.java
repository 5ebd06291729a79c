/*
 * Stand-in for AMap's place search, a server that can't be had here: it filters the stand-in's
 * place list by keyword (name or category), category, and either the city or the distance from
 * the bound's centre, sorts by distance when asked, and reports one page on the main thread.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setLimitDiscount(boolean limit) {
        }

        public void setLimitGroupbuy(boolean limit) {
        }
    }

    /**
     * This stub has only the circle bound, a centre with a radius in metres; AMap's SearchBound
     * also takes rectangle and polygon bounds.
     */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        double distance(String[] place) {
            LatLonPoint p = Places.point(place);
            return Places.distance(center.getLatitude(), center.getLongitude(), p.getLatitude(), p.getLongitude());
        }
    }

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Unlike AMap's search, which asks its server without blocking the caller, this stub filters,
     * sorts and pages the local list on the calling thread, and only the listener callback is
     * posted to the main thread.
     */
    public void searchPOIAsyn() {
        final int rCode = Places.resultCode(context);
        List<String[]> found = new ArrayList<>();
        for (String[] place : Places.all()) {
            if (matches(place, query.query) && matches(place, query.ctgr)
                    && (bound != null ? bound.distance(place) <= bound.radius : Places.inCity(place, query.city))) {
                found.add(place);
            }
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    return Double.compare(bound.distance(a), bound.distance(b));
                }
            });
        }
        final ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.pageNum * query.pageSize; rCode == 0 && i < found.size() && page.size() < query.pageSize; i++) {
            page.add(new PoiItem(found.get(i)[Places.NAME], Places.point(found.get(i))));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(rCode == 0 ? new PoiResult(query, page) : null, rCode);
            }
        });
    }

    /** An empty word matches every place. */
    private static boolean matches(String[] place, String word) {
        return word == null || word.isEmpty() || place[Places.NAME].contains(word) || place[Places.CATEGORY].contains(word);
    }
}
