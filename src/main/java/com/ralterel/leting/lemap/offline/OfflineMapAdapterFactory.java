/*
 * Creates a new adapter on every call, with no caching, and hands each one the given Context.
 */
package com.ralterel.leting.lemap.offline;

import android.content.Context;

public class OfflineMapAdapterFactory {
    public static AmapOfflineAdapter getAdapter(Context context){
        AmapOfflineAdapter adapter = new AmapOfflineAdapter(context);
        return adapter;
    }
    public static AmapOfflineLoadedAdapter getAmapOfflineLoadedAdapter(Context context){
        AmapOfflineLoadedAdapter adapter = new AmapOfflineLoadedAdapter(context);
        return adapter;
    }
    /**
     * The remove adapter reads the provider's shared loaded-city list, so its rows follow that
     * list.
     */
    public static AmapOfflineRemoveAdapter getAmapOfflineRemoveAdapter(Context context){
        AmapOfflineRemoveAdapter adapter = new AmapOfflineRemoveAdapter(context);
        return adapter;
    }
}
