/*
 * Stores two keypad settings in the private shared preferences file "letv_settings": a flag for
 * whether a keypad was added, and a string of per-instruction flags that defaults to eight '0'
 * characters. Every accessor opens the same file through prefs, and writes use apply, so they
 * return before the disk write finishes. The connection state is not stored; it is read from the
 * KeyEventManager on each call.
 */
package com.letv.auto;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;

import com.letv.auto.keypad.service.KeyEventManager;

/**
 * The keypad settings: whether a keypad was added, and which keypad instructions were shown.
 */
public class LetvSettings {
    private static final String PREFS_NAME = "letv_settings";
    private static final String KEY_KEYPAD_STATE = "keypad_state";
    private static final String KEY_KEYPAD_INSTRUCTION = "keypad_instruction";
    /** One '0' (not shown yet) per instruction position. */
    private static final String DEFAULT_KEYPAD_INSTRUCTION = "00000000";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getKeypadState(Context context) {
        return prefs(context).getBoolean(KEY_KEYPAD_STATE, false);
    }

    public static void setKeypadState(Context context, boolean added) {
        prefs(context).edit().putBoolean(KEY_KEYPAD_STATE, added).apply();
    }

    public static boolean getKeypadConnectionState(Context context) {
        KeyEventManager manager = KeyEventManager.getKeyEventManager(context);
        // Returns false when no manager is returned, and also for any Bluetooth profile state
        // other than connected.
        return manager != null && manager.getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }

    public static String getLetvKeypadInstruction(Context context) {
        return prefs(context).getString(KEY_KEYPAD_INSTRUCTION, DEFAULT_KEYPAD_INSTRUCTION);
    }

    public static void setLetvKeypadInstruction(Context context, String seq) {
        // The sequence is stored as given; nothing checks its length against the eight positions
        // of the default.
        prefs(context).edit().putString(KEY_KEYPAD_INSTRUCTION, seq).apply();
    }
}
