/*
 * Receives every AMap navigation callback as an AMapNaviListener but acts only on guidance text,
 * passing each one as a one-element array to the shared TTSHandlerController. A single instance is
 * built lazily for the whole process. isSpeaking starts false and nothing here sets it back, so
 * speech begins with the first startSpeaking call and then covers every later text.
 */
package com.ralterel.leting.lemap;

import android.content.Context;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.ralterel.leting.util.TTSHandlerController;

/**
 * The navigation voice: once started, it speaks each guidance text through TTSHandlerController.
 */
public class TTSController implements AMapNaviListener {
    /**
     * Built on the first getInstance call with that call's context; contexts passed to later calls
     * are ignored.
     */
    private static TTSController instance;
    private TTSHandlerController ttsHandlerController;
    private boolean isSpeaking = false;

    private TTSController(Context context) {
        ttsHandlerController = TTSHandlerController.getInstance(context);
    }

    /**
     * synchronized so two threads cannot both see null and build two instances.
     */
    public static synchronized TTSController getInstance(Context context) {
        if (instance == null) {
            instance = new TTSController(context);
        }
        return instance;
    }

    public void startSpeaking() {
        isSpeaking = true;
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        // Text that arrives before startSpeaking is dropped, not queued; the type argument is not
        // read.
        if (isSpeaking) {
            ttsHandlerController.startSpeak(new String[]{text});
        }
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int naviMode) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int wayID) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }
}
