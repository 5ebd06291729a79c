/*
 * Stand-in for the Baidu speech SDK's wake-up word engine (which can't be had here): it keeps its
 * listeners and never hears a wake-up word.
 */
package com.baidu.speech;

import android.content.Context;

import java.util.ArrayList;

class EventManagerWp implements EventManager {
    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    EventManagerWp(Context context) {
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
    }

    @Override
    public synchronized void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }
}
