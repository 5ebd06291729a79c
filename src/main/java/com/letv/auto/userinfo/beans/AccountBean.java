/*
 * Mutable data holder for one account. Each private field has a getter and a setter that store and
 * return the value as given, with no checks, and sits beside a public String constant naming its
 * key. All fields start null, including the save and selection values, which are kept as Strings.
 */
package com.letv.auto.userinfo.beans;

/*
 * the account member,which describe all the mount said in the table be stored  
 * 
 */
public class AccountBean {
    /**
     * Boxed Integer, so it reads back null until setId is called.
     */
    private Integer id; //as the key
    public static final String ID = "id";
    
    private String mAccount;
    /**
     * Same key text "account" as CarBean.ACCOUNT, CheckCarRecordBean.ACCOUNT and
     * DrivingRecordBean.ACCOUNT.
     */
    public static final String ACCOUNT = "account";
    
    private String mUsername;
    public static final String USERNAME = "username";
    
    private String mNickName;
    public static final String NICK_NAME = "nickname";
    
    private String mMobile;
    public static final String MOBILE = "mobile";
    
    private String mEmail;
    public static final String EMAIL = "email";
    
    private String mQQNumber;
    public static final String QQ = "qq";
    
    private String mIconUrl; 
    /**
     * Paired with setmIconUrl and getIconurl, whose spellings differ.
     */
    public static final String ICONURL = "icon_url";

    private String mPassword;    
    public static final String PSW = "password";
    
    private String mToken;
    /**
     * The token's key is "sso_tk", not a name matching the field.
     */
    public static final String TOKEN = "sso_tk";
    
    private String mNeedSave;
    /**
     * Like the selection value below, this is a String rather than a boolean, so callers must
     * agree on its text form.
     */
    public static final String NEEDSAVE = "save";
    
    private String mSelected;
    /**
     * Same key text as CarBean.ISSELECTED.
     */
    public static final String ISSELECTED = "isselected";
    
    private String mUID;
    public static final String UID = "uid";
    
    public AccountBean(){
        
    }
    
    public void setId(Integer id){
        this.id = id;
    }
    
    public void setmAccount(String account){
        this.mAccount = account;
    }
    public void setmNeedSave(String needsave){
        this.mNeedSave = needsave;
    }
    public void setmPassword(String password){
        this.mPassword = password;
    }
    public void setmToken(String token){
        this.mToken = token;
    }
    public void setmSelected(String isselected){
        this.mSelected = isselected;
    }
    public void setUID(String value){
        this.mUID = value;
    }
    public void setUsername(String value){
        this.mUsername = value;
    }
    public void setNickname(String value){
        this.mNickName = value;
    }
    public void setEmail(String value){
        this.mEmail = value;
    }
    public void setQQNumber(String value){
        this.mQQNumber = value;
    }
    public void setMobile(String value){
        this.mMobile = value;
    }
    public void setmIconUrl(String value){
        this.mIconUrl = value;
    }
    
    
    public Integer getId(){
        return this.id;
    }
    public String getmAccount(){
        return this.mAccount;
    }
    public String getmNeedSave(){
        return this.mNeedSave;
    }
    public String getmPassword(){
        return this.mPassword;
    }
    public String getmToken(){
        return this.mToken;
    }
    public String getmSelected(){
        return this.mSelected;
    }
    public String getUID(){
        return this.mUID;
    }
    public String getUsername(){
        return this.mUsername;
    }
    public String getNickname(){
        return this.mNickName;
    }
    public String getEmail(){
        return this.mEmail;
    }
    public String getQQNumber(){
        return this.mQQNumber;
    }
    public String getMobile(){
        return this.mMobile;
    }
    public String getIconurl(){
        return this.mIconUrl;
    }
}
