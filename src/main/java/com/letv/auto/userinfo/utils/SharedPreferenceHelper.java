/*
 * Typed read and write helpers over one private preferences file named by SP. Each getter reopens
 * the file and returns a fixed default when the key is absent: false, 0, an empty string or 0L.
 * Each saver writes one key through an editor and commits it synchronously. A value is read back
 * only by the getter matching the type it was saved with, under the same key.
 */
package com.letv.auto.userinfo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {

	/**
	 * Every helper in this class reads and writes this one file, so keys share a single namespace.
	 */
	private static final String SP = "letvAutoViolationSP";

	/**
	 * Reading a key that was stored with a different type throws ClassCastException rather than
	 * returning the default.
	 */
	public static boolean getShareBoolean(Context ctx, String key) {
		SharedPreferences share = ctx.getSharedPreferences(SP, Activity.MODE_PRIVATE);
		return share.getBoolean(key, false);
	}

	public static void saveShareBoolean(Context ctx, String key, boolean flag) {
		SharedPreferences share = null;
		share = ctx.getSharedPreferences(SP, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, flag);
		// commit writes to disk before returning; its boolean result is ignored, so a failed write
		// goes unnoticed.
		editor.commit();
	}

	public static int getShareInt(Context ctx, String key) {
		SharedPreferences share = null;
		share = ctx.getSharedPreferences(SP, Activity.MODE_PRIVATE);
		return share.getInt(key, 0);
	}

	public static void saveShareInt(Context ctx, String key, int value) {
		SharedPreferences share = null;
		share = ctx.getSharedPreferences(SP, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static String getShareString(Context ctx, String key) {
		SharedPreferences share = null;
		share = ctx.getSharedPreferences(SP, Activity.MODE_PRIVATE);
		// An absent key yields "", so callers cannot tell a missing value from a stored empty
		// string.
		return share.getString(key, "");
	}

	public static void saveShareString(Context ctx, String key, String value) {
		SharedPreferences share = null;
		share = ctx.getSharedPreferences(SP, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static long getShareLong(Context ctx, String key) {
		SharedPreferences share = null;
		share = ctx.getSharedPreferences(SP, Activity.MODE_PRIVATE);
		return share.getLong(key, 0);
	}

	/**
	 * The boxed Long is unboxed for putLong, so a null value throws NullPointerException.
	 */
	public static void saveShareLong(Context ctx, String key, Long value) {
		SharedPreferences share = null;
		share = ctx.getSharedPreferences(SP, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
