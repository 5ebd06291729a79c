/*
 * Resolves the current car's model id to its brand, series and model text on a background thread
 * and stores the result in the current car's type. loadCarType starts the task only when that type
 * is invalid and an id exists. doInBackground queries CarTypeDatabaseHelper, and onPostExecute, on
 * the main thread, parses the result and then tells the listener.
 */
package com.letv.auto.account.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

public class CarTypeLoader extends AsyncTask<Void, Void, String> {
    private Context mContext;
    private String mTypeId;
    private CarTypeLoadListener mListener = null;
    
    public static interface CarTypeLoadListener {
        public void onCarTypeLoaded(String id, String typeInfo);
    }

    public CarTypeLoader(Context context, String typeId, CarTypeLoadListener listener) {
        mContext = context;
        mTypeId = typeId;
        mListener = listener;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        return CarTypeDatabaseHelper.getInstance(mContext).queryType(mTypeId);
    }

    /**
     * The result is null when no model matches, and it is still passed to parseType and to the
     * listener.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CarInfo.getCurrentCar().getCarType().parseType(result);
        if (mListener != null) {
            mListener.onCarTypeLoaded(mTypeId, result);
        }
    }
    
    public static void loadCarType(Context context,
                                   CarTypeLoadListener listener) {
        String id = CarInfo.getCurrentCar().getBean().getmModelName();
        if (CarInfo.getCurrentCar().getCarType().isInvalid() && !TextUtils.isEmpty(id)) {
            // Passes the application context so the task does not hold the caller's context, and
            // runs on the thread pool executor so it can run alongside other tasks.
            new CarTypeLoader(context.getApplicationContext(), id, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
