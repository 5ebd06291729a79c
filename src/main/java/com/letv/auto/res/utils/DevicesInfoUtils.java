package com.letv.auto.res.utils;

/**
 * The res library's name for the user-info library's device helpers, plus text formatting for
 * the car-info edit fields.
 */
public class DevicesInfoUtils extends com.letv.auto.userinfo.utils.DevicesInfoUtils {

	/**
	 * A stored engine or frame number as the edit field shows it: without surrounding blanks.
	 */
	public static String formatTextViewString(String text) {
		return text == null ? "" : text.trim();
	}
}
