/*
 * Binds Contact rows to the phone_contact_item layout. Each row shows the name, or the number when
 * the name is blank, and the number. When the letters flag is on, it also shows the sort-key
 * letter above the first row of each letter group. The letter check assumes the list is already
 * sorted so that each sort key forms one run, which is how ContactManager.getLocalContacts orders
 * it.
 */
package com.ralterel.leting.callphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.ralterel.cheji.R;

import java.util.ArrayList;

/**
 * The contacts tab's rows: name and number, with the sort-key letter above the first row of each
 * letter. The other contact lists extend it without the letters.
 */
public class ContactAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Contact> list;
    private final boolean letters;

    public ContactAdapter(Context context, ArrayList<Contact> list) {
        this(context, list, true);
    }

    /**
     * Package-private so that subclasses such as CallLogAdapter can switch off the letter headers.
     */
    ContactAdapter(Context context, ArrayList<Contact> list, boolean letters) {
        this.context = context;
        this.list = list;
        this.letters = letters;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.phone_contact_item, parent, false);
        }
        Contact contact = list.get(position);
        String key = contact.getSortKey();
        // Example: sort keys A, A, B show the letter at positions 0 and 2. If the list were not
        // sorted by key, the same letter could appear above several rows.
        boolean first = letters && (position == 0 || !key.equals(list.get(position - 1).getSortKey()));
        TextView alpha = (TextView) convertView.findViewById(R.id.phone_item_alpha);
        alpha.setVisibility(first ? View.VISIBLE : View.GONE);
        // The text is set even when the letter is hidden, so a recycled view never keeps a stale
        // letter.
        alpha.setText(key);
        String name = contact.getName();
        ((TextView) convertView.findViewById(R.id.phone_item_name)).setText(
                name == null || name.trim().isEmpty() ? contact.getNumber() : name);
        ((TextView) convertView.findViewById(R.id.phone_item_number)).setText(contact.getNumber());
        return convertView;
    }
}
