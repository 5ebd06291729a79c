/*
 * Adapts a list of songs to music_list_item rows, each showing the name, plus " - " and the author
 * when there is one. The row at position current is drawn in a red tone, the rest in white. A null
 * list shows no rows.
 */
package com.ralterel.leting.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.ralterel.cheji.R;
import com.ralterel.leting.net.MediaDetail;

import java.util.List;

/**
 * The songs of the album shown, "name - singer", the one playing highlighted.
 */
public class MusicListAdapter extends BaseAdapter {
    private final List<MediaDetail> list;
    private final Context context;
    /**
     * Fixed at construction; moving the highlight needs a new adapter.
     */
    private final int current;

    public MusicListAdapter(List<MediaDetail> list, Context context, int current) {
        this.list = list;
        this.context = context;
        this.current = current;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public MediaDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; text, typeface and colour are set every time so no old values
        // stay.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.music_item_name);
        MediaDetail song = getItem(position);
        // A null AUTHOR shows the name alone; an empty AUTHOR still adds " - ".
        tv.setText(song.AUTHOR == null ? song.NAME : song.NAME + " - " + song.AUTHOR);
        tv.setTypeface(LeApplication.typeFace);
        tv.setTextColor(position == current ? Color.parseColor("#fe5854") : Color.WHITE);
        return convertView;
    }
}
