/*
 * Builds the shared query string that RequestBuilder.buildRequestUrl appends to every request URL.
 * getGeneralParam collects eight name/value pairs, whose names are the static fields below, from
 * the private getters and DevicesInfoUtils.getMacAddress, then URL-encodes them as UTF-8.
 */
package com.letv.auto.res.net;

import android.content.Context;

import com.letv.auto.res.utils.DevicesInfoUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LetvManager {
	private static String mSN = "sn";
	private static String mOSVersion = "version";
	private static String mOSVersionName = "versionName";
	private static String mType = "type";
	private static String mUIVersion = "uiVersion";
	private static String mHWVersion = "hwVersion";
	private static String mMac = "mac";
	private static String mDeviceKey = "devicekey";
	/**
	 * 通用参数，拼接在每个请求url的最后。
	 * @param context
	 * @return
	 */
	public static String getGeneralParam(Context context){
		// A LinkedList keeps insertion order, so the pairs always appear in the order added here.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(mSN,LetvManager.getSN()));
		params.add(new BasicNameValuePair(mOSVersion,LetvManager.getOSVersion()));
		params.add(new BasicNameValuePair(mOSVersionName,LetvManager.getOSVersionName()));
		params.add(new BasicNameValuePair(mType,LetvManager.getType()));
		params.add(new BasicNameValuePair(mUIVersion,LetvManager.getUIVersion()));
		params.add(new BasicNameValuePair(mHWVersion,LetvManager.getHWVersion()));
		params.add(new BasicNameValuePair(mMac,DevicesInfoUtils.getMacAddress(context)));
		params.add(new BasicNameValuePair(mDeviceKey,getDeviceKey()));
		// Produces name=value pairs joined by '&' with each part percent-encoded; for example, a
		// release of 5.1 gives version=5.1.
		return URLEncodedUtils.format(params, "UTF-8");
	}
	
	private static String getSN(){
		String sn = "";
		return sn;
	}
	
	private static String getOSVersion(){
		String osVersion = "";
		// Build.VERSION.RELEASE is also what getOSVersionName and getDeviceKey return.
		osVersion = android.os.Build.VERSION.RELEASE;
		return osVersion;
	}
	
	private static String getOSVersionName(){
		String osVersionName = "";
		osVersionName = android.os.Build.VERSION.RELEASE;
		return osVersionName;
	}
	
	private static String getType(){
		String originalEnvironment = "";
		return originalEnvironment;
	}
	
	private static String getUIVersion(){
		String osUiVersion = "";
		return osUiVersion;
	}
	
	private static String getHWVersion(){
		String osHwVersion = "";
		return osHwVersion;
	}
	
	private static String getDeviceKey(){
		String deviceKey = "";
		deviceKey = android.os.Build.VERSION.RELEASE;
		return deviceKey;
	}
	
}
