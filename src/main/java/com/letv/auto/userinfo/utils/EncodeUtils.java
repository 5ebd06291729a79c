/*
 * Converts strings to and from Base64 with Base64.DEFAULT, whose encoded output carries line
 * breaks, using the platform default charset for the bytes.
 */
package com.letv.auto.userinfo.utils;

import android.util.Base64;

public class EncodeUtils {
	public static String decode(String paramString) {
		String strResult = "";
		byte[] dataReturn = Base64.decode(paramString, Base64.DEFAULT);
		strResult = new String(dataReturn);
		return strResult;
	}

	public static String encode(String paramString) {
		String strResult = Base64.encodeToString(paramString.getBytes(), Base64.DEFAULT);
		return strResult;
	}

}
