/*
 * Holds one account's profile fields, built either from a JSON object by createUserInfo or from
 * values passed to a constructor. Both constructors go through init, which sets every profile
 * field and clears the icon; only the ten-argument constructor also keeps the raw JSON text. The
 * icon is never derived from the picture field and must be supplied through setIcon.
 */
package com.letv.auto.account.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.letv.auto.account.utils.AccountUtils;

import org.json.JSONObject;

public class LetvUserInfo {
    private static final String TAG = "SignInActivity";
    
    /**
     * Gender codes; getGender returns whatever integer was parsed, and nothing here checks it
     * against these values.
     */
    public static final int USER_GENDER_UNKNOWN = 0;
    public static final int USER_GENDER_MALE = 1;
    public static final int USER_GENDER_FEMALE = 2;

    private static final String KEY_UID = "uid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NICK_NAME = "nickname";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_QQ_NUMBER = "qq";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_PICTURE = "picture";
    private static final String KEY_GENDER = "gender";
    
    /**
     * Not set from JSON: null until setIcon is called, and reset to null by every init call.
     */
    private Drawable mIcon;
    private String mUID;
    private String mUsername;
    private String mNickName;
    private String mEmail;
    private String mQQNumber;
    private String mMobile;
    private String mBirthday;
    private String mPicture;
    private int mGender;
    /**
     * Source JSON text, kept as given; null when the object is built with the nine-argument
     * constructor.
     */
    private String mRawData;
    
    /**
     * Returns null unless both uid and username are non-empty; the other seven keys are read only
     * after that check passes.
     */
    public static LetvUserInfo createUserInfo(JSONObject rawObj) {
        LetvUserInfo userInfo = null;
        
        String uid = AccountUtils.getJSONString(rawObj, KEY_UID);
        String username = AccountUtils.getJSONString(rawObj, KEY_USERNAME);
        
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(username)) {
            String nickname = AccountUtils.getJSONString(rawObj, KEY_NICK_NAME);
            String email = AccountUtils.getJSONString(rawObj, KEY_EMAIL);
            String qq = AccountUtils.getJSONString(rawObj, KEY_QQ_NUMBER);
            String mobile = AccountUtils.getJSONString(rawObj, KEY_MOBILE);
            String birthday = AccountUtils.getJSONString(rawObj, KEY_BIRTHDAY);
            String picture = AccountUtils.getJSONString(rawObj, KEY_PICTURE);
            // Gender arrives as a string and is converted with AccountUtils.safeInteger before it
            // is stored.
            int gender = AccountUtils.safeInteger(AccountUtils.getJSONString(rawObj, KEY_GENDER));
            // rawObj.toString() stores the whole object, including keys this class does not read.
            userInfo = new LetvUserInfo(uid, username, nickname, email, qq, mobile, birthday, picture, gender, rawObj.toString());
        }
        
        return userInfo;
    }
    
    /**
     * Leaves mRawData null, so getRawData returns null for objects built this way.
     */
    public LetvUserInfo(String uid,
                        String username,
                        String nickname,
                        String email,
                        String qq,
                        String mobile,
                        String birthday,
                        String picture,
                        int gender) {
        init(uid, username, nickname, email, qq, mobile, birthday, picture, gender);
    }
    
    /**
     * mRawData is set before init, and init never touches it, so it survives later init calls.
     */
    public LetvUserInfo(String uid, 
    		            String username,
                        String nickName,
                        String email,
                        String qq,
                        String mobile,
                        String birthday,
                        String picture,
                        int gender,
                        String rawData) {
        mRawData = rawData;
        init(uid, username, nickName, email, qq, mobile, birthday, picture, gender);
    }
    
    /**
     * Public, so callers can overwrite every profile field at once; doing so also drops any icon
     * set earlier.
     */
    public void init(String uid, String username, String nickName, String email, String qq, String mobile, String birthday, String picture, int gender) {
    	mUsername = username;
        mNickName = nickName;
        mEmail = email;
        mQQNumber = qq;
        mUID = uid;
        mMobile = mobile;
        mBirthday = birthday;
        mPicture = picture;
        mGender = gender;
        mIcon = null;
    }
    
    public String getUsername() {
    	return mUsername;
    }
    
    public String getNickname() {
        return mNickName;
    }
    
    public String getEmail() {
        return mEmail;
    }
    
    public String getQQNumber() {
        return mQQNumber;
    }
    
    public String getUID() {
        return mUID;
    }
    
    public String getMobile() {
        return mMobile;
    }
    
    public String getBirthday() {
        return mBirthday;
    }
    
    public String getPicture() {
        return mPicture;
    }
    
    public int getGender() {
        return mGender;
    }
    
    public String getRawData() {
        return mRawData;
    }
    
    public String buildUserInfo(Context ctx) {
        return "test!";
    }
    
    public Drawable getIcon() {
        return mIcon;
    }
    
    public void setIcon(Drawable d) {
        mIcon = d;
    }
}
