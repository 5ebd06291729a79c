/*
 * Holds one traffic-violation record for an account and car number as plain strings: date, time of
 * day, place, type, ticket details, points deducted, fine amount and a sort key. Getters and
 * setters only copy values, and each field has a key-name constant.
 */
package com.letv.auto.userinfo.beans;

public class ViolationBean {

    private Integer     id;      // 主键 id
    private String      mAccount;
    private String      mCarNum;
    private String      mDate;        //违章日期
    /**
     * Date and time of day are kept apart. Nothing here joins them or checks their format.
     */
    private String      mTime;        // 时分秒
    private String      mPosition;  // 位置
    private String      mType;  // 类型
    private String      mDetail;  // 罚单详情
    private String      mReduceScore;  // 扣分
    private String      mImposeCount;  //罚款金额
    /**
     * Kept as a string like every other field. Nothing here derives it from mDate and mTime, so
     * the caller has to set it.
     */
    private String      mTimeOrder;  //时间顺序

    /**
     * Key names do not match field names: the position is keyed "area", the type "content", the
     * details "deal" and the fine "penalty". Map values by these constants, not by field name.
     */
    public static final String ID = "id";
    public static final String ACCOUNT = "account";
    public static final String CARNUM = "carnum";
    public static final String DATESTR = "datestr";
    public static final String TIMESTR = "timestr";
    public static final String POSITION = "area";
    public static final String TYPE = "content";
    public static final String DETAILS = "deal";
    public static final String REDUCESCORE = "deductScore";
    public static final String IMPOSECOUNT = "penalty";
    public static final String TIMEFORORDER = "timeorder";

    public String getmTimeOrder() {
        return mTimeOrder;
    }

    public void setmTimeOrder(String mTimeOrder) {
        this.mTimeOrder = mTimeOrder;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setmAccount(String account) {
        this.mAccount = account;
    }

    public void setmCarNum(String carnum){
        this.mCarNum = carnum;
    }
    public void setmDate(String datestr){
        this.mDate = datestr;
    }
    public void setmTime(String timestr){
        this.mTime = timestr;
    }
    public void setmPosition(String position){
        this.mPosition = position;
    }
    public void setmType(String type){
        this.mType = type;
    }
    public void setmDetail(String detail) { this.mDetail = detail; }
    public void setmReduceScore(String reducescore) { this.mReduceScore = reducescore; }
    public void setmImposeCount(String imposecount) { this.mImposeCount = imposecount; }
    /**
     * Returns null until setId has been called, because the field is an Integer with no default.
     */
    public Integer getId(){ return id;}
    public String getmAccount() {
        return mAccount;
    }

    public String getmCarNum(){
        return mCarNum;
    }
    public String getmDate() { return mDate; }
    public String getmTime(){ return mTime; }
    public String getmPosition(){ return mPosition; }
    public String getmType(){ return mType; }
    public String getmDetail(){ return mDetail; }
    public String getmReduceScore(){ return mReduceScore; }
    public String getmImposeCount(){ return mImposeCount; }

}
