package com.letv.auto.userinfo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the device's time zone.
 */
public class DateUtils {

	/**
	 * The day of the time as "yyyy-MM-dd", e.g. "2014-11-04".
	 */
	public static String getSimplesDateYMD2(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	/**
	 * Now, in the SimpleDateFormat pattern given.
	 */
	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
