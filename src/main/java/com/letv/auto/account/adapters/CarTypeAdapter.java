package com.letv.auto.account.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.letv.auto.account.R;

import java.util.List;

/**
 * Used to populate the ListView of Car brands and types.
 * 
 */
public class CarTypeAdapter extends ArrayAdapter<String> {

    public CarTypeAdapter(Context context, List<String> items) {
        super(context, 0, items);
    }

    /**
     * Positions past the end return an empty string instead of throwing. Negative positions still
     * go to ArrayAdapter, whose list lookup throws.
     */
    @Override
    public String getItem(int position) {
        if (position >= getCount()) {
            return "";
        }
        return super.getItem(position);
    }

    private class ViewHolder {
        public TextView mTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        View resultView = null;
        ViewHolder vh;
        if (convertView != null) {
            resultView = convertView;
            // Reused rows carry the ViewHolder that was set as their tag when inflated.
            vh = (ViewHolder) convertView.getTag();
        } else {
            resultView = LayoutInflater.from(getContext()).inflate(R.layout.carinfo_type_item, parent, false);
            vh = new ViewHolder();
            vh.mTextView = (TextView) resultView.findViewById(R.id.name);
            resultView.setTag(vh);
        }
        // Goes through the overridden getItem, so an out-of-range position shows an empty row.
        String name = getItem(position);
        vh.mTextView.setText(name);
        // Return the completed view to render on screen
        return resultView;
    }
}
