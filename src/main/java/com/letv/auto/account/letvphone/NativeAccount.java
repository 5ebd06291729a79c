/*
 * Static helpers that read the Android AccountManager for accounts of type "com.letv": whether an
 * authenticator for that type is installed, whether such an account exists, and the first
 * account's name, auth token and stored user data. Each account lookup goes through
 * getAccountsByType and reads only index 0, so with several accounts only the first is used.
 */
package com.letv.auto.account.letvphone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public class NativeAccount {

    public static final String ACCOUNT_TYPE = "com.letv";
    public static final String AUTH_TOKEN_TYPE_LETV = "tokenTypeLetv";

    /**
     * Scans every registered authenticator type and stops at the first whose type equals
     * ACCOUNT_TYPE; returns false when none match, including when the list is empty.
     */
    public static boolean hasLetvAuthenticator(Context context) {
        AuthenticatorDescription[] authenticatorTypes = AccountManager.get(context).getAuthenticatorTypes();

        boolean hasLetv = false;
        for (AuthenticatorDescription authenticatorType : authenticatorTypes) {
            if (ACCOUNT_TYPE.equals(authenticatorType.type)) {
                hasLetv = true;
                break;
            }
        }

        return hasLetv;
    }

    /**
     * True only when at least one account of ACCOUNT_TYPE exists; the null check guards the array
     * before its length is read.
     */
    public static boolean isLogin(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        boolean isLogin = false;
        if (accounts != null && accounts.length > 0) {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * Returns "" when no account exists, otherwise the first account's name.
     */
    public static String getLoginName(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        String name = "";
        if (accounts != null && accounts.length > 0) {
            name = accounts[0].name;
        }
        return name;
    }

    /**
     * 获取用户的TOKEN
     */
    public static String getToken(Context context, boolean notifyAuthFailure) {
        // Starts as "" so that any of the three caught exceptions leaves "" as the result.
        String token = "";
        AccountManager manager = AccountManager.get(context);
        // Expects at least one account of ACCOUNT_TYPE, since index 0 is read without a length
        // check; isLogin can be checked first.
        Account[] accts = manager.getAccountsByType(ACCOUNT_TYPE);
        try {
            // blockingGetAuthToken waits for the authenticator, so this must not run on the main
            // thread; notifyAuthFailure asks AccountManager to show a notification when the
            // credentials need the user.
            token = manager.blockingGetAuthToken(accts[0], AUTH_TOKEN_TYPE_LETV, notifyAuthFailure);
        } catch (OperationCanceledException e) {
            //获取token失败时返回""
        } catch (IOException e) {
        } catch (AuthenticatorException e) {
        }
        return token;
    }

    /**
     * 获取用户的uid
     */
    public static String getUID(Context context) {
        AccountManager manager = AccountManager.get(context);
        // Same precondition as getToken: an account of ACCOUNT_TYPE must exist, and the value
        // comes from its "UID" user-data key.
        Account account = manager.getAccountsByType(ACCOUNT_TYPE)[0];
        return manager.getUserData(account, "UID");
    }

    /**
     * 获取用户的信息
     */
    public static String getUserInfoAllbeans(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account account = manager.getAccountsByType(ACCOUNT_TYPE)[0];
        // Reads the "UserInfo" user-data key of the first account; same precondition as getUID.
        return manager.getUserData(account, "UserInfo");
    }

}
