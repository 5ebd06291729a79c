/*
 * Passing isPlace true hides the district line, so each history row shows only the place name.
 */
package com.ralterel.leting.lemap.adapter;

import android.content.Context;

import com.ralterel.leting.lemap.entity.SearchPoi;

import java.util.List;

/**
 * Rows of past destinations, by name.
 */
public class HistoryAdapter extends SearchPoiAdapter {

    public HistoryAdapter(List<SearchPoi> list, Context context) {
        super(list, context, true);
    }
}
