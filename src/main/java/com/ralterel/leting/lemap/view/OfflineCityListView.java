/*
 * Attaches the shared offline-map adapter only in onFinishInflate, so refreshData and onDestroy
 * must come after inflation. Expand and collapse events are mirrored into the adapter through
 * setIsOpen. A button tap in a row is resolved through AmapOfflineMapDataProvider's city map at
 * that group and child, and the city found goes to the one registered callback.
 */
package com.ralterel.leting.lemap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.ralterel.leting.lemap.offline.AmapOfflineAdapter;
import com.ralterel.leting.lemap.offline.AmapOfflineMapDataProvider;
import com.ralterel.leting.lemap.offline.OfflineMapAdapterFactory;

/**
 * The offline city list: provinces that open onto their cities; a tap on a city's button goes
 * to the registered callback with that city.
 */
public class OfflineCityListView extends ExpandableListView {
    private AmapOfflineAdapter mAdapter;
    private OnOfflineButtonClickListener mCallback;

    public OfflineCityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // null removes the default expand arrow from the province rows.
        setGroupIndicator(null);
        mAdapter = OfflineMapAdapterFactory.getAdapter(getContext());
        setAdapter(mAdapter);
        mAdapter.registerAmapOfflineAdapterCallback(new AmapOfflineAdapter.AmapOfflineAdapterCallback() {
            @Override
            public void onClick(int groupPosition, int childPosition) {
                // Taps before a callback is registered, or after onDestroy, are dropped.
                if (mCallback != null) {
                    // The adapter's group and child positions index straight into the provider's
                    // city map, so both must keep the same order.
                    mCallback.onButtonClickListener(AmapOfflineMapDataProvider.getInstance().getCityMap()
                            .get(groupPosition).get(childPosition));
                }
            }
        });
        setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                mAdapter.setIsOpen(groupPosition, true);
            }
        });
        setOnGroupCollapseListener(new OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                mAdapter.setIsOpen(groupPosition, false);
            }
        });
    }

    public void registerOfflineCityListCallback(OnOfflineButtonClickListener callback) {
        mCallback = callback;
    }

    public void refreshData() {
        mAdapter.notifyDataSetChanged();
    }

    public void onDestroy() {
        // Unregisters from the adapter so it stops calling into this view, and drops the callback.
        mAdapter.unregisterAmapOfflineAdapterCallback();
        mCallback = null;
    }
}
