/*
 * Holds shared constants: a data directory path built from the platform data directory and the
 * package name, service base addresses, a push path fragment, intent extra and preference key
 * names, and two signup mode codes.
 */
package com.letv.auto.userinfo.utils;

import android.os.Environment;

public class Constants {
	private static String DEFAULT_PACKAGE = "com.letv.auto";
	/**
	 * Computed once when the class is first loaded, by joining the platform data directory,
	 * "/data/" and the package name.
	 */
	public final static String DATA_PATH = Environment.getDataDirectory().getAbsolutePath() + "/data/" + DEFAULT_PACKAGE;
	public static final String CHARSET = "utf-8";
	public static final String AGENTOFSOHUHOST = "http://car.scloud.example/api";
	public static final String HOSTAPI = "http://car.scloud.example/api/v1";
	public final static String TRAFFICAPI = "";
	public final static String UPDATEAPI = "http://203.0.113.28/iptv/api";
	public static final String WEATHERAPI = "http://api.hdtv.example/iptv/api";
	public static final String SIGNINAPI = "cert.hdtv.example";
	public static final String SIGNUPAPI = "http://sso.example/user/mMobileReg";
	public static final String SIGNUPBACKAPI = "http://sso.example/user/mMobilePwdBack";
	public static final String PUSH_HOST_API = "http://car.scloud.example/api";
	/**
	 * Ends with a query parameter name and an equals sign, so a token value is appended directly
	 * after it.
	 */
	public static final String PUSH_MSG_API = "/v1/push?sso_tk=";
	public static final String LAUNCHTAG = "signup_type";
	/**
	 * Holds the same value as LAUNCHTAG, so either constant reads the same extra.
	 */
	public static final String GETEXTRATAG = "signup_type";

	/**
	 * SIGN_UP_TYPE and FORGET_PASSWORD_TYPE are the two mode codes, 0 and 1.
	 */
	public static final int SIGN_UP_TYPE = 0;
	public static final int FORGET_PASSWORD_TYPE = 1;
	public static final String CUR_CITY_NAME = "currCityName";
	public static final String CUR_CITY_LIST_VER = "cur_city_list_version";
	public static final String CAR_GPS_LONG = "longtitude";
	public static final String CAR_GPS_LATI = "latitude";
}
