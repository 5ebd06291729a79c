/*
 * Stand-in for the Letv tracker2 (Agnes) analytics SDK, which can't be had here: reports are
 * written to the log and sent nowhere.
 */
package com.letv.tracker2.agnes;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Agnes {
    private static final String TAG = "Agnes";
    private static Agnes instance;
    private final HashMap<String, App> apps = new HashMap<>();
    private Context context;

    public static synchronized Agnes getInstance() {
        if (instance == null) {
            instance = new Agnes();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public App getApp(String name) {
        App app = apps.get(name);
        if (app == null) {
            app = new App(name);
            apps.put(name, app);
        }
        return app;
    }

    public void report(App app) {
        Log.d(TAG, "app " + app.getName() + " " + app.getState());
    }

    public void report(Event event) {
        Log.d(TAG, "event " + event);
    }
}
