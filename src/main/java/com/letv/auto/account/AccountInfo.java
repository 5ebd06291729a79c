/*
 * Static helpers over the account SQLite DAO. Each call builds a fresh DAO from the given Context,
 * and being logged in means some stored account is marked selected. The getters return an empty
 * string when no account is selected, otherwise the selected account's value. saveUserInfo parses
 * a user JSON string, fills an AccountBean marked selected and not to be saved, and hands it to
 * AccountDataHelper to store.
 */
package com.letv.auto.account;

import android.content.Context;

import com.letv.auto.account.model.LetvUserInfo;
import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.AccountBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.datahelper.AccountDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关信息。
 */
public class AccountInfo {

    private static final LogHelper sLogger = LogHelper.getLogger(AccountInfo.class.getSimpleName());

    public static boolean isLogIn(Context context) {
        LetvAutoSQLitAccountDAO dao = new LetvAutoSQLitAccountDAO(context);
        return dao.isAnySelectedAccount();
    }

    /**
     * 退出账号，丢掉token。
     */
    public static void logout(Context context) {
        LetvAutoSQLitAccountDAO dao = new LetvAutoSQLitAccountDAO(context);
        // The check skips the reset when no account is selected, so logging out twice does nothing
        // extra.
        if (dao.isAnySelectedAccount()) {
            dao.resetAccountSelectedStatusToFalse();
        }
    }

    /**
     * @return 用户token
     */
    public static String getToken(Context context) {
        String token = "";
        LetvAutoSQLitAccountDAO dao = new LetvAutoSQLitAccountDAO(context);
        if (dao.isAnySelectedAccount()) {
            token = dao.getCurrentAccountToken();
        }
        return token;
    }

    /**
     * @return 用户名
     */
    public static String getUsername(Context context) {
        String name = "";
        LetvAutoSQLitAccountDAO dao = new LetvAutoSQLitAccountDAO(context);
        if (dao.isAnySelectedAccount()) {
            name = dao.getCurrentAccountAccountString();
        }
        return name;
    }

    /**
     * @return 用户头像的url
     */
    public static String getIconUrl(Context context) {
        String url = "";
        LetvAutoSQLitAccountDAO dao = new LetvAutoSQLitAccountDAO(context);
        if (dao.isAnySelectedAccount()) {
            url = dao.getCurrentAccountIconUrl();
        }
        return url;
    }

    public static void saveUserInfo(String bean, String token,Context context) {
        try {
            sLogger.d("bean="+bean);
            // A malformed bean string throws JSONException here. It is only logged, so nothing is
            // stored and the caller gets no signal of the failure.
            LetvUserInfo userInfo = LetvUserInfo.createUserInfo(new JSONObject(bean));
            AccountBean accountB = new AccountBean();
            accountB.setmAccount(userInfo.getUsername());
            // The password is left empty and the need-save flag is the string "false". The
            // selected flag "true" marks this account selected, which is the state isLogIn and the
            // getters check.
            accountB.setmPassword("");
            accountB.setmNeedSave("false");
            accountB.setmSelected("true");
            accountB.setmToken(token);
            accountB.setEmail(userInfo.getEmail());
            accountB.setMobile(userInfo.getMobile());
            accountB.setUID(userInfo.getUID());
            accountB.setUsername(userInfo.getUsername());
            accountB.setQQNumber(userInfo.getQQNumber());
            accountB.setNickname(userInfo.getNickname());
            accountB.setmIconUrl(userInfo.getPicture());

            AccountDataHelper aDataHelper = new AccountDataHelper(accountB, context);
            aDataHelper.execute();
        } catch (JSONException e) {
            sLogger.d("JSONException="+e.getMessage());
        }
    }
}
