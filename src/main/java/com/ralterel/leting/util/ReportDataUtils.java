/*
 * Sends settings click events, each carrying one key and one value, through the click agent's
 * onEvent. The constants hold event ids, map keys and value strings. Each report method builds a
 * new one-entry HashMap and passes it together with its event id.
 */
package com.ralterel.leting.util;

import android.content.Context;

import com.letv.util.LetvClickAgent;

import java.util.HashMap;

public class ReportDataUtils {
    /**
     * 设置开关状态上报
     */
    public static final String SETTING_SWITCH_STATE = "SettingSwitchState";
    public static final String SETTING_SPEAK_SMS = "speakSms";
    public static final String SETTING_KEYPAD_SOUND = "keypadSound";
    public static final String SETTING_VOICE_WAKEUP = "voiceWakeup";
    public static final String SETTING_SCREEN_STATE = "screenState";

    public static final String SETTING_SWITCH_ENABLE = "enable";
    public static final String SETTING_SWITCH_DISABLE = "disable";

    /**
     * 自定义键盘功能上报
     */
    public static final String CUSTOM_KEYPAD_FUNCTION_TYPE = "SettingCustomKeypadFunction";
    /**
     * Same string as CUSTOM_KEYPAD_FUNCTION_TYPE. reportCustomKeyFunction uses it both as the
     * event id and as the map key.
     */
    public static final String SETTING_CUSTOM_KEYPAD_FUNCTION = "SettingCustomKeypadFunction";
    public static final String CUSTOM_KEYPAD_SELECT_VOICE = "customKeypadSelectVoice";
    public static final String CUSTOM_KEYPAD_SELECT_NAVIGATION_HOME = "customKeypadSelectNavigationHome";
    public static final String CUSTOM_KEYPAD_SELECT_NAVIGATION_COMPANY = "customKeypadSelectNavigationCompany";
    public static final String CUSTOM_KEYPAD_SELECT_SHUFFLE_PLAY = "customKeypadSelectShufflePlay";
    public static final String CUSTOM_KEYPAD_SELECT_SNAPSHOT = "customKeypadSelectSnapshot";
    public static final String CUSTOM_KEYPAD_SELECT_CAPTURE_VIDEO = "customKeypadSelectCaptureVideo";


    /**
     * LeKey连接上报
     */
    public static final String SETTING_LE_KEY_FUNCTION = "SettingLeKeyFunction";
    /**
     * reportLeKeyConnFunction uses this as its only map key, under the event id
     * SETTING_LE_KEY_FUNCTION.
     */
    public static final String LE_KEY_CONN_TYPE = "LeKeyConnType";
    public static final String LE_KEY_TO_CONN = "LeKeyToConn";
    public static final String LE_KEY_CONN_SUCCESS = "LeKeyConnSuccess";
    public static final String LE_KEY_CONN_FAIL = "LeKeyConnFail";
    public static final String LE_KEY_TO_ADD = "LeKeyToAdd";

    /**
     * type becomes the only key and value becomes its value, both sent unchecked under
     * SETTING_SWITCH_STATE, so one call reports one switch.
     */
    public static void reportSwitchData(Context context, String type, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(type, value);
        LetvClickAgent.onEvent(context, SETTING_SWITCH_STATE, map);
    }

    /**
     * value is not checked against the CUSTOM_KEYPAD_SELECT constants, so any string is sent.
     */
    public static void reportCustomKeyFunction(Context context, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(SETTING_CUSTOM_KEYPAD_FUNCTION, value);

        LetvClickAgent.onEvent(context, SETTING_CUSTOM_KEYPAD_FUNCTION, map);
    }

    /**
     * Any string is sent as the value, not only the LE_KEY constants.
     */
    public static void reportLeKeyConnFunction(Context context, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(LE_KEY_CONN_TYPE, value);
        LetvClickAgent.onEvent(context, SETTING_LE_KEY_FUNCTION, map);
    }
}
