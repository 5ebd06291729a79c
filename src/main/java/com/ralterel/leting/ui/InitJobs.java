/*
 * Runs KeyEventManager.init on a background thread with the single Context passed to execute; it
 * returns nothing and does no work afterward.
 */
package com.ralterel.leting.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.letv.auto.keypad.service.KeyEventManager;

public class InitJobs extends AsyncTask<Context, Void, Void> {
    private static final String TAG = "InitJobs";
    private Context mContext;

    @Override
    protected Void doInBackground(Context... params) {
        mContext = params[0];
        init();
        return null;
    }

    private void init() {
        startKeyEventService();
    }

    private void startKeyEventService() {
        KeyEventManager.init(mContext);
    }

}
