/*
 * Looks up GPS coordinates for a violation place name and hands the "gps" string to the caller's
 * callback. startViolationGpsRequest stores the callback, URL-encodes the name as the location
 * parameter, and sends the request with this object as the handler. onSuccess reads data.gps and
 * calls back. Errors, cancels and progress are only logged and never reach the callback.
 */
package com.letv.auto.userinfo.datahelper;

import android.content.Context;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.request.RequestCallback;
import com.letv.auto.userinfo.request.ResponseParameters;
import com.letv.auto.userinfo.request.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetViolationGpsDataHelper implements RequestCallback {
	private static final LogHelper sLogger = LogHelper.getLogger(GetViolationGpsDataHelper.class.getSimpleName());
	private static final String PATH = "/violation/location?";
	private static final String LOCATION = "location";
	private static final String DATA = "data";
	private static final String GPS = "gps";

	public interface ViolationGpsCallback {
		void getGPSFromName(String gpsStrs);
	}

	/**
	 * Replaced on every request, so a response to an earlier request is delivered to whichever
	 * callback was stored last.
	 */
	private ViolationGpsCallback mViolationGpsCallback;

	/**
	 * get gps for violation places
	 * 
	 * @param violationPlaceName
	 * @param context
	 * @param callback
	 */
	public void startViolationGpsRequest(String violationPlaceName,ViolationGpsCallback callback, Context context) {
		mViolationGpsCallback = callback;
		StringBuffer sb;
		try {
			sb = new StringBuffer();
			// UTF-8 form encoding turns spaces into "+" and percent-escapes other reserved and
			// non-ASCII bytes. For example, "Main St" becomes "location=Main+St".
			sb.append(LOCATION).append("=").append(URLEncoder.encode(violationPlaceName, "utf-8"));
			String router = sb.toString().replace("\\s+", "").trim();
			sLogger.d("PATH = /violation/location?" + "router" + router);
			VolleyRequestManager.getInstance().violationGpsRequest(PATH,router, this, context);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(int requestCode) {
	}

	@Override
	public void onSuccess(int requestCode, ResponseParameters params) {
		sLogger.v("GetViolationGpsDataHelper onSuccess requestCode = " + requestCode + " params = " + params.responseBody);
		try {
			JSONObject obj = new JSONObject(params.responseBody);
			String gpsStrs = "";
			// The callback runs only when "data" is a JSON object. If "gps" is missing inside it,
			// optString passes an empty string.
			if (null != obj && obj.has(DATA)) {
				JSONObject dataObj = obj.optJSONObject(DATA);
				if(null != dataObj && !"".equals(dataObj)){
					gpsStrs = dataObj.optString(GPS);
					sLogger.v("onSuccess violation gps=" + gpsStrs);
					if(null!=mViolationGpsCallback)
					mViolationGpsCallback.getGPSFromName(gpsStrs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(int requestCode, ResponseParameters params) {
		sLogger.v("GetViolationGpsDataHelper onError requestCode = " + requestCode + " params = " + params.responseBody);
	}

	@Override
	public void onCancel(int requestCode) {
		sLogger.v("GetViolationGpsDataHelper onCancel requestCode = " + requestCode);
	}

	@Override
	public void onProgressUpdate(int progress) {
		sLogger.v("GetViolationGpsDataHelper onProgressUpdate progress = " + progress);
	}

}
