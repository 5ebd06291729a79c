/*
 * Turns one RequestParameters record into a single network call and hands the outcome to a
 * RequestCallback. The constructor takes the shared Volley queue from the application. execute
 * then dispatches on requestCode to one builder, which resets mResponseParams, builds the address,
 * cancels this instance's queued calls and adds a tagged request. Volley listeners and the
 * app-update AsyncTask both fill mResponseParams and then call dealResponse, which picks onSuccess
 * or onError. Most builders append httpParams to url as key=value pairs. The violation call
 * instead posts those pairs as a JSON body, and the app-update check bypasses Volley and uses
 * HttpURLConnection on a worker thread.
 */
package com.letv.auto.userinfo.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.UserinfoApplication;
import com.letv.auto.userinfo.request.RequestCode.RequestType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

/**
 * Sends one HTTP call chosen by mRequestParams.requestCode and reports it through RequestCallback.
 * responseCode follows one scheme throughout: UNKNOWN while pending, OK when a non-empty body arrived,
 * and TIMEOUT on any failure or empty body. dealResponse treats every code except OK as an error.
 */
public class VolleyRequest {
	private static final LogHelper sLogger = LogHelper.getLogger(VolleyRequest.class.getSimpleName());
	/**
	 * This instance itself, so cancelQueue cancels only the requests this VolleyRequest sent and
	 * leaves those of other instances on the same queue pending.
	 */
	private Object TAG = this;
	/**
	 * Input for every call: requestCode picks the builder, url and httpParams form the address,
	 * and method is read only by the app-update check.
	 */
	private RequestParameters mRequestParams;
	/**
	 * Rebuilt by each builder before sending. The listeners read this field when a reply arrives,
	 * so they fill whatever object it holds at that moment, not a copy captured with their own
	 * request.
	 */
	private ResponseParameters mResponseParams;
	private Context mCtx;
	/**
	 * May be null; dealResponse then drops the outcome without reporting it anywhere.
	 */
	private RequestCallback mCallback;
	private RequestQueue requestQueue;
	
	/**
	 * Stores the inputs and fetches the queue but sends nothing; the network call starts only when
	 * execute is called.
	 */
	public VolleyRequest(RequestParameters mRequestParams,
			RequestCallback mCallback, Context ctx) {
		this.mRequestParams = mRequestParams;
		this.mCallback = mCallback;
		mCtx = ctx;
		initVolley();
	}

	private void initVolley(){
		// The queue comes from the application singleton, so all instances share it, and start
		// calls on it affect every instance.
		requestQueue=UserinfoApplication.getInstance().getRequestQueue();
	}
	
	/**
	 * Returns at once with this instance while the request runs asynchronously; the result reaches
	 * mCallback later, not through the return value.
	 */
	public VolleyRequest execute(){
		execRequest();
		return this;
	}
	
	/**
	 * Compares requestCode with the RequestType constants in turn. A code that matches none sends
	 * nothing and never reaches mCallback, and mResponseParams keeps whatever value it had before.
	 */
	private void execRequest(){
		int requestcode=mRequestParams.requestCode;
		sLogger.d("execRequest requestcode = "+requestcode);
		if(requestcode==RequestType.CARSLIST){
			this.requestCarlist();
		}else if(requestcode==RequestType.TRAFFICLIMITED){
			this.requestTraffic();
		}else if(requestcode==RequestType.WEATHER){
			this.requestWeather();
		}else if(requestcode==RequestType.APKUPDATECHECK){
			this.requestApkUpdateCheck();
		}else if(requestcode==RequestType.INSTALLAPK){
			this.requestInstallApk();
		}else if(requestcode==RequestType.STATISTICS){
			this.requestStatistics();
		}else if(requestcode==RequestType.CHECKCARRECORD){
			this.requestCheckCarRecord();
		}else if(requestcode==RequestType.GETCARGPS){
			this.requestCarGPS();
		}else if(requestcode==RequestType.DRIVINGRECORD){
			this.requestDrivingRecord();
		}else if(requestcode==RequestType.DRIVINGRECORDDETAILS){
			this.requestDrivingRecordDetails();
		}else if(requestcode==RequestType.PUSH_LOCATION_MSG){
			this.requestLocationMsgPush();
		}else if(requestcode==RequestType.CITY_LIST_VER){
			this.requestCityListVer();
		}else if(requestcode==RequestType.CITY_LIST){
			this.requestCityList();
		}else if(requestcode==RequestType.CITY_TEMPLATE){
			this.requestCityTemplate();
		}else if(requestcode==RequestType.CITY_VIOLATION){
			this.requestCityViolation();
		}else if(requestcode==RequestType.VIOLATION_GPS){
			this.requestViolationGps();
		}else if(requestcode==RequestType.DELETEDRIVINGRECORD){
			this.requestDeleteDrivingRecord();
		}
	}
	
	
	
	/**
	 * Builds the address as url followed directly by key=value pairs joined with '&', in the map's
	 * iteration order, with no separator inserted after url. For url X and pairs a=1, b=2 the
	 * address is X + 'a=1&b=2' (or 'b=2&a=1'). It then sends a GET, and the listener maps a
	 * non-empty body to OK and an empty one to TIMEOUT.
	 */
	private void requestCarlist(){
		sLogger.v("requestCarlist start!");
		mResponseParams = new ResponseParameters();
		// UNKNOWN marks the call as pending until a listener or handleError overwrites it.
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			// A null value is appended as the text 'null', because string concatenation converts a
			// null reference that way.
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			// Every pair ends with '&', so cutting at the last '&' drops just the trailing one:
			// 'a=1&b=2&' becomes 'a=1&b=2'. An empty map leaves h_uri empty, so the address is url
			// alone.
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestCarlist uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			// Removes every whitespace run anywhere in the address, including inside values, so a
			// value 'New York' is sent as 'NewYork'.
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		// Cancels this instance's earlier queued requests before the new one is added. Volley does
		// not deliver replies to cancelled requests.
		cancelQueue();
		sLogger.v("requestCarlist uri == "+uri);
		// The body reaches the first listener as a String and failures reach the second. Both
		// paths end in dealResponse, so mCallback hears once for each request that Volley
		// delivers.
		MyStringRequest postCarList=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						// TextUtils.isEmpty is true for null as well as "", so a missing or empty
						// body is reported as TIMEOUT. As a result, callers never get OK with an
						// empty responseBody.
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestCarlist:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postCarList.setTag(TAG);
		requestQueue.add(postCarList);
		// Every builder calls start after add. On Volley's RequestQueue, start first stops the
		// running dispatcher threads and then launches fresh ones.
		requestQueue.start();
	}
	
	/**
	 * Same sequence as requestCarlist: the query is built from httpParams and stripped of
	 * whitespace, this instance's queued calls are cancelled, and then a tagged GET is sent whose
	 * empty body maps to TIMEOUT.
	 */
	private void requestTraffic(){
		sLogger.v("requestTraffic start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestTraffic uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postTraffic=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestTraffic:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();	
					}
				}
				);
		postTraffic.setTag(TAG);
		requestQueue.add(postTraffic);
		requestQueue.start();
	}
	
	/**
	 * Follows the shared GET pattern; with httpParams null or empty, the request goes to url alone
	 * after whitespace is stripped from it.
	 */
	private void requestWeather(){
		sLogger.v("requestWeather start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestWeather uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postWeather=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestWeather:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postWeather.setTag(TAG);
		requestQueue.add(postWeather);
		requestQueue.start();
	}
	
	/**
	 * Builds the address as the GET builders do but does not call cancelQueue or use the Volley
	 * queue. The call runs in an AppUpdateCheckAyncJobs task, which fills mResponseParams off the
	 * main thread and calls dealResponse from onPostExecute.
	 */
	private void requestApkUpdateCheck(){
		sLogger.v("requestApkUpdateCheck start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		String uri = "";
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestApkUpdateCheck uri == " + h_uri);
		}
		if (h_uri == null) {
			uri = mRequestParams.url;
			uri = uri.replaceAll("\\s+", "");
			uri = uri.trim();	
		} else {
			uri = mRequestParams.url + h_uri;
			uri = uri.replaceAll("\\s+", "");
			uri = uri.trim();
			
		}
		sLogger.v("requestApkUpdateCheck start! uri="+uri);
		// A new task is created each time because an AsyncTask instance can be executed only once.
		new AppUpdateCheckAyncJobs().execute(uri);
	}
	
	/**
	 * Sends url exactly as given: httpParams are ignored and no whitespace is removed. It then
	 * reports the result the same way as the other GET builders.
	 */
	private void requestInstallApk(){
		sLogger.v("requestInstallApk start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		String uri = mRequestParams.url;
		cancelQueue();
		MyStringRequest postInstallApk=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestInstallApk:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
						
					}
				}
				);
		postInstallApk.setTag(TAG);
		requestQueue.add(postInstallApk);
		requestQueue.start();
	}
	
	/**
	 * Shared GET pattern: query from httpParams, cancel of this instance's queued requests, then
	 * one tagged request on the shared queue.
	 */
	private void requestStatistics(){
		sLogger.v("requestStatistics start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestStatistics uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postStatistics=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestStatistics:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postStatistics.setTag(TAG);
		requestQueue.add(postStatistics);
		requestQueue.start();
	}
	
	/**
	 * Shared GET pattern; the listener stores the raw body text, and parsing is left to whoever
	 * handles onSuccess.
	 */
	private void requestCheckCarRecord(){
		sLogger.v("requestCheckCarRecord start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestCheckCarRecord uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postCheckCarRecord=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestCheckCarRecord:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postCheckCarRecord.setTag(TAG);
		requestQueue.add(postCheckCarRecord);
		requestQueue.start();
	}
	
	/**
	 * Shared GET pattern; as elsewhere, a network failure and an empty body both reach the
	 * callback as TIMEOUT.
	 */
	private void requestCarGPS(){
		sLogger.v("requestCarGPS start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestCarGPS uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postCarGPS=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestCarGPS:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
						
					}
				}
				);
		postCarGPS.setTag(TAG);
		requestQueue.add(postCarGPS);
		requestQueue.start();
	}
	
	/**
	 * Shared GET pattern; this builder logs the query with a different prefix and otherwise
	 * matches requestCarlist step for step.
	 */
	private void requestDrivingRecord(){
		sLogger.v("requestDrivingRecord start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestDrivingRecord uri:::" + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postDrivingRecord=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestDrivingRecord:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postDrivingRecord.setTag(TAG);
		requestQueue.add(postDrivingRecord);
		requestQueue.start();
	}
	
	/**
	 * Shared GET pattern; the new ResponseParameters replaces any result left by an earlier call
	 * on this instance.
	 */
	private void requestDrivingRecordDetails(){
		sLogger.v("requestDrivingRecordDetails start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestDrivingRecordDetails uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postDrivingRecordDetails=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestDrivingRecordDetails:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postDrivingRecordDetails.setTag(TAG);
		requestQueue.add(postDrivingRecordDetails);
		requestQueue.start();
	}
	
	
	/**
	 * Builds the address like the GET builders but sends it with the DELETE method. The pairs
	 * therefore travel in the query string of the DELETE request.
	 */
	private void requestDeleteDrivingRecord(){
		sLogger.v("requestDeleteDrivingRecord start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestDeleteDrivingRecord uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest deleteRecord=new MyStringRequest(
				com.android.volley.Request.Method.DELETE, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestDeleteDrivingRecord:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		deleteRecord.setTag(TAG);
		requestQueue.add(deleteRecord);
		requestQueue.start();
	}
	
	/**
	 * Sends a POST yet still places httpParams in the query string of the address, built exactly
	 * as the GET builders build it.
	 */
	private void requestLocationMsgPush(){
		sLogger.v("requestLocationMsgPush start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestLocationMsgPush uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postLocationMsgPush=new MyStringRequest(
				com.android.volley.Request.Method.POST, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestLocationMsgPush:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postLocationMsgPush.setTag(TAG);
		requestQueue.add(postLocationMsgPush);
		requestQueue.start();
	}
	
	/**
	 * Shared GET pattern; an empty body or any error gives onError with TIMEOUT.
	 */
	private void requestCityListVer(){
		sLogger.v("requestCityListVer start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestCityListVer uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postCityListVer=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestCityListVer:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postCityListVer.setTag(TAG);
		requestQueue.add(postCityListVer);
		requestQueue.start();
	}
	
	
	/**
	 * Shared GET pattern; only a non-empty body produces onSuccess.
	 */
	private void requestCityList(){
		sLogger.v("requestCityList start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestCityList uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		MyStringRequest postCityList=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestCityList:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postCityList.setTag(TAG);
		requestQueue.add(postCityList);
		requestQueue.start();
	}
	
	/**
	 * The only builder that inserts '&' between url and the pairs, so the pairs extend a query
	 * that url already carries.
	 */
	private void requestCityTemplate(){
		sLogger.v("requestCityTemplate start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestCityTemplate uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			// For url X?k=v with the pair a=1, the address becomes X?k=v&a=1. With null or empty
			// httpParams, h_uri is empty and the address ends in a bare '&'.
			h_uri = mRequestParams.url + "&" + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri = h_uri;
		sLogger.v("requestCityTemplate final uri == "+uri);
		cancelQueue();
		MyStringRequest postCityTemplate=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestCityTemplate:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postCityTemplate.setTag(TAG);
		requestQueue.add(postCityTemplate);
		requestQueue.start();
	}
	
	/**
	 * Posts httpParams as a JSON object body to url unchanged instead of building a query string.
	 * The reply arrives parsed as a JSONObject, and its text form is stored as responseBody.
	 */
	private void requestCityViolation(){
		sLogger.v("requestCityViolation start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		cancelQueue();
		sLogger.v("requestCityViolation mRequestParams.url="+mRequestParams.url);
		sLogger.v("requestCityViolation JSONObject="+new JSONObject(httpparams).toString());
		// Volley's JsonObjectRequest serialises the JSONObject as the request body and parses the
		// reply body into a JSONObject before calling the listener.
		JsonObjectRequest postCityViolation=new JsonObjectRequest(com.android.volley.Request.Method.POST, 
				mRequestParams.url, new JSONObject(httpparams),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						sLogger.v("requestCityViolation:\nresponse== "+response.toString());
						if (!TextUtils.isEmpty(response.toString())) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response.toString();
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						sLogger.v("requestCityViolation:\n onErrorResponse error== "+error.getMessage());
						handleError(error);
						dealResponse();
						
					}
				});
		// Replaces the default retry policy. The first attempt waits up to 20000 ms, and the one
		// allowed retry waits 20000 + 20000 × 1.0 = 40000 ms; after that the error listener runs.
		postCityViolation.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		postCityViolation.setTag(TAG);
		requestQueue.add(postCityViolation);
		requestQueue.start();
	}
	
	private void requestViolationGps(){
		sLogger.v("requestViolationGps start!");
		mResponseParams = new ResponseParameters();
		mResponseParams.responseCode = ResponseCode.UNKNOWN;
		final String uri; 
		String h_uri = "";
		HashMap<String, String> httpparams = mRequestParams.httpParams;
		if (null != httpparams) {
			Object[] key_set = httpparams.keySet().toArray();
			for (int i = 0; i < key_set.length; i++) {
				h_uri += key_set[i];
				h_uri += "=";
				h_uri += httpparams.get(key_set[i]);
				h_uri += "&";
			}
			if (h_uri.length() > 0) {
				h_uri = h_uri.substring(0, h_uri.lastIndexOf("&"));
			}
			sLogger.v("requestViolationGps uri == " + h_uri);
		}
		if (h_uri == null) {
			h_uri = mRequestParams.url;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();	
		} else {
			h_uri = mRequestParams.url + h_uri;
			h_uri = h_uri.replaceAll("\\s+", "");
			h_uri = h_uri.trim();
			
		}
		uri=h_uri;
		cancelQueue();
		sLogger.v("requestViolationGps uri = "+uri);
		MyStringRequest postViolationGps=new MyStringRequest(
				com.android.volley.Request.Method.GET, uri, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						if (!TextUtils.isEmpty(response)) {
							mResponseParams.responseCode = ResponseCode.OK;
							mResponseParams.responseBody = response;
							sLogger.v("requestViolationGps:\nresponseCode== "+mResponseParams.responseCode+"::responseBody == "+mResponseParams.responseBody);
						} else {
							mResponseParams.responseCode = ResponseCode.TIMEOUT;
						}
						dealResponse();
					}
				}
				,new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
						dealResponse();
					}
				}
				);
		postViolationGps.setTag(TAG);
		requestQueue.add(postViolationGps);
		requestQueue.start();
	}
	
	
	/**
	 * Only OK reaches onSuccess; UNKNOWN and TIMEOUT both go to onError with the same
	 * mResponseParams. requestCode is passed back from mRequestParams, which lets one callback
	 * tell the request types apart.
	 */
	private void dealResponse() {
		sLogger.v("dealResponse start");
		if (mResponseParams.responseCode == ResponseCode.OK) {
			if (mCallback != null) {
				mCallback.onSuccess(mRequestParams.requestCode, mResponseParams);
			}
		} else {
			if (mCallback != null) {
				sLogger.v("dealResponse responseCode is not ok");
				mCallback.onError(mRequestParams.requestCode, mResponseParams);
			}
		}
	}
	
	private void cancelQueue(){
		if (requestQueue != null) {
			// 取消之前发送的请求
			requestQueue.cancelAll(TAG);
		}
	}
	
	/**
	 * Logs the error and, when the server answered, its status and its body decoded with the
	 * platform default charset. Whatever the status, including 500, and even for a null error, it
	 * leaves TIMEOUT in mResponseParams for dealResponse to report.
	 */
	private void handleError(VolleyError error){
		if(error!=null){
			sLogger.e(error.getMessage(), error);
		}
		
		if (error != null && error.networkResponse != null) {
			sLogger.v("error code == " + error.networkResponse.statusCode);
			byte[] htmlBodyBytes = error.networkResponse.data;
			sLogger.e(new String(htmlBodyBytes), error);
		}
		if (error != null && error.networkResponse != null&& error.networkResponse.statusCode == 500) {
			mResponseParams.responseCode = ResponseCode.TIMEOUT;
		} else {
			mResponseParams.responseCode = ResponseCode.TIMEOUT;
		}
	}
	
	/**
	 * Kept in a field so the finally block in doInBackground can disconnect it; it is set and
	 * cleared on the task's worker thread.
	 */
	private  HttpURLConnection mConnection;
	/**
	 * Used as both the connect limit and the read limit. A silent server can therefore hold the
	 * task up to 20000 ms while connecting and up to 20000 ms on each blocking read.
	 */
	private static final int APP_UPDATE_CHECK_TIMEOUT_MS = 20000;
	/**
	 * doInBackground opens the connection on a worker thread and returns mResponseParams.
	 * onPostExecute then runs on the main thread and calls dealResponse, which reads the field
	 * rather than the result passed to it.
	 */
	public class AppUpdateCheckAyncJobs extends
			AsyncTask<String, Void, ResponseParameters> {

		@Override
		protected ResponseParameters doInBackground(String... urls) {
			try {
				// Only the first argument is used; requestApkUpdateCheck always starts the task
				// with exactly one address.
				URL url = new URL(urls[0]);
				sLogger.d(Thread.currentThread() + " doInBackground" + " url: "
						+ urls[0]);
				mConnection = (HttpURLConnection) url.openConnection();
				mConnection.setRequestProperty("content-type", "application-json");
				mConnection.setConnectTimeout(APP_UPDATE_CHECK_TIMEOUT_MS);
				mConnection.setReadTimeout(APP_UPDATE_CHECK_TIMEOUT_MS);	
				// The HTTP verb comes from mRequestParams.method, so it must be a name
				// HttpURLConnection accepts, such as GET. Any other name throws ProtocolException,
				// which the final catch turns into TIMEOUT.
				mConnection.setRequestMethod(mRequestParams.method);
				sLogger.d(Thread.currentThread() + " response code="
						+ mConnection.getResponseCode());
				// The body is read only for status 200. Any other status leaves responseBody unset
				// and responseCode UNKNOWN, which dealResponse still sends to onError.
				if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {  
					InputStream is = mConnection.getInputStream();  
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					int b = -1;  
					// Copies the stream one byte at a time until read returns -1 at its end;
					// toString then decodes the bytes with the platform default charset.
					while ((b = is.read()) != -1) {  
						baos.write(b);  
					}  
					mResponseParams.responseBody = baos.toString();
					sLogger.d("HttpRequest body:"+mResponseParams.responseBody);
					is.close();  
				}
				sLogger.d("all request message  doInBackground" + " url: "
						+ url + " response code="
						+ mConnection.getResponseCode()+"HttpRequest body:"+mResponseParams.responseBody);
				// OK requires both a 200 status and a non-empty body; a 200 with an empty body
				// stays UNKNOWN.
				if(!TextUtils.isEmpty(mResponseParams.responseBody)){
					mResponseParams.responseCode = ResponseCode.OK;
				}
			} catch (ConnectTimeoutException e) {
				// The three specific catches differ only in their log text, and each sets TIMEOUT
				// like the final Exception catch. They must come before Exception, which would
				// otherwise make them unreachable.
				sLogger.d("AppUpdateCheck Connect time out exception.");
				sLogger.d(" " + e.getMessage());
				mResponseParams.responseCode = ResponseCode.TIMEOUT;
			} catch (SocketTimeoutException e) {
				sLogger.d("AppUpdateCheck Socket time out exception.");
				sLogger.d(" " + e.getMessage());
				mResponseParams.responseCode = ResponseCode.TIMEOUT;
			} catch (HttpHostConnectException e) {
				sLogger.d("AppUpdateCheck Http host connect exception.");
				sLogger.d(" " + e.getMessage());
				mResponseParams.responseCode = ResponseCode.TIMEOUT;
			} catch (Exception e) {
				sLogger.d("AppUpdateCheck exception.");
				sLogger.d(" " + e.getMessage());
				mResponseParams.responseCode = ResponseCode.TIMEOUT;
			} finally {
				// Runs after success and after any caught exception, so the connection is released
				// and the field cleared before the next task uses it.
				if (mConnection != null) {
					mConnection.disconnect();
					mConnection = null;
				}
			}
			return mResponseParams;
		}

		@Override
		protected void onPostExecute(
				ResponseParameters result) {
			// Runs on the main thread after doInBackground. dealResponse reads mResponseParams,
			// which is the same object that arrives here as result.
			super.onPostExecute(result);
			dealResponse();
		}
	}
}
