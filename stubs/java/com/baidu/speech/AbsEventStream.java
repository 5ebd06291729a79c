/*
 * Stand-in for a type of the Baidu speech SDK (which can't be had here): an audio stream that takes
 * requests (on), runs its loop on its own thread (exe) and sends its events to a listener.
 */
package com.baidu.speech;

import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

abstract class AbsEventStream implements Runnable {
    EventListener listener;

    public abstract void on(String name, JSONObject kv, byte[] data, int dataOffset, int dataLength) throws Exception;

    public abstract void exe() throws Exception;

    @Override
    public void run() {
        try {
            exe();
        } catch (Exception e) {
            Log.w("AbsEventStream", e);
        }
    }

    void send(String name) throws IOException {
        send(name, null, null, 0, 0);
    }

    void send(String name, JSONObject kv, byte[] data, int offset, int length) throws IOException {
        if (listener != null) {
            listener.onEvent(name, kv == null ? "{}" : kv.toString(), data, offset, length);
        }
    }
}
