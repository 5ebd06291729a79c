/*
 * Stand-in for the Letv keypad module's KeyEventManager, which can't be had here. It plays the
 * LeKey Bluetooth keypad: a scan finds the keypads among the host's paired Bluetooth devices, and
 * connect/disconnect move the connection state. Each step is sent as the keypad module's
 * broadcasts (SCAN_FOUND, SCAN_COMPLETE, CONNECTION_STATE_CHANGED). init scans for the saved
 * auto-connect keypad while none is connected, so the app can reconnect it.
 */
package com.letv.auto.keypad.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class KeyEventManager {
    public static final String ACTION_CONNECTION_STATE_CHANGED = "com.letv.auto.keypad.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_SCAN_FOUND = "com.letv.auto.keypad.action.SCAN_FOUND";
    public static final String ACTION_SCAN_COMPLETE = "com.letv.auto.keypad.action.SCAN_COMPLETE";
    private static final String KEY_AUTO_CONNECT = "auto_connect_address";

    private static KeyEventManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private boolean scanning;

    private KeyEventManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("keypad", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        KeyEventManager manager = getKeyEventManager(context);
        if (!manager.getAutoConnectDeviceAddress().isEmpty() && manager.connectionState != BluetoothProfile.STATE_CONNECTED) {
            manager.scanDevice(true);
        }
    }

    public static synchronized KeyEventManager getKeyEventManager(Context context) {
        if (instance == null) {
            instance = new KeyEventManager(context);
        }
        return instance;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public String getAutoConnectDeviceAddress() {
        return prefs.getString(KEY_AUTO_CONNECT, "");
    }

    public void setAutoConnectDevice(BluetoothDevice device) {
        prefs.edit().putString(KEY_AUTO_CONNECT, device == null ? "" : device.getAddress()).apply();
    }

    /** true: each paired device is reported found, then the scan completes; false: stops it. */
    public void scanDevice(boolean start) {
        handler.removeCallbacksAndMessages(null);
        if (!start) {
            if (scanning) {
                scanning = false;
                send(new Intent(ACTION_SCAN_COMPLETE));
            }
            return;
        }
        scanning = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (final BluetoothDevice device : adapter.getBondedDevices()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        send(new Intent(ACTION_SCAN_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                    }
                });
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                scanDevice(false);
            }
        });
    }

    public void connect(final BluetoothDevice device) {
        setState(device, BluetoothProfile.STATE_CONNECTING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(device, BluetoothProfile.STATE_CONNECTED);
            }
        });
    }

    public void disconnect(BluetoothDevice device) {
        setState(device, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void setState(BluetoothDevice device, int state) {
        connectionState = state;
        send(new Intent(ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
    }
}
