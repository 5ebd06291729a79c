package com.ralterel.leting.callphone;

import android.content.Context;

import java.util.ArrayList;

/**
 * The contacts that match a spoken name, for the user to pick one.
 */
public class SameSearchAdapter extends ContactAdapter {

    public SameSearchAdapter(Context context, ArrayList<Contact> list) {
        super(context, list, false);
    }
}
