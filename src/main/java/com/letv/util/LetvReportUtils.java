/*
 * Wraps the Agnes tracking singleton for the car app: each report method looks up the same app
 * object by its fixed name, records a state or builds an event with properties, then hands it to
 * Agnes.report; init stores the Android context on that singleton.
 */
package com.letv.util;

import android.content.Context;

import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.App;
import com.letv.tracker2.agnes.Event;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Key;
import com.ralterel.leting.net.MediaDetail;

public class LetvReportUtils {

	public static final String LETV_REPORT_BAIDU_MAP = "BaiDuMap";
	public static final String LETV_REPORT_GAODE_MAP = "GaoDeMap";
	public static final String LETV_REPORT_LE_AUTO_MAP = "RalteRelMap";
	public static final String LETV_REPORT_APP_NAME = "LetvAuto";

	public static final int LETV_REPORT_TYPE_RUN = 0;
	public static final int LETV_REPORT_TYPE_READY = 1;

	/** 初始化上报sdk */
	public static void init(Context context) {
		Agnes.getInstance().setContext(context);
	}

	/**
	 * 上报乐车app运行或者就绪 enum int 1就绪,0运行
	 */
	public static void reportRunOrReady(int type) {
		Agnes agnes = Agnes.getInstance();
		App app = agnes.getApp(LETV_REPORT_APP_NAME);
		// Only 0 or 1 changes the app state; any other value still reports the app, unchanged.
		if (type == LETV_REPORT_TYPE_RUN) {
			app.run();
		} else if (type == LETV_REPORT_TYPE_READY) {
			app.ready();
		}
		agnes.report(app);
	}

	/** 上报退出app */
	public static void reportExitApp() {
		Agnes agnes = Agnes.getInstance();
		App app = agnes.getApp(LETV_REPORT_APP_NAME);
		app.exit();
		agnes.report(app);
	}

	/** 上报跳转页面 */
	public static void reportJumpAppEvent(String appPageName) {
		Agnes agnes = Agnes.getInstance();
		App app = agnes.getApp(LETV_REPORT_APP_NAME);
		Event event = app.createEvent(EventType.Jump);
		event.addProp(Key.To, appPageName);
		agnes.report(event);
	}

	/**
	 * 上报歌曲收听或收藏: action "ACTION_LISTEN" (with the play time and duration in ms) or
	 * "ACTION_FAVOR".
	 */
	public static void reportMessages(Context context, MediaDetail detail, String action, String playTime, String duration) {
		Agnes agnes = Agnes.getInstance();
		App app = agnes.getApp(LETV_REPORT_APP_NAME);
		// "ACTION_FAVOR" maps to a Follow event; any other action, including null, becomes an
		// Expose event.
		Event event = app.createEvent("ACTION_FAVOR".equals(action) ? EventType.Follow : EventType.Expose);
		event.addProp("action", action);
		// detail must be non-null, since its fields are read directly; the play time and duration
		// are passed through as strings unchanged.
		event.addProp("album_id", detail.ALBUM_ID);
		event.addProp("audio_id", detail.AUDIO_ID);
		event.addProp("name", detail.NAME);
		event.addProp("play_time", playTime);
		event.addProp("duration", duration);
		agnes.report(event);
	}

}
