/*
 * Turns a "yyyy-MM-dd HH:mm:ss" time string into calendar fields and passes them, with the
 * context, to a native routine from the library loaded when the class initializes, returning its
 * bytes.
 */
package com.lib.dha.authentication;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WZAuthentication {

	static {
		System.loadLibrary("SohuAutoWZCXSDK");
	}

	public byte[] Authentication(Context context, String EffectTime) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar calendar = Calendar.getInstance();
		Date date;
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;

		synchronized (this) {
			try {
				date = simpledateformat.parse(EffectTime);
			} catch (Exception ex) {
				// An unparseable time yields null instead of calling the native code.
				return null;
			}
			calendar.setTime(date);
			year = calendar.get(Calendar.YEAR);
			// Calendar months start at zero, so March reads as 2 and is sent as 3.
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			second = calendar.get(Calendar.SECOND);
		}

		return NativeAuthentication(context, year, month, day, hour, minute, second);
	}

	private native byte[] NativeAuthentication(Context context, int iYear, int iMonth, int iDay, int iHour, int iMinute,
			int iSecond);
}
