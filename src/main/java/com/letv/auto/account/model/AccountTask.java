/*
 * One AsyncTask class for several account and car operations on the app database, chosen by a
 * TaskType that the build* factories set, since the constructor is private. doInBackground runs
 * the matching AccountUtils or AccountInfo call off the main thread, and onPostExecute routes the
 * outcome to the listener the factory set for that type. Only the login check and the get-account
 * task yield a value; the add and update car tasks have no listener, and the reset, set-current
 * and remove tasks report only completion.
 */
package com.letv.auto.account.model;

import android.content.Context;
import android.os.AsyncTask;

import com.letv.auto.account.AccountInfo;
import com.letv.auto.account.utils.AccountUtils;
import com.letv.auto.userinfo.beans.AccountBean;
import com.letv.auto.userinfo.beans.CarBean;

/**
 * The AccountBean result is non-null only for TYPE_GET_ACCOUNT, and even then only if AccountUtils
 * returns one.
 */
public class AccountTask extends AsyncTask<Void, Void, AccountBean> {

    public enum TaskType {
        TYPE_ACCOUNT_LOGIN,
        TYPE_GET_ACCOUNT,
        TYPE_ADD_CAR,
        TYPE_UPDATE_CAR,
        TYPE_RESET_ACCOUNT_CAR,
        TYPE_SET_CURRENT_CAR,
        TYPE_REMOVE_CAR,
    }

    private Context mContext;
    private TaskType mTaskType;
    private OnGetAccountListener mListener = null;
    private OnAccountLoginListener mLoginListener = null;
    private OnTaskFinishListener mTaskFinishListener = null;
    /**
     * Holds the login check made on the background thread until onPostExecute hands it to
     * mLoginListener.
     */
    private boolean mIsLoginned = false;
    private CarBean mCarBean;
    private String mUid;

    private AccountTask(Context context) {
        mContext = context;
    }

    /**
     * Each factory calls this once, passing null for what its type does not use, so a task carries
     * at most one listener.
     */
    private void setParams(TaskType taskType, CarBean carBean, String uid,
                           OnGetAccountListener getAccountListener,
                           OnAccountLoginListener loginListener,
                           OnTaskFinishListener taskFinishListener) {
        mTaskType = taskType;
        mCarBean = carBean;
        mUid = uid;
        mListener = getAccountListener;
        mLoginListener = loginListener;
        mTaskFinishListener = taskFinishListener;
    }

    public static AccountTask buildLoginAccountTask(Context context, OnAccountLoginListener listener) {
        AccountTask task = new AccountTask(context);
        task.setParams(TaskType.TYPE_ACCOUNT_LOGIN, null, null, null, listener, null);
        return task;
    }

    public static AccountTask buildGetAccountTask(Context context, OnGetAccountListener listener) {
        AccountTask task = new AccountTask(context);
        task.setParams(TaskType.TYPE_GET_ACCOUNT, null, null, listener, null, null);
        return task;
    }

    public static AccountTask buildAddCarTask(Context context, CarBean carBean) {
        AccountTask task = new AccountTask(context);
        task.setParams(TaskType.TYPE_ADD_CAR, carBean, null, null, null, null);
        return task;
    }

    public static AccountTask buildUpdateCarTask(Context context, CarBean carBean) {
        AccountTask task = new AccountTask(context);
        task.setParams(TaskType.TYPE_UPDATE_CAR, carBean, null, null, null, null);
        return task;
    }

    /**
     * The uid selects whose cars AccountUtils resets; a null listener means no completion
     * callback.
     */
    public static AccountTask buildResetCarsTask(Context context, String uid, OnTaskFinishListener listener) {
        AccountTask task = new AccountTask(context);
        task.setParams(TaskType.TYPE_RESET_ACCOUNT_CAR, null, uid, null, null, listener);
        return task;
    }

    /**
     * carBean must be non-null, since its web id is read in the background.
     */
    public static AccountTask buildSetCurrentCarTask(Context context, CarBean carBean, String uid,
                                                     OnTaskFinishListener listener) {
        AccountTask task = new AccountTask(context);
        task.setParams(TaskType.TYPE_SET_CURRENT_CAR, carBean, uid, null, null, listener);
        return task;
    }

    /**
     * carBean must be non-null, since its web id is read in the background.
     */
    public static AccountTask buildRemoveCarTask(Context context, CarBean carBean, OnTaskFinishListener listener) {
        AccountTask task = new AccountTask(context);
        task.setParams(TaskType.TYPE_REMOVE_CAR, carBean, null, null, null, listener);
        return task;
    }

    @Override
    protected AccountBean doInBackground(Void... params) {
        // Stays null for every type except TYPE_GET_ACCOUNT.
        AccountBean account = null;
        switch (mTaskType) {
            case TYPE_ACCOUNT_LOGIN:
                // Stored in a field rather than returned because the result type is AccountBean.
                mIsLoginned = AccountInfo.isLogIn(mContext);
                break;
            case TYPE_GET_ACCOUNT:
                account = AccountUtils.getAccountFromAppDb(mContext);
                break;
            case TYPE_ADD_CAR:
                AccountUtils.addCarInfoInAppDb(mContext, mCarBean);
                break;
            case TYPE_UPDATE_CAR:
                AccountUtils.updateCarInfoInAppDb(mContext, mCarBean);
                break;
            case TYPE_RESET_ACCOUNT_CAR:
                AccountUtils.resetAccountCarsInAppDb(mContext, mUid);
                break;
            case TYPE_SET_CURRENT_CAR:
                AccountUtils.setCurrentCarInAppDb(mContext, mCarBean.getmWebId(), mUid);
                break;
            case TYPE_REMOVE_CAR:
                AccountUtils.removeCarInAppDb(mContext, mCarBean.getmWebId());
                break;
        }
        return account;
    }

    /**
     * Runs on the main thread; each branch checks both the task type and its listener, so tasks
     * built without a listener finish silently, and TYPE_ADD_CAR and TYPE_UPDATE_CAR never call
     * back.
     */
    @Override
    protected void onPostExecute(AccountBean accountBean) {
        super.onPostExecute(accountBean);
        if (mTaskType == TaskType.TYPE_GET_ACCOUNT && mListener != null) {
            mListener.onGetAccount(accountBean);
        }
        if (mTaskType == TaskType.TYPE_ACCOUNT_LOGIN && mLoginListener != null) {
            mLoginListener.onAccountLogin(mIsLoginned);
        }
        // These three types share mTaskFinishListener and carry no result, only the fact that the
        // database call returned.
        if ((mTaskType == TaskType.TYPE_RESET_ACCOUNT_CAR ||
                mTaskType == TaskType.TYPE_SET_CURRENT_CAR ||
                mTaskType == TaskType.TYPE_REMOVE_CAR)
                && mTaskFinishListener != null) {
            mTaskFinishListener.onTaskFinished();
        }
    }

    public interface OnGetAccountListener {
        void onGetAccount(AccountBean account);
    }

    public interface OnAccountLoginListener {
        void onAccountLogin(boolean isLogin);
    }

    public interface OnTaskFinishListener {
        void onTaskFinished();
    }

}
