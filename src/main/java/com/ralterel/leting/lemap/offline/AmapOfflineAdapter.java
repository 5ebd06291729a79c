/*
 * Backs an expandable list of provinces and their cities for offline map downloads, reading the
 * province list and a city map from the AmapOfflineMapDataProvider singleton. Each group row shows
 * a province name and an open or close icon driven by flags the caller sets through setIsOpen, not
 * by the list's own expanded state. Each child row shows a city's name, its size in megabytes and
 * a download status. That status comes from the city's state code, the provider's loading city
 * name and, for groups after the first two, the progress of the group's first city. Taps on a
 * row's download icon go to whatever callback is registered.
 */
package com.ralterel.leting.lemap.offline;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.ralterel.leting.ui.LeApplication;
import com.letv.ralterel.cheji.R;

import java.util.List;
import java.util.Map;

public class AmapOfflineAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "LetvAuto.Map.AmapOfflineAdapter";

    private static final boolean DEBUG = false;

    /**
     * Provider shared with the other adapter; getLoadedCityList and mLoadingCityName are read
     * afresh on each child bind, while the province list and city map are taken only once, in the
     * constructor.
     */
    private AmapOfflineMapDataProvider mDataProvider = AmapOfflineMapDataProvider
            .getInstance();

    private LayoutInflater mInflater;

    private List<OfflineMapProvince> mProvinceList;
    /**
     * Looked up with the boxed group position, so its keys must be Integer indices that line up
     * with mProvinceList; a key of any other type would never match.
     */
    private Map<Object, List<OfflineMapCity>> mCityMap;

    /**
     * One expansion flag per province, sized once from the province count at construction; it only
     * changes through setIsOpen.
     */
    private boolean isOpen[];
    private int completeCode;

    private Context mAppContext;

    /**
     * The context must be an Activity, since its layout inflater is obtained by cast; resources,
     * by contrast, come from the application context.
     */
    public AmapOfflineAdapter(Context context) {
        mProvinceList = mDataProvider.getProvinceList();
        mCityMap = mDataProvider.getCityMap();

        isOpen = new boolean[mProvinceList.size()];
        mAppContext = LeApplication.getInstance().getApplicationContext();

        mInflater = ((Activity) context).getLayoutInflater();
    }

    /**
     * Callers must set this when a group expands or collapses, because getGroupView picks its icon
     * from this flag rather than from isExpanded.
     */
    public void setIsOpen(int groupPosition, boolean isopen) {
        isOpen[groupPosition] = isopen;
    }

    public void updateProgress(int code) {
        completeCode = code;
    }

    @Override
    public int getGroupCount() {
        return mProvinceList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mProvinceList.get(groupPosition).getProvinceName();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Number of cities mapped to this group's boxed position.
        return mCityMap.get(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the city name string rather than the OfflineMapCity object.
        return mCityMap.get(groupPosition).get(childPosition).getCity();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are child positions, so they restart from zero in each group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // A new group row is inflated only when no recycled one is offered.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.map_offline_map_group,
                    parent, false);
        }

        TextView group_text = (TextView) convertView
                .findViewById(R.id.group_text);
        ImageView group_image = (ImageView) convertView
                .findViewById(R.id.group_image);

        group_text.setText(mProvinceList.get(groupPosition).getProvinceName());
        group_text.setTypeface(LeApplication.typeFace);
        if (isOpen[groupPosition]) {
            group_image.setImageDrawable(mAppContext.getResources()
                    .getDrawable(R.mipmap.map_btn_close));
        } else {
            group_image.setImageDrawable(mAppContext.getResources()
                    .getDrawable(R.mipmap.map_btn_open));
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.map_offline_map_child,
                    parent, false);
        }
        // A new holder looks up the row's views on every bind, and its constructor also applies
        // the application typeface.
        ViewHolder holder = new ViewHolder(convertView);
        holder.cityName.setText(mCityMap.get(groupPosition).get(childPosition)
                .getCity());
        // The cast applies to getSize() before the integer division, so the megabyte count is
        // truncated: 52,428,800 bytes gives 50MB and 1,572,864 gives 1MB.
        holder.citySize.setText((int) mCityMap.get(groupPosition).get(childPosition)
                .getSize()
                / (1024 * 1024) + "MB");

        // Positions are captured per bind, so a recycled row reports the city it currently shows;
        // the click goes to whichever callback is registered when it fires.
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAmapOfflineAdapterCallback.onClick(groupPosition, childPosition);
            }
        });

        // Picks the status widgets by state code; each branch sets the visibility of all three
        // views because rows are recycled, and a state outside the listed codes leaves whatever
        // the recycled row last showed.
        if (mCityMap.get(groupPosition).get(childPosition).getState() == 0) {
            // For groups past the first two, cities after the first defer to the group's first
            // city when that city is in the loaded list: progress 0 to 99 hides every status view,
            // and exactly 100 shows the loaded text.
            if (groupPosition > 1 && childPosition > 0) {
                if (mDataProvider.getLoadedCityList().contains(
                        mCityMap.get(groupPosition).get(0))) {
                    if (mCityMap.get(groupPosition).get(0).getcompleteCode() >= 0
                            && mCityMap.get(groupPosition).get(0)
                                    .getcompleteCode() < 100) {
                        holder.cityDown.setVisibility(View.GONE);
                        holder.cityProgress.setVisibility(View.GONE);
                        holder.btn_download.setVisibility(View.GONE);
                    } else if (mCityMap.get(groupPosition).get(0)
                            .getcompleteCode() == 100) {
                        holder.cityDown.setVisibility(View.VISIBLE);
                        holder.cityProgress.setVisibility(View.GONE);
                        holder.btn_download.setVisibility(View.GONE);
                        holder.cityDown.setText(R.string.map_loaded);
                    }
                } else {
                    // Matching is by suffix, so any loading name that ends with this city's name
                    // counts; the matched row shows its percentage in the select colour with a
                    // pause icon.
                    if (mDataProvider.mLoadingCityName != null
                            && mDataProvider.mLoadingCityName
                                    .endsWith(mCityMap.get(groupPosition)
                                            .get(childPosition).getCity())) {
                        holder.cityDown.setVisibility(View.GONE);
                        holder.cityProgress.setVisibility(View.VISIBLE);
                        holder.btn_download.setVisibility(View.VISIBLE);
                        holder.cityProgress
                                .setTextColor(mAppContext
                                        .getResources()
                                        .getColor(
                                                com.letv.auto.res.R.color.map_offline_title_select));
                        holder.cityProgress.setText(mCityMap.get(groupPosition)
                                .get(childPosition).getcompleteCode() + "%");
                        holder.btn_download
                                .setImageResource(R.drawable.map_offline_btn_pause_selector);
                    } else {
                        holder.cityDown.setVisibility(View.GONE);
                        holder.cityProgress.setVisibility(View.GONE);
                        holder.btn_download.setVisibility(View.VISIBLE);
                        holder.btn_download
                                .setImageResource(R.drawable.map_offline_btn_download_selector);
                    }
                }
            } else {
                // In the first two groups, and for the first city of every group, state 0 shows
                // only the download icon.
                holder.cityDown.setVisibility(View.GONE);
                holder.cityProgress.setVisibility(View.GONE);
                holder.btn_download.setVisibility(View.VISIBLE);
                holder.btn_download
                        .setImageResource(R.drawable.map_offline_btn_download_selector);
            }
        } else if (mCityMap.get(groupPosition).get(childPosition).getState() == 4) {
            holder.cityDown.setVisibility(View.VISIBLE);
            holder.cityProgress.setVisibility(View.GONE);
            holder.btn_download.setVisibility(View.GONE);
            holder.cityDown.setText(R.string.map_loaded);
        } else if (mCityMap.get(groupPosition).get(childPosition).getState() == -2) {
            holder.cityDown.setVisibility(View.GONE);
            holder.cityProgress.setVisibility(View.VISIBLE);
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.cityProgress.setTextColor(mAppContext.getResources()
                    .getColor(com.letv.auto.res.R.color.map_offline_title_select));
            holder.cityProgress.setText(mCityMap.get(groupPosition)
                    .get(childPosition).getcompleteCode() + "%");
            holder.btn_download
                    .setImageResource(R.drawable.map_offline_btn_pause_selector);
        } else if (mCityMap.get(groupPosition).get(childPosition).getState() == 1) {
            // State 1 shows the unzipping text and hides both the percentage and the button.
            holder.cityDown.setVisibility(View.VISIBLE);
            holder.cityProgress.setVisibility(View.GONE);
            holder.btn_download.setVisibility(View.GONE);
            holder.cityDown.setText(R.string.map_unziping);
        } else if (mCityMap.get(groupPosition).get(childPosition).getState() == 3) {
            // State 3 differs from -2 only in the red progress colour and the play icon.
            holder.cityDown.setVisibility(View.GONE);
            holder.cityProgress.setVisibility(View.VISIBLE);
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.cityProgress.setTextColor(mAppContext.getResources()
                    .getColor(com.letv.auto.res.R.color.red_highlight));
            holder.cityProgress.setText(mCityMap.get(groupPosition)
                    .get(childPosition).getcompleteCode() + "%");
            holder.btn_download
                    .setImageResource(R.drawable.map_offline_btn_play_selector);
        } else if (mCityMap.get(groupPosition).get(childPosition).getState() == -3) {
            // State -3 puts the waiting string before the percentage, so 35 progress shows that
            // text followed by 35%.
            holder.cityDown.setVisibility(View.GONE);
            holder.cityProgress.setVisibility(View.VISIBLE);
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.cityProgress.setTextColor(mAppContext.getResources()
                    .getColor(com.letv.auto.res.R.color.map_offline_title_select));
            holder.cityProgress.setText(mAppContext.getResources().getString(
                    R.string.map_waiting)
                    + mCityMap.get(groupPosition).get(childPosition)
                            .getcompleteCode() + "%");
            holder.btn_download
                    .setImageResource(R.drawable.map_offline_btn_pause_selector);
        } else if (mCityMap.get(groupPosition).get(childPosition).getState() == -1) {
            // State -1 shows the warning string in red with the failed icon instead of a
            // percentage.
            holder.cityDown.setVisibility(View.GONE);
            holder.cityProgress.setVisibility(View.VISIBLE);
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.cityProgress.setTextColor(mAppContext.getResources()
                    .getColor(com.letv.auto.res.R.color.red_highlight));
            holder.cityProgress.setText(R.string.map_warn);
            holder.btn_download
                    .setImageResource(R.mipmap.map_btn_failed);
        }

        // Once the group's first entry is in the loaded list, the other cities follow its status
        if (groupPosition > 1 && childPosition > 0) {
            // Because this runs after the state branches, a loaded first city overrides whatever
            // any state set; if that city's progress lies outside 0 to 100, the state's layout
            // stays.
            if (mDataProvider.getLoadedCityList().contains(
                    mCityMap.get(groupPosition).get(0))) {
                if (mCityMap.get(groupPosition).get(0).getcompleteCode() >= 0
                        && mCityMap.get(groupPosition).get(0).getcompleteCode() < 100) {
                    holder.cityDown.setVisibility(View.GONE);
                    holder.cityProgress.setVisibility(View.GONE);
                    holder.btn_download.setVisibility(View.GONE);
                } else if (mCityMap.get(groupPosition).get(0).getcompleteCode() == 100) {
                    holder.cityDown.setVisibility(View.VISIBLE);
                    holder.cityProgress.setVisibility(View.GONE);
                    holder.btn_download.setVisibility(View.GONE);
                    holder.cityDown.setText(R.string.map_loaded);
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the five views of a child row; it is not stored on the view, so each bind repeats the
     * lookups.
     */
    class ViewHolder {
        TextView cityName;
        TextView citySize;
        TextView cityDown;
        TextView cityProgress;
        ImageView btn_download;

        public ViewHolder(View convertView) {
            cityName = (TextView) convertView.findViewById(R.id.city_name);
            citySize = (TextView) convertView.findViewById(R.id.city_size);
            cityDown = (TextView) convertView.findViewById(R.id.city_down);
            cityProgress = (TextView) convertView
                    .findViewById(R.id.tv_map_progress);
            btn_download = (ImageView) convertView
                    .findViewById(R.id.city_down_icon);

            cityName.setTypeface(LeApplication.typeFace);
            citySize.setTypeface(LeApplication.typeFace);
            cityDown.setTypeface(LeApplication.typeFace);
            cityProgress.setTypeface(LeApplication.typeFace);
        }
    }

    /**
     * Null until registered and again after unregistering; each child's download icon calls
     * onClick on it.
     */
    private AmapOfflineAdapterCallback mAmapOfflineAdapterCallback;

    /**
     * Receives the group and child positions of the row whose download icon was tapped.
     */
    public interface AmapOfflineAdapterCallback {
        public void onClick(int groupPosition, int childPosition);
    }

    public void registerAmapOfflineAdapterCallback(
            AmapOfflineAdapterCallback amapOfflineAdapterCallback) {
        this.mAmapOfflineAdapterCallback = amapOfflineAdapterCallback;
    }

    public void unregisterAmapOfflineAdapterCallback() {
        this.mAmapOfflineAdapterCallback = null;
    }

}
