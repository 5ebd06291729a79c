/*
 * Backs a list of the loaded offline maps with one checkbox row per entry, reading the same list
 * object that the provider's getLoadedCityList returns. A row is checked when its city name is in
 * the selection list, so selection goes by name and entries sharing a name are checked together.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.ralterel.leting.lemap.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.ralterel.leting.ui.LeApplication;
import com.letv.ralterel.cheji.R;

import java.util.ArrayList;
import java.util.List;

public class AmapOfflineRemoveAdapter extends BaseAdapter {

    public static class ViewHolder {
        TextView city_name_text;
        CheckBox select_cb;
        View line;
    }

    private LayoutInflater mInflater;

    private List<OfflineMapCity> mOfflineMapCityList;

    private Context mContext;

    /**
     * Starts empty and may be replaced through setSelectCityList; getView treats null as nothing
     * selected.
     */
    private List<String> mSelectCityList;

    private AmapOfflineMapDataProvider mDataProvider;

    public AmapOfflineRemoveAdapter(Context context) {

        mContext = context;
        init();
    }

    private void init() {
        mDataProvider = AmapOfflineMapDataProvider.getInstance();
        mOfflineMapCityList = mDataProvider.getLoadedCityList();
        mSelectCityList = new ArrayList<String>();
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the caller's list itself, so later changes to it show on the next redraw.
     */
    public void setSelectCityList(List<String> mSelectCityList) {
        this.mSelectCityList = mSelectCityList;
    }

    public List<String> getSelectCityList() {
        return mSelectCityList;
    }

    @Override
    public int getCount() {
        return mOfflineMapCityList != null ? mOfflineMapCityList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mOfflineMapCityList != null ? mOfflineMapCityList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row and not the city when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder = null;

        // A recycled row already holds its ViewHolder, so the findViewById lookups run only for
        // newly inflated rows.
        if (rowView != null) {
            viewHolder = (ViewHolder) rowView.getTag();

        } else {
            rowView = mInflater.inflate(R.layout.map_offline_map_remove_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.city_name_text = (TextView) rowView
                    .findViewById(R.id.city_name_text);
            viewHolder.city_name_text.setTypeface(LeApplication.typeFace);
            viewHolder.select_cb = (CheckBox) rowView.findViewById(R.id.select_cb);
            viewHolder.line = rowView.findViewById(R.id.line);
            rowView.setTag(viewHolder);

        }
        OfflineMapCity loadedCity = null;
        if (mOfflineMapCityList != null) {
            loadedCity = mOfflineMapCityList.get(position);
        }

        if (loadedCity != null) {
            viewHolder.city_name_text.setText(loadedCity.getCity());
            // The checkbox is set in both branches because a recycled row keeps the state of the
            // row it showed before.
            if (mSelectCityList != null && mSelectCityList.contains(loadedCity.getCity())) {
                viewHolder.select_cb.setChecked(true);
            } else {
                viewHolder.select_cb.setChecked(false);
            }
        }

        //该页面listview最后一个item不显示分割线
        if (position == mOfflineMapCityList.size() - 1) {
            // INVISIBLE hides the divider but keeps its space, so the last row has the same height
            // as the others.
            viewHolder.line.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        return rowView;
    }


}
