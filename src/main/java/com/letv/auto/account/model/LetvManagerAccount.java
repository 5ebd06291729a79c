/*
 * Builds a URL-encoded query string of device parameters. getGeneralParam adds eight name and
 * value pairs in a fixed order and encodes them as UTF-8, taking the MAC address from
 * DevicesInfoUtils and the Android release string from Build.VERSION.
 */
package com.letv.auto.account.model;

import android.content.Context;
import android.os.Build;

import com.letv.auto.account.utils.DevicesInfoUtils;

import java.util.LinkedList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LetvManagerAccount {
    /**
     * Parameter names sent in the query string; the order of the adds in getGeneralParam sets
     * their order in the output.
     */
    private static String mSN = "sn";
    private static String mOSVersion = "version";
    private static String mOSVersionName = "versionName";
    private static String mType = "type";
    private static String mUIVersion = "uiVersion";
    private static String mHWVersion = "hwVersion";
    private static String mMac = "mac";
    private static String mDeviceKey = "devicekey";

    public static String getGeneralParam(Context c) {
        LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(mSN, getSN()));
        params.add(new BasicNameValuePair(mOSVersion, getOSVersion()));
        params.add(new BasicNameValuePair(mOSVersionName, getOSVersionName()));
        params.add(new BasicNameValuePair(mType, getType()));
        params.add(new BasicNameValuePair(mUIVersion, getUIVersion()));
        params.add(new BasicNameValuePair(mHWVersion, getHWVersion()));
        params.add(new BasicNameValuePair(mMac, DevicesInfoUtils.getMacAddress(c)));
        params.add(new BasicNameValuePair(mDeviceKey, getDeviceKey()));
        // format joins the pairs as name=value with & and percent-encodes each part, so a release
        // string of 9 yields version=9&versionName=9 among the pairs.
        return URLEncodedUtils.format(params, "UTF-8");
    }
    
    /**
     * getSN, getType, getUIVersion and getHWVersion return empty strings, so those names appear in
     * the output with no value after the equals sign.
     */
    private static String getSN() {
        return "";
    }
    /**
     * getOSVersion, getOSVersionName and getDeviceKey all return the same Build.VERSION.RELEASE
     * value.
     */
    private static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
    private static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }
    private static String getType() {
        return "";
    }
    private static String getUIVersion() {
        return "";
    }
    private static String getHWVersion() {
        return "";
    }
    private static String getDeviceKey() {
        return Build.VERSION.RELEASE;
    }
}
