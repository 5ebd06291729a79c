/*
 * Requests the GPS track of one trip, identified by car web id and travel id. startRequest builds
 * the query string and registers this object as the callback. onSuccess parses the body and reads
 * the "gps" string from the "data" object, and only logs it.
 */
package com.letv.auto.userinfo.datahelper;

import android.content.Context;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.request.RequestCallback;
import com.letv.auto.userinfo.request.ResponseParameters;
import com.letv.auto.userinfo.request.VolleyRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DrivingRecordGPSDetailsDataHelper implements RequestCallback{

	private static final LogHelper sLogger = LogHelper.getLogger(DrivingRecordGPSDetailsDataHelper.class.getSimpleName());
	
	private static final String PATH = "/drive/info?";
	
	private static final String DATA = "data";
	private static final String GPS ="gps";
	private static final String CAR_ID_KEY = "car_id";
	private static final String TRAV_KEY = "travel_id";

	@Override
	public void onStart(int requestCode) {

	}

	@Override
	public void onSuccess(int requestCode, ResponseParameters params) {
		sLogger.v("onSuccess requestCode="+requestCode+"params = "+params.responseBody);
		try {
			JSONObject obj = new JSONObject(params.responseBody);
			String gpsStrs = "";
			// If the body has no "data" key, gpsStrs stays empty and nothing more happens.
			if (null != obj && obj.has(DATA)) {                     
				JSONObject dataObj = obj.optJSONObject(DATA);
				gpsStrs = dataObj.optString(GPS);
				sLogger.v("onSuccess gpsStrs=" + gpsStrs);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onError(int requestCode, ResponseParameters params) {

	}

	@Override
	public void onCancel(int requestCode) {

	}

	@Override
	public void onProgressUpdate(int progress) {

	}
	
	public void startRequest(String carWebid,int travelId,Context context){
		// Example: carWebid "c1" and travelId 42 give "car_id=c1&travel_id=42", which is sent with
		// the path "/drive/info?".
		StringBuffer sb = new StringBuffer();
		sb.append(CAR_ID_KEY).append("=").append(carWebid);
		sb.append("&");
		sb.append(TRAV_KEY).append("=").append(travelId);
		String router = sb.toString().replace("\\s+","").trim();
		VolleyRequestManager.getInstance().drivingRecordDetailRequest(PATH, router, this, context);
	}

}
