/*
 * Background task that fills in brand, series and type for cars in the shared CarInfo account-car
 * list by looking up each car's model id in CarTypeDatabaseHelper, then calls the listener on the
 * main thread. Start it through loadAccountCarType, which passes the application context and runs
 * it on the thread-pool executor so it can overlap other AsyncTasks.
 */
package com.letv.auto.account.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.List;

public class AccountCarTypeLoader extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private OnAccountCarTypeLoadListener mListener;

    public AccountCarTypeLoader(Context context, OnAccountCarTypeLoadListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        queryAllAccountCarTypes();
        return null;
    }

    private void queryAllAccountCarTypes() {
        // Locks only this loader instance, so two loaders running at once do not exclude each
        // other while editing the shared list.
        synchronized (this) {
            List<CarInfo> accountCars = CarInfo.getAccountCars();
            int size = accountCars.size();
            for (int i = 0; i < size; i++) {
                CarInfo carInfo = accountCars.get(i);
                // The bean's model-name field holds the id passed to queryType.
                String carModelId = carInfo.getBean().getmModelName();
                // Only cars with an incomplete type and a non-empty model id are looked up;
                // parseType ignores null or a result that does not split into exactly three parts,
                // so such cars stay invalid.
                if (carInfo.getCarType().isInvalid() && !TextUtils.isEmpty(carModelId)) {
                    CarTypeDatabaseHelper helper = CarTypeDatabaseHelper.getInstance(mContext);
                    String type = helper.queryType(carModelId);
                    carInfo.getCarType().parseType(type);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null) {
            mListener.onAccountCarTypeLoaded();
        }
    }

    public static void loadAccountCarType(Context context, OnAccountCarTypeLoadListener listener) {
        // Passing the application context keeps the background task from holding a shorter-lived
        // context.
        AccountCarTypeLoader loader = new AccountCarTypeLoader(context.getApplicationContext(), listener);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public interface OnAccountCarTypeLoadListener {
        void onAccountCarTypeLoaded();
    }

}
