/*
 * Backs place lists: getView inflates a row layout only when no recycled view is given, then fills
 * name and district from the SearchPoi at that position. mList is held by reference, so callers
 * either change the list they passed in or swap it with setmList. After either, they must call
 * notifyDataSetChanged themselves.
 */
package com.ralterel.leting.lemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralterel.leting.lemap.entity.SearchPoi;
import com.ralterel.leting.ui.LeApplication;
import com.letv.ralterel.cheji.R;

import java.util.List;

/**
 * Rows of places: name and district for the search tips, the name alone when isPlace is set.
 * The filter lets every item through, since the tips are already what the text asked for and
 * the callers index their own list by row position.
 */
public class SearchPoiAdapter extends BaseAdapter implements Filterable {
    private List<SearchPoi> mList;
    private Context mContext;
    private boolean isPlace;

    public SearchPoiAdapter(List<SearchPoi> list, Context context, boolean isPlace) {
        mList = list;
        mContext = context;
        this.isPlace = isPlace;
    }

    public void setmList(List<SearchPoi> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows; getItem and getView still expect
        // a list to be set.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not follow an item when the list is
        // swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.map_item_search_poi, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_poi_name);
        TextView district = (TextView) convertView.findViewById(R.id.tv_poi_district);
        name.setTypeface(LeApplication.typeFace);
        name.setText(mList.get(position).getAddrname());
        district.setText(mList.get(position).getDistrict());
        // Set on every bind, not only at inflation, so a recycled row always matches this
        // adapter's mode.
        district.setVisibility(isPlace ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Reports the current count and never touches mList, so whatever constraint is
                // typed, every item stays.
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers this on the UI thread, where refreshing the rows is allowed.
                notifyDataSetChanged();
            }
        };
    }
}
