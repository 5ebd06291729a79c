/*
 * Supplies the host names the car app uses for its services. Each getter looks its host up through
 * the inherited getParamString, passing a fixed parameter key and a built-in fallback host. The
 * class has only static members and a private constructor, so it is never instantiated. Its static
 * initializer sets the inherited key filter to the six keys the getters read, so that list must
 * change along with any new getter.
 */
package com.letv.auto;

import android.content.Context;

import com.letv.net.LetvOtaManager;

import java.util.ArrayList;

public class LetvAutoHosts extends LetvOtaManager.OtaParams {

    private static final String API_HOST = "apiUrl";
    private static final String UPGRADE_HOST = "upgradeUrl";
    private static final String CAR_HOST = "thirdPartyContentUrl";
    private static final String SYNC_HOST = "liveUrl";
    private static final String CERT_HOST = "boxProfileCenterUrl";
    private static final String FEEDBACK_HOST = "sqmUrl";

    /**
     * The API and upgrade fallbacks are the same host; only their parameter keys differ.
     */
    private static final String DEFAULT_API_HOST = "api.hdtv.example";
    private static final String DEFAULT_UPGRADE_HOST = "api.hdtv.example";
    private static final String DEFAULT_CAR_HOST = "car.scloud.example";
    private static final String DEFAULT_SYNC_HOST = "sync.scloud.example";
    private static final String DEFAULT_CERT_HOST = "cert.hdtv.example";
    private static final String DEFAULT_FEEDBACK_HOST = "xfeedback.scloud.example";

    private LetvAutoHosts() {

    }

    static {
        // Replaces the inherited filter list when the class is first loaded; every key a getter
        // reads appears here.
        sKeysFilter = new ArrayList<String>();
        sKeysFilter.add(API_HOST);
        sKeysFilter.add(UPGRADE_HOST);
        sKeysFilter.add(CAR_HOST);
        sKeysFilter.add(SYNC_HOST);
        sKeysFilter.add(CERT_HOST);
        sKeysFilter.add(FEEDBACK_HOST);
    }

    /**
     * Passes the same key and fallback as getApiHost, so both make an identical getParamString
     * call.
     */
    public static final String getWeatherApiHost(Context context) {
        return getParamString(context, API_HOST, DEFAULT_API_HOST);
    }

    public static final String getSyncApiHost(Context context) {
        return getParamString(context, SYNC_HOST, DEFAULT_SYNC_HOST);
    }

    public static final String getFeedbackApiHost(Context context) {
        return getParamString(context, FEEDBACK_HOST, DEFAULT_FEEDBACK_HOST);
    }

    public static final String getUpgradeHost(Context context) {
        return getParamString(context, UPGRADE_HOST, DEFAULT_UPGRADE_HOST);
    }

    public static final String getCarHost(Context context) {
        return getParamString(context, CAR_HOST, DEFAULT_CAR_HOST);
    }

    public static final String getApiHost(Context context) {
        return getParamString(context, API_HOST, DEFAULT_API_HOST);
    }

    public static final String getCertHost(Context context) {
        return getParamString(context, CERT_HOST, DEFAULT_CERT_HOST);
    }
}
