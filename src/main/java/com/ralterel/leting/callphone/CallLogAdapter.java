package com.ralterel.leting.callphone;

import android.content.Context;

import java.util.ArrayList;

/**
 * The recent-calls tab's rows, newest first.
 */
public class CallLogAdapter extends ContactAdapter {

    public CallLogAdapter(Context context, ArrayList<Contact> list) {
        super(context, list, false);
    }
}
