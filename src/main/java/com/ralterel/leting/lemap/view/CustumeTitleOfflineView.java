/*
 * Builds its tabs in code, one TextView per title, each taking an equal share of the width, and
 * colours the selected tab. A tap first recolours the tabs and then tells the single registered
 * listener which index was chosen. Calling setSelectPosition directly only recolours and does not
 * notify.
 */
package com.ralterel.leting.lemap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralterel.leting.ui.LeApplication;
import com.letv.ralterel.cheji.R;

/**
 * The two title tabs of the offline maps: 0 the city list, 1 the downloaded maps.
 */
public class CustumeTitleOfflineView extends LinearLayout {
    private TextView[] mTitles;
    private OnTitleChangeListener mOnTitleChangeListener;

    public interface OnTitleChangeListener {
        void change(int position);
    }

    public CustumeTitleOfflineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] texts = {R.string.map_offline_city_list, R.string.map_offline_loaded_list};
        mTitles = new TextView[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // A final copy of i, so each click handler keeps its own tab index.
            final int position = i;
            mTitles[i] = new TextView(context);
            mTitles[i].setText(texts[i]);
            mTitles[i].setGravity(Gravity.CENTER);
            mTitles[i].setTypeface(LeApplication.typeFace);
            mTitles[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectPosition(position);
                    if (mOnTitleChangeListener != null) {
                        mOnTitleChangeListener.change(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(mTitles[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The first tab starts selected, before any listener can be registered, so no callback is
        // sent for it.
        setSelectPosition(0);
    }

    public void setSelectPosition(int position) {
        for (int i = 0; i < mTitles.length; i++) {
            // A position outside the tab range leaves every tab in the unselected colour.
            mTitles[i].setTextColor(getResources().getColor(i == position
                    ? com.letv.auto.res.R.color.map_offline_title_select : R.color.tran_white));
        }
    }

    public void registerTitleChangeListener(OnTitleChangeListener listener) {
        // Only one listener is kept; a new one replaces the old, and null stops notifications.
        mOnTitleChangeListener = listener;
    }
}
