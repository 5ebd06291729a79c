/*
 * An ArrayAdapter that shows each CarInfo as a row with its car type text and a remove button,
 * reusing rows through a ViewHolder kept in the view tag. The row whose car is the same object as
 * CarInfo.getCurrentCar() is tinted blue and the others black. Tapping a row's remove button
 * passes that row's CarInfo to the registered OnRemoveCarListener, if there is one.
 */
package com.letv.auto.account.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.auto.account.R;
import com.letv.auto.account.model.CarInfo;

import java.util.List;

public class AccountCarAdapter extends ArrayAdapter<CarInfo> {

    public interface OnRemoveCarListener {
        void onRemoveCar(CarInfo car);
    }

    private OnRemoveCarListener mListener = null;

    public AccountCarAdapter(Context context, List<CarInfo> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0, items);
    }

    public void setOnRemoveCarListener(OnRemoveCarListener listener) {
        mListener = listener;
    }

    private class ViewHolder {
        public ImageView mImageView;
        public TextView mTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        View resultView = null;
        ViewHolder vh;
        if (convertView != null) {
            resultView = convertView;
            vh = (ViewHolder) convertView.getTag();
        } else {
            resultView = LayoutInflater.from(getContext()).inflate(R.layout.carinfo_list_item, parent, false);
            vh = new ViewHolder();
            vh.mTextView = (TextView) resultView.findViewById(R.id.name);
            vh.mImageView = (ImageView) resultView.findViewById(R.id.btn_remove);
            resultView.setTag(vh);
        }
        final CarInfo item = getItem(position);
        vh.mTextView.setText(item.getCarType().getTypeText());

        // Compares by reference, so only the exact instance from getCurrentCar is highlighted.
        // Both colors are set on every bind because a reused row keeps its earlier color.
        if (item == CarInfo.getCurrentCar()) {
            vh.mTextView.setTextColor(getContext().getResources().getColor(R.color.blue));
        } else {
            vh.mTextView.setTextColor(getContext().getResources().getColor(R.color.black));
        }

        // A new listener is attached on every bind so a reused row removes the item it shows now.
        vh.mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRemoveCar(item);
                }
            }
        });
        // Return the completed view to render on screen
        return resultView;
    }
}
