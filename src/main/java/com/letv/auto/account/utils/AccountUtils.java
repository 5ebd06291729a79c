/*
 * Gives the account screens one static entry point to the app database and to small platform
 * helpers. Account and car records go through a new user-info DAO created on each call, so this
 * class holds no state between calls. Network state and number parsing are passed on to
 * DevicesInfoUtils and StringUtils. The keyboard helpers use the InputMethodManager system
 * service.
 */
package com.letv.auto.account.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.letv.auto.account.AccountInfo;
import com.letv.auto.account.model.CarInfo;
import com.letv.auto.userinfo.beans.AccountBean;
import com.letv.auto.userinfo.beans.CarBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteCarDAO;

import org.json.JSONObject;

/**
 * The account library's way to the app database (the user-info DAOs) and small helpers.
 */
public class AccountUtils {

    /**
     * Stores the signed-in user (JSON from the server) as the selected account.
     */
    public static void recordUserInfo(Context context, String bean, String account, String token) {
        AccountInfo.saveUserInfo(bean, token, context);
    }

    /** The selected account, or null. */
    public static AccountBean getAccountFromAppDb(Context context) {
        // A fresh DAO is built per call, so the result reflects the database at the moment of the
        // call.
        return new LetvAutoSQLitAccountDAO(context).findAccountElementBean();
    }

    public static void addCarInfoInAppDb(Context context, CarBean bean) {
        new LetvAutoSQLiteCarDAO(context).newCarElement(bean);
    }

    public static void updateCarInfoInAppDb(Context context, CarBean bean) {
        new LetvAutoSQLiteCarDAO(context).updateCarElement(bean);
    }

    /** Replaces the account's cars in the database with the account cars held in memory. */
    public static void resetAccountCarsInAppDb(Context context, String uid) {
        LetvAutoSQLiteCarDAO dao = new LetvAutoSQLiteCarDAO(context);
        // The delete must run before the inserts; otherwise cars already stored for this uid would
        // stay next to the in-memory copies and appear twice.
        dao.deleteAllItemData(uid);
        for (CarInfo car : CarInfo.getAccountCars()) {
            dao.newCarElement(car.getBean());
        }
    }

    public static void setCurrentCarInAppDb(Context context, String webId, String uid) {
        LetvAutoSQLiteCarDAO dao = new LetvAutoSQLiteCarDAO(context);
        // Clearing every selected flag under the uid first means that, after the next call, only
        // the car with this webId is marked current.
        dao.resetSelectedFlagBeforeUpdateNewSelectedCarWebId(uid);
        dao.setSelectedCurrentCarUnderAccount(webId, uid);
    }

    public static void removeCarInAppDb(Context context, String webId) {
        new LetvAutoSQLiteCarDAO(context).deleteItemData(webId);
    }

    public static boolean isNetworkConnected(Context context) {
        return DevicesInfoUtils.isNetworkConnected(context);
    }

    /** The value as text, "" when missing. */
    public static String getJSONString(JSONObject obj, String key) {
        return obj.optString(key);
    }

    /**
     * Uses StringUtils.safeInteger, which trims the text, so " 42 " gives 42, while null or "4a"
     * gives 0 instead of throwing.
     */
    public static int safeInteger(String text) {
        return StringUtils.safeInteger(text);
    }

    public static void hideInputMethod(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputMethod(Context context, View view) {
        // The view takes focus first because the input method only opens for the focused view.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
