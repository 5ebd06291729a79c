/*
 * Stateless static helpers that read network details through system services and convert between
 * dp and px using display density. Each method takes a Context to reach those services or
 * resources.
 */
package com.letv.auto.userinfo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class DevicesInfoUtils {
	/**
	 * 取网卡Mac地址
	 */
	public static String getMacAddress(Context context) {
		// Stays empty when Wi-Fi info is missing, has no address, or any exception is thrown,
		// since the catch block swallows errors.
		String macAddress = "";
		try {
			WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wfi = null;
			wfi = wfm.getConnectionInfo();
			if (wfi == null || TextUtils.isEmpty(wfi.getMacAddress())) {
				macAddress = "";
			} else {
				// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
				macAddress = wfi.getMacAddress().replace(":", "");
			}
		} catch (Exception e) {
		}

		return macAddress;
	}

	/**
	 * 检测是否有网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean isNetworkAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		// A null active network leaves the result false; otherwise the network's availability flag
		// decides.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			isNetworkAvailable = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return isNetworkAvailable;
	}

	public static String getLocalIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// WifiInfo packs the address with the first octet in the lowest byte, which is the order
		// int2ip unpacks.
		int ip = wifiInfo.getIpAddress();
		String ipAddress = int2ip(ip);
		if (ipAddress.equals("") || ipAddress == null) {
			ipAddress = "127.0.0.1";
		}
		return ipAddress;
	}

	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values; 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3.
		return (int) (pxValue / scale + 0.5f);
	}

}
