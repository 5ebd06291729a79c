/*
 * Fetches a JSON object of parameters over HTTP on a background task and caches chosen string
 * values in a static in-memory map backed by private SharedPreferences. appLaunched checks the
 * network, then an AsyncTask resets state, downloads, merges values through OtaParams.updateParams
 * and stores the request time. It then reports success or failure to the listener on the main
 * thread. Reads try memory first, then preferences, then the caller's default.
 */
package com.letv.net;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LetvOtaManager {
	public static final String TAG = "LetvOtaManager";

	private static final boolean V = false;

	public enum ErrorCode {
		SUCCESS,

		NETWORK_ERROR,

		INTERNAL_ERROR
	}

	@SuppressLint("CommitPrefEdits")
	public static class OtaParams {

		/**
		 * Shared by every manager instance; clear() empties only this map, so later reads refill
		 * it from preferences.
		 */
		protected static HashMap<String, String> sValues = new HashMap<String, String>();
		/**
		 * Whitelist of JSON keys to store; while it is null, every key is skipped and nothing is
		 * saved.
		 */
		protected static ArrayList<String> sKeysFilter;
		/**
		 * Created lazily from the first Context passed in; later contexts reuse the same
		 * preferences.
		 */
		private static SharedPreferences mParamPrefs;

		protected OtaParams() {

		}

		public static final void clear() {
			sValues.clear();
		}

		/**
		 * Returns true only if at least one whitelisted string value differs from the cached one.
		 * On a parse failure the editor is still saved, so values put before the exception
		 * persist.
		 */
		static final boolean updateParams(Context context, String jsonLike) {
			if (TextUtils.isEmpty(jsonLike)) {
				return false;
			}

			boolean changed = false;
			SharedPreferences.Editor editor = getParamPrefs(context).edit();
			try {
				changed = parseAndSaveJsonResult(context, jsonLike, editor);
			} catch (Exception e) {
				Log.e(TAG, "Failed to parse OTA params.");
			}
			save(editor);

			return changed;
		}

		private static boolean parseAndSaveJsonResult(Context context, String jsonLike, SharedPreferences.Editor editor) throws JSONException {
			// A top-level value that is not an object, such as an array, throws
			// ClassCastException, which updateParams catches.
			JSONObject jo = (JSONObject)new JSONTokener(jsonLike).nextValue();

			boolean changed = false;
			Iterator<?> it = jo.keys();
			while (it.hasNext()) {
				String key = (String)it.next();
				if (sKeysFilter == null || !sKeysFilter.contains(key)) {
					continue;
				}

				Object value = jo.get(key);
				boolean updated = false;
				// Only string values count: {"k":"5"} is stored, but {"k":5} or a nested object is
				// ignored.
				if (value != null && value instanceof String) {
					updated = updateParamString(context, editor, key, (String)value);
				}

				if (updated) {
					changed = true;
				}
			}
			return changed;
		}

		/*
		 * Parameters
		 */
		private static final String OTA_LAST_REQUEST_TIME = "OTA_LAST_REQUEST_TIME";
		
		static final long getOtaLastRequestTime(Context context) {
			return getParamLong(context, OTA_LAST_REQUEST_TIME, 0);
		}

		static final void setOtaLastRequestTime(Context context, long time) {
			sValues.put(OTA_LAST_REQUEST_TIME, String.valueOf(time));
			// Written synchronously with commit, unlike the batched save used by updateParams.
			getParamPrefs(context).edit().putString(OTA_LAST_REQUEST_TIME, String.valueOf(time)).commit();
		}

		/**
		 * A stored "abc" fails Long.parseLong, so def is returned; a missing key also yields def.
		 */
		protected static long getParamLong(Context context, String key, long def) {
			String value = getParamString(context, key, null);

			long paramL = def;
			if (value != null) {
				try {
					paramL = Long.parseLong(value);
				} catch (NumberFormatException e) {}
			}
			return paramL;
		}

		private static final boolean updateParamString(Context context, SharedPreferences.Editor editor, String key, String value) {
			String oldV = getParamString(context, key, null);
			// Unchanged values are not rewritten, so the changed flag stays false for them.
			if (!TextUtils.equals(oldV, value)) {
				sValues.put(key, value);
				editor.putString(key, value);
				return true;
			}
			return false;
		}

		/**
		 * A hit in preferences is copied into sValues so later lookups skip the preferences read.
		 */
		protected static String getParamString(Context context, String key, String def) {
			String param = sValues.get(key);
			if (param != null) {
				return param;
			}

			param = getParamPrefs(context).getString(key, null);
			if (param != null) {
				sValues.put(key, param);
				return param;
			}

			param = def;
			return param;
		}

		static SharedPreferences getParamPrefs(Context context) {
			if (mParamPrefs == null) {
				// One file per package, e.g. package "a.b" gives "ota.param_a.b".
				final String prefsId = String.format("ota.param_%s", context.getPackageName());
				mParamPrefs = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE);
			}
			return mParamPrefs;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		private static void save(SharedPreferences.Editor editor) {
			// apply writes asynchronously and exists from API 9; older systems fall back to the
			// blocking commit.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}

	public static interface OtaListener {

		void onReceiveOta(OtaResult result);

		void onFailedToReceiveOta(OtaResult result, ErrorCode errorCode);
	}

	public static final class OtaResult {
		public String params;
	}

	private final Context mContext;
	private final String mOtaApiUri;
	private OtaListener mOtaListener;
	private boolean mDebug = false;
	/**
	 * The same result object is reused and handed to the listener on every fetch; clear() nulls
	 * its params.
	 */
	private OtaResult mOtaResult = new OtaResult();
	/**
	 * Null means success; only fetchOtaParams sets NETWORK_ERROR.
	 */
	private ErrorCode mErrorCode = null;
	private boolean mIsReady;

	public LetvOtaManager(Context context, String otaApiUri) {
		mContext = context;
		mOtaApiUri = otaApiUri;
	}

	public final void setDebug(boolean mode) {
		mDebug = mode;
	}

	public final boolean isReady() {
		return mIsReady;
	}

	public final void setOtaListener(OtaListener l) {
		mOtaListener = l;
	}

	public final void appLaunched() {
		checkAndFetchOtaParams();
	}
	
	private void checkAndFetchOtaParams() {
		Context context = mContext;
		// Without a network nothing is fetched and the listener is not called.
		if (!LetvNetUtils.isNetworkReady(context)) {
			return;
		}

		if (fetchConditionHaveBeenMet(context)) {
			asyncFetchOtaParams(context);
		}
	}
	
	/**
	 * Whether the OTA params may be fetched now; currently always allowed.
	 * 
	 * @param context
	 * @return
	 */
	private boolean fetchConditionHaveBeenMet(Context context) {
		return true;
	}
	
	private void asyncFetchOtaParams(final Context context) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Resets params, error code and the ready flag so a previous fetch's outcome
				// cannot leak into this one.
				clear();
				if (fetchOtaParams()) {
					// The request time is recorded only for a non-empty response, whatever
					// updateParams returns.
					OtaParams.updateParams(context, getOtaResult().params);
					OtaParams.setOtaLastRequestTime(context, new Date().getTime());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Only a set error code leads to failure, so a response that fails to parse is
				// still reported as received.
				if (mErrorCode != null) {
					mIsReady = false;
					if (mOtaListener != null) {
						mOtaListener.onFailedToReceiveOta(getOtaResult(), mErrorCode);
					}
				} else {
					mIsReady = true;
					if (mOtaListener != null) {
						mOtaListener.onReceiveOta(getOtaResult());
					}
				}
			}
		}.execute();
	}
	
	private boolean fetchOtaParams() {
		boolean success = false;
		// A null or empty body is treated as NETWORK_ERROR.
		String paramsJson = LetvNetUtils.httpGet(mOtaApiUri);
		if (mDebug) {
			log("Ota params: " + paramsJson);
		}

		if (!TextUtils.isEmpty(paramsJson)) {
			getOtaResult().params = paramsJson;
			success = true;
		} 
		else {
			clear();
			mErrorCode = ErrorCode.NETWORK_ERROR;
			success = false;
		}

		return success;
	}
	
	private OtaResult getOtaResult() {
		if (mOtaResult == null) {
			mOtaResult = new OtaResult();
		}
		return mOtaResult;
	}
	
	private void clear() {
		if (mOtaResult != null) {
			mOtaResult.params = null;
		}
		mErrorCode = null;
		mIsReady = false;
	}
	
	private void log(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}
}
