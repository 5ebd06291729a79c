/*
 * An ArrayAdapter that shows each CarInfoItem as a row with a title chosen by the item's type and
 * its value, reusing rows through a ViewHolder in the view tag. Car type values get a text size
 * and line count based on their length, and every row gets the same hint, which shows when the
 * value is empty.
 */
package com.letv.auto.account.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.letv.auto.account.R;
import com.letv.auto.account.model.CarInfoItem;

import java.util.List;

public class CarInfoAdapter extends ArrayAdapter<CarInfoItem> {
    /**
     * Value length in chars above which a car type switches to the medium style on two lines.
     */
    private static final int MAX_LEN_SINGLE_LINE = 15;

    public CarInfoAdapter(Context context, List<CarInfoItem> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0, items);
    }

    private class ViewHolder {
        TextView mTypeView;
        TextView mValueView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        CarInfoItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        View resultView = null;
        ViewHolder vh;
        if (convertView != null) {
            resultView = convertView;
            vh = (ViewHolder) resultView.getTag();
        } else {
            resultView = LayoutInflater.from(getContext()).inflate(R.layout.carinfo_item, parent, false);
            vh = new ViewHolder();
            vh.mTypeView = (TextView) resultView.findViewById(R.id.carinfo_type);
            vh.mValueView = (TextView) resultView.findViewById(R.id.carinfo_value);
            resultView.setTag(vh);
        }
        switch (item.mItemType) {
        case TYPE_CAR_TYPE:
            vh.mTypeView.setText(R.string.title_car_type);
            vh.mValueView.setText(item.mItemValue);
            // Styling is applied only for a non-empty value; otherwise the view keeps the
            // appearance and line count it already has.
            if (!TextUtils.isEmpty(item.mItemValue)) {
                // Example: a 16-char value exceeds 15 and gets medium text on 2 lines, while a
                // 15-char value stays large on 1 line. Ellipsizing at the end cuts whatever still
                // does not fit.
                if (item.mItemValue.toCharArray().length > MAX_LEN_SINGLE_LINE) {
                    vh.mValueView.setTextAppearance(getContext(), R.style.TextAppearance_Letv_Medium);
                    vh.mValueView.setLines(2);
                } else {
                    vh.mValueView.setTextAppearance(getContext(), R.style.TextAppearance_Letv_Large);
                    vh.mValueView.setLines(1);
                }
                vh.mValueView.setEllipsize(TextUtils.TruncateAt.END);
            }
            break;
        case TYPE_CAR_NUMBER:
            vh.mTypeView.setText(R.string.title_car_number);
            vh.mValueView.setText(item.mItemValue);
            break;
        case TYPE_CAR_ENGINE:
            vh.mTypeView.setText(R.string.title_car_engine);
            vh.mValueView.setText(item.mItemValue);
            break;
        case TYPE_CAR_FRAME:
            vh.mTypeView.setText(R.string.title_car_frame);
            vh.mValueView.setText(item.mItemValue);
            break;
        default:
            break;
        }
        // Set for every type because the hint appears only while the value text is empty.
        vh.mValueView.setHint(R.string.hint_car_info);
        // Return the completed view to render on screen
        return resultView;
    }
}
