package com.lib.dha.authentication.utils;

import android.util.Base64;

/**
 * Base64 of the violation key, on one line.
 */
public class Base64Util {

	/**
	 * "" for null (WZAuthentication gives null for a date it cannot read).
	 */
	public static String encode(byte[] data) {
		return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
