/*
 * Mutable data holder for one record with account, car web id, score, time and code, all Strings
 * except the Integer id, each paired with a key constant.
 */
package com.letv.auto.userinfo.beans;

public class CheckCarRecordBean {
    public static final String ID = "id";
    public static final String ACCOUNT = "account";
    public static final String CARWEBID = "carwebid";
    public static final String SCORE = "score";
    public static final String TIME = "time";
    /**
     * Key "fault_code" goes with mCode.
     */
    public static final String CODE = "fault_code";
    
    /**
     * Boxed Integer, null until setId.
     */
    private Integer id;//as the key
    private String mAccount;
    private String mCarWebId;
    /**
     * Score and time are Strings, so nothing here parses them as numbers or dates, and any
     * ordering by them is textual.
     */
    private String mScore;
    private String mTime;
    private String mCode;
    
    public CheckCarRecordBean(){
        
    }
    
    public void setId(Integer id){
        this.id = id;
    }
    public void setmAccount(String account){
        this.mAccount = account;
    }
    public void setmCarWebId(String carwebid){
        this.mCarWebId = carwebid;
    }
    public void setmScore(String score){
        this.mScore = score;
    }
    public void setmTime(String time){
        this.mTime = time;
    }
    public void setmCode(String code){
        this.mCode = code;
    }
    
    public Integer getId(){
        return this.id;
    }
    public String getmAccount(){
        return this.mAccount;
    }
    public String getmCarWebId(){
        return this.mCarWebId;
    }
    public String getmScore(){
        return this.mScore;
    }
    public String getmTime(){
        return this.mTime;
    }
    public String getmCode(){
        return this.mCode;
    }
}
