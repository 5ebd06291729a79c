/*
 * Runs the account and car web calls over Volley and hands each parsed result to a callback
 * supplied by the caller. Each public method first checks connectivity through checkNetwork. When
 * offline it shows a toast, sends nothing and returns false, so no callback fires. Otherwise it
 * gets a RequestBuilder from RequestBuilderFactory, fills in body or URL parameters, builds a
 * string request with a success listener and an error listener, adds it to the given queue and
 * starts the queue. On success the JSON body is parsed into an error code plus payload. Parse
 * failures and network errors report -1, except that a login network error reports
 * RequestBuilder.ERROR_CODE_GENERAL.
 */
package com.letv.auto.account.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.letv.auto.account.R;
import com.letv.auto.account.net.RequestBuilderFactory.RequestType;
import com.letv.auto.account.utils.AccountUtils;
import com.letv.auto.account.utils.StringUtils;
import com.letv.auto.res.net.RequestBuilder;
import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;

import org.json.JSONObject;

public class LetvApiManager {
	private final static LogHelper sLogger = LogHelper.getLogger(LetvApiManager.class.getName());

	/**
	 * Receives the add-car outcome: the parsed errno and the raw data field, or -1 and null when
	 * parsing or the request fails.
	 */
	public static interface AddCarCallback {
		void onAddFinished(int errorCode, String data);
	}

	public static interface GetCarInfoCallback {
		void onGetCarInfo(int errorCode, String data);
	}
	
	public static interface QueryAccountCarCallback {
		void onQueryFinished(int errorCode, String data);
	}
	
	/**
	 * Only the errno is reported for removal; the response's data field is never read.
	 */
	public static interface RemoveCarCallback {
		void onCarRemoved(int errorCode);
	}
	
	/**
	 * isLoginned comes from the response's result flag; token, uid and bean are null whenever the
	 * reply failed to parse or the request errored.
	 */
	public static interface LoginCallback {
		void onLoginFinished(boolean isLoginned, int errorCode, String token, String uid, String bean);
	}
	
	/**
	 * @return whether network connected
	 */
	public static boolean userLogin(final Context context, RequestQueue reqQueue, String username,
			String passwd, final LoginCallback callback) {
		sLogger.d("userLogin called");
		boolean isConnected = checkNetwork(context);
		if (isConnected) {
			// Credentials go in the POST body, which LoginRequestBuilder sends as form fields;
			// only the URL query gets signed.
			RequestBuilder rb = RequestBuilderFactory.buildRequestBuilder(context, RequestType.TYPE_LOGIN);
			rb.setParamsInBody("username", username);
			rb.setParamsInBody("password", passwd);

			Request<String> request = rb.buildRequest(new Listener<String>() {

				@Override
				public void onResponse(String response) {
					sLogger.d("onResponse:" + response);
					// An empty or null body invokes no callback at all, so the caller gets no
					// result in that case.
					if (!TextUtils.isEmpty(response)) {
						JSONObject obj = null;
						try {
							 obj = new JSONObject(response);
							 // All five keys must be present, because a missing one makes
							 // getBoolean or getString throw, which lands in the catch and reports
							 // false with -1; for example
							 // {"result":true,"errorCode":"0","token":"t","uid":"u","bean":"b"}
							 // yields onLoginFinished(true, safeInteger("0"), "t", "u", "b").
							 boolean isLoginned = obj.getBoolean("result");
							 int errorCode = StringUtils.safeInteger(obj.getString("errorCode"));
							 if (callback != null) {
								 callback.onLoginFinished(isLoginned,
										 errorCode,
										 obj.getString("token"),
										 obj.getString("uid"),
										 obj.getString("bean"));
							 }
							 
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null) {
								callback.onLoginFinished(false, -1, null, null, null);
							}
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					sLogger.d("onErrorResponse called");
					if (callback != null) {
						callback.onLoginFinished(false, RequestBuilder.ERROR_CODE_GENERAL, null, null, null);
					}
				}
			});

			// Volley's start() stops any running dispatchers and starts new ones, so the queue
			// runs even if the caller never started it.
			reqQueue.add(request);
			reqQueue.start();
		}
		
		// true only means a request was queued; the outcome arrives later through the callback.
		return isConnected;
	}
	
	/**
	 * @return whether network connected
	 */
	public static boolean addCar(Context context, RequestQueue reqQueue, String carId,
			String carNumber, String carFrame, String carEngine, String carType,
			final AddCarCallback callback) {
		sLogger.d("addCar called");
		boolean isConnected = checkNetwork(context);
		if (isConnected) {
			RequestBuilder rb = RequestBuilderFactory.buildRequestBuilder(context, RequestType.TYPE_ADD_CAR);
			rb.setParamsInBody("car_id", carId);
			rb.setParamsInBody("car_number", carNumber);
			rb.setParamsInBody("car_frame_number", carFrame);
			rb.setParamsInBody("car_engine_number", carEngine);
			rb.setParamsInBody("car_type", carType);
			rb.setParamsInBody("violations_city_id", "000");
			rb.setParamsInBody("client_type", "1");
			
			// The session token comes from the locally stored current account, whereas the other
			// car calls take it as an argument.
			LetvAutoSQLitAccountDAO accountDAO = new LetvAutoSQLitAccountDAO(context);
			String token = accountDAO.getCurrentAccountToken();
			
			// Token and sign travel in the URL query while the car fields go in the PUT body.
			rb.setParamsInUrl("sso_tk", token);
			rb.setParamsInUrl("sign", "0123456");

			Request<String> request = rb.buildRequest(new Listener<String>() {
				@Override
				public void onResponse(String response) {
					sLogger.d("====add car request, response:" + response);
					if (!TextUtils.isEmpty(response)) {
						JSONObject obj = null;
						try {
							 obj = new JSONObject(response);
							 // Car-service replies carry errno and data rather than login's
							 // errorCode; a reply lacking either key is reported as -1 with null
							 // data.
							 int errorCode = StringUtils.safeInteger(obj.getString("errno"));
							 String data = obj.getString("data");
							 if (callback != null) {
								 callback.onAddFinished(errorCode, data);
							 }
							 
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null) {
								 callback.onAddFinished(-1, null);
							}
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (callback != null) {
						 callback.onAddFinished(-1, null);
					}
				}
			});

			reqQueue.add(request);
			reqQueue.start();
		}
		
		return isConnected;
	}
	
	/**
	 * Fetches details for one car type and returns false without queuing anything when offline.
	 */
	public static boolean getCarInfo(Context context, RequestQueue reqQueue, String carType, String token, final GetCarInfoCallback callback) {
		sLogger.d("getCarInfo called");
		boolean isConnected = checkNetwork(context);
		if (isConnected) {
			RequestBuilder rb = RequestBuilderFactory.buildRequestBuilder(context, RequestType.TYPE_GET_CAR);
			// carType is passed to appendParamsInUrl rather than set as a named parameter, before
			// sso_tk and sign are added.
			rb.appendParamsInUrl(carType);
			rb.setParamsInUrl("sso_tk", token);
			rb.setParamsInUrl("sign", "0123456");

			Request<String> request = rb.buildRequest(new Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (!TextUtils.isEmpty(response)) {
						JSONObject obj = null;
						try {
							 obj = new JSONObject(response);
							 int errorCode = StringUtils.safeInteger(obj.getString("errno"));
							 String data = obj.getString("data");
							 if (callback != null) {
								 callback.onGetCarInfo(errorCode, data);
							 }
							 
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null) {
								 callback.onGetCarInfo(-1, null);
							}
						}
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (callback != null) {
						 callback.onGetCarInfo(-1, null);
					}
				}
			});

			reqQueue.add(request);
			reqQueue.start();
		}
	
		return isConnected;
	}

	/**
	 * Lists the cars bound to the account that the token identifies; the data string is handed
	 * back unparsed.
	 */
	public static boolean queryAccountCar(Context context, RequestQueue reqQueue, String token, final QueryAccountCarCallback callback) {
		sLogger.d("getCarInfo called");
		boolean isConnected = checkNetwork(context);
		if (isConnected) {
			RequestBuilder rb = RequestBuilderFactory.buildRequestBuilder(context, RequestType.TYPE_QUERY_CAR);
			rb.setParamsInUrl("sso_tk", token);
			rb.setParamsInUrl("sign", "0123456");

			Request<String> request = rb.buildRequest(new Listener<String>() {
				@Override
				public void onResponse(String response) {
					sLogger.d("query account car, response:" + response);
					if (!TextUtils.isEmpty(response)) {
						JSONObject obj = null;
						try {
							 obj = new JSONObject(response);
							 int errorCode = StringUtils.safeInteger(obj.getString("errno"));
							 String data = obj.getString("data");
							 if (callback != null) {
								 callback.onQueryFinished(errorCode, data);
							 }
							 
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null) {
								 callback.onQueryFinished(-1, null);
							}
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (callback != null) {
						 callback.onQueryFinished(-1, null);
					}
				}
			});

			reqQueue.add(request);
			reqQueue.start();
		}
		
		return isConnected;
	}
	
	/**
	 * Unlike the other car calls, removal sends no sign parameter: token, car id and client type
	 * all go in the URL of the DELETE.
	 */
	public static boolean removeCar(Context context, RequestQueue reqQueue, String token, String carId, final RemoveCarCallback callback) {
		boolean isConnected = checkNetwork(context);
		if (isConnected) {
			RequestBuilder rb = RequestBuilderFactory.buildRequestBuilder(context, RequestType.TYPE_REMOVE_CAR);
			rb.setParamsInUrl("sso_tk", token);
			rb.setParamsInUrl("car_id", carId);
			rb.setParamsInUrl("client_type", "1");
			
			Request<String> request = rb.buildRequest(new Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (!TextUtils.isEmpty(response)) {
						JSONObject obj = null;
						try {
							 obj = new JSONObject(response);
							 // Only errno is read, so a reply without data still reports its code;
							 // a reply without errno reports -1.
							 int errorCode = StringUtils.safeInteger(obj.getString("errno"));
							 if (callback != null) {
								 callback.onCarRemoved(errorCode);
							 }
							 
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null) {
								 callback.onCarRemoved(-1);
							}
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (callback != null) {
						 callback.onCarRemoved(-1);
					}
				}
			});

			reqQueue.add(request);
			reqQueue.start();
		}
		
		return isConnected;
	}
	
	/**
	 * Shows a short no-network toast when offline; Toast.makeText needs a thread with a Looper, so
	 * the public methods must be called from such a thread.
	 */
	private static boolean checkNetwork(Context context) {
		boolean isConnected = true;
		if (!AccountUtils.isNetworkConnected(context)) {
			isConnected = false;
			Toast.makeText(context,
					context.getString(R.string.warning_sign_in_no_web),
					Toast.LENGTH_SHORT).show();
		}
		
		return isConnected;
	}
}
