package com.ralterel.leting.callphone;

import android.content.Context;

import java.util.ArrayList;

/**
 * The contacts whose number holds the digits typed on the dial pad.
 */
public class SearchAdapter extends ContactAdapter {

    public SearchAdapter(Context context, ArrayList<Contact> list) {
        super(context, list, false);
    }
}
