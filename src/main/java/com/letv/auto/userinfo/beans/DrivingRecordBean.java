/*
 * Mutable data holder for one record with account, car web id, status, start and end times and
 * locations, an image URL and a numeric data id, plus a public isChecked flag. Key constants pair
 * with the fields under different names, so the mapping below matters.
 */
package com.letv.auto.userinfo.beans;

public class DrivingRecordBean {
    public static final String ID = "id";
    public static final String ACCOUNT = "account";
    public static final String CARWEBID = "carwebid";
    /**
     * Key "travel_id" goes with mDataId.
     */
    public static final String DATAID = "travel_id";
    public static final String STATUS = "status";
    public static final String START_TIMESTR = "start_time";
    public static final String END_TIMESTR = "end_time";
    /**
     * start_location and end_location go with mPosStart and mPosEnd, set through setmPositionStart
     * and setmPositionEnd.
     */
    public static final String START_POSITION = "start_location";
    public static final String END_POSITION = "end_location";
    /**
     * Key "trajectory_chart" goes with mImageUrl.
     */
    public static final String IMAGEURL = "trajectory_chart";
    /**
     * Boxed Integer, null until setId.
     */
    private Integer id;//as the key
    private String mImageUrl;//pic url address
    private String mAccount;
    private String mCarWebId;
    private String mStatus;
    private String mTimeStart;//operation start time 
    private String mTimeEnd;//operation end time
    private String mPosStart;//operation start place 
    private String mPosEnd;//operation end place
    /**
     * Primitive int, unlike the other fields, so it reads 0 rather than null before setmDataId is
     * called.
     */
    private int mDataId;
    
    /**
     * Public field with no key constant and no accessors; it starts false.
     */
    public boolean isChecked;
    
    public DrivingRecordBean(){
        
    }
    
    public void setId(Integer id){
        this.id = id;
    }
    public void setmAccount(String account){
        this.mAccount = account;
    }
    public void setmCarWebId(String str){
        this.mCarWebId = str;
    }
    
    public void setmStatus(String str){
        this.mStatus = str;
    }
    public void setmTimeStart(String timestr){
        this.mTimeStart = timestr;
    }
    public void setmTimeEnd(String timestr){
        this.mTimeEnd = timestr;
    }
    public void setmPositionStart(String position){
        this.mPosStart = position;
    }
    public void setmPositionEnd(String position){
        this.mPosEnd = position;
    }
    public void setmImageUrl(String url){
        this.mImageUrl = url;
    }
    public void setmDataId(int data){
        this.mDataId = data;
    }
    
    public Integer getId(){
        return this.id;
    }
    public String getmImageUrl(){
        return this.mImageUrl;
    }
    public String getmAccount(){
        return this.mAccount;
    }
    public String getmCarWebId(){
        return this.mCarWebId;
    }
    
    public String getmStatus(){
        return this.mStatus;
    }
    public String getmTimeStart(){
        return this.mTimeStart;
    }
    public String getmTimeEnd(){
        return this.mTimeEnd;
    }
    public String getmPositionStart(){
        return this.mPosStart;
    }
    public String getmPositionEnd(){
        return this.mPosEnd;
    }
    public int getmDataId(){
        return this.mDataId;
    }
}
