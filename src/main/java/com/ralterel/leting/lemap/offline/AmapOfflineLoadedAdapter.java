/*
 * Backs a flat list of the cities in the data provider's loaded city list, binding each to the
 * same child row layout the province list uses. Each row shows the city name, its size in
 * megabytes and status widgets chosen from the city's state code, with the same codes, colours and
 * icons as the expandable adapter. Unlike that adapter, it matches the provider's loading city
 * name exactly and applies no group-level override. It also attaches no click listener to the
 * download icon.
 */
package com.ralterel.leting.lemap.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.ralterel.leting.ui.LeApplication;
import com.letv.ralterel.cheji.R;
import com.letv.util.LetvLog;

import java.util.List;

public class AmapOfflineLoadedAdapter extends BaseAdapter {
    private static final String TAG = "LetvAuto.Map.AmapOfflineLoadedAdapter";

    /**
     * When true, every getView call logs the city name and state through LetvLog.
     */
    private static final boolean DEBUG = true;

    private AmapOfflineMapDataProvider mDataProvider = AmapOfflineMapDataProvider
            .getInstance();

    private LayoutInflater mInflater;

    /**
     * Taken from the provider at construction; count and items come from this list, so changes to
     * it need notifyDataSetChanged before the list redraws.
     */
    private List<OfflineMapCity> mLoadedCityList;

    private Context mAppContext;

    /**
     * Any Context works here, since the inflater comes from the system service rather than from an
     * Activity cast.
     */
    public AmapOfflineLoadedAdapter(Context context) {
        mLoadedCityList = mDataProvider.getLoadedCityList();

        mAppContext = LeApplication.getInstance().getApplicationContext();

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mLoadedCityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the OfflineMapCity object itself, not just its name.
        return mLoadedCityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (DEBUG)
            LetvLog.d(TAG,
                    "CityName = " + mLoadedCityList.get(position).getCity() + " state = "
                            + mLoadedCityList.get(position).getState());
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.map_offline_map_child,
                    parent, false);
        }
        ViewHolder holder = new ViewHolder(convertView);
        holder.cityName.setText(mLoadedCityList.get(position).getCity());
        // Same truncating conversion as the expandable adapter: 104,857,600 bytes shows 100MB and
        // 1,048,575 shows 0MB.
        holder.citySize.setText((int) mLoadedCityList.get(position).getSize()
                / (1024 * 1024) + "MB");
        // In state 0, a row shows live progress only when the provider's loading name equals this
        // city's name exactly; otherwise it shows the download icon.
        if (mLoadedCityList.get(position).getState() == 0) {
            if (mDataProvider.mLoadingCityName != null
                    && mDataProvider.mLoadingCityName.equals(mLoadedCityList
                            .get(position).getCity())) {
                holder.cityDown.setVisibility(View.GONE);
                holder.cityProgress.setVisibility(View.VISIBLE);
                holder.btn_download.setVisibility(View.VISIBLE);
                holder.cityProgress.setTextColor(mAppContext.getResources()
                        .getColor(com.letv.auto.res.R.color.map_offline_title_select));
                holder.cityProgress.setText(mLoadedCityList.get(position)
                        .getcompleteCode() + "%");
                holder.btn_download
                        .setImageResource(R.drawable.map_offline_btn_pause_selector);
            } else {
                holder.cityDown.setVisibility(View.GONE);
                holder.cityProgress.setVisibility(View.GONE);
                holder.btn_download.setVisibility(View.VISIBLE);
                holder.btn_download
                        .setImageResource(R.drawable.map_offline_btn_download_selector);
            }
        } else if (mLoadedCityList.get(position).getState() == 4) {
            holder.cityDown.setVisibility(View.VISIBLE);
            holder.cityProgress.setVisibility(View.GONE);
            holder.btn_download.setVisibility(View.GONE);
            holder.cityDown.setText(R.string.map_loaded);
        } else if (mLoadedCityList.get(position).getState() == -2) {
            holder.cityDown.setVisibility(View.GONE);
            holder.cityProgress.setVisibility(View.VISIBLE);
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.cityProgress.setTextColor(mAppContext.getResources()
                    .getColor(com.letv.auto.res.R.color.map_offline_title_select));
            holder.cityProgress.setText(mLoadedCityList.get(position)
                    .getcompleteCode() + "%");
            holder.btn_download
                    .setImageResource(R.drawable.map_offline_btn_pause_selector);
        } else if (mLoadedCityList.get(position).getState() == 1) {
            holder.cityDown.setVisibility(View.VISIBLE);
            holder.cityProgress.setVisibility(View.GONE);
            holder.btn_download.setVisibility(View.GONE);
            holder.cityDown.setText(R.string.map_unziping);
        } else if (mLoadedCityList.get(position).getState() == 3) {
            // State 3 uses the red colour and play icon, where -2 uses the select colour and pause
            // icon.
            holder.cityDown.setVisibility(View.GONE);
            holder.cityProgress.setVisibility(View.VISIBLE);
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.cityProgress.setTextColor(mAppContext.getResources()
                    .getColor(com.letv.auto.res.R.color.red_highlight));
            holder.cityProgress.setText(mLoadedCityList.get(position)
                    .getcompleteCode() + "%");
            holder.btn_download
                    .setImageResource(R.drawable.map_offline_btn_play_selector);
        } else if (mLoadedCityList.get(position).getState() == -3) {
            // Waiting rows put the map_waiting string before the percentage.
            holder.cityDown.setVisibility(View.GONE);
            holder.cityProgress.setVisibility(View.VISIBLE);
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.cityProgress.setTextColor(mAppContext.getResources()
                    .getColor(com.letv.auto.res.R.color.map_offline_title_select));
            holder.cityProgress.setText(mAppContext.getResources().getString(
                    R.string.map_waiting)
                    + mLoadedCityList.get(position).getcompleteCode() + "%");
            holder.btn_download
                    .setImageResource(R.drawable.map_offline_btn_pause_selector);
        } else if (mLoadedCityList.get(position).getState() == -1) {
            // State -1 shows the warning text in red with the failed icon instead of a percentage.
            holder.cityDown.setVisibility(View.GONE);
            holder.cityProgress.setVisibility(View.VISIBLE);
            holder.btn_download.setVisibility(View.VISIBLE);
            holder.cityProgress.setTextColor(mAppContext.getResources()
                    .getColor(com.letv.auto.res.R.color.red_highlight));
            holder.cityProgress.setText(R.string.map_warn);
            holder.btn_download
                    .setImageResource(R.mipmap.map_btn_failed);
        }

        // State codes outside the listed ones leave the recycled row's widgets as they were.
        return convertView;
    }

    /**
     * Built anew on every getView, so the view lookups and typeface setup repeat for each bind.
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
}
