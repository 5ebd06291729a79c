/*
 * Mutable data holder for one car: private fields with plain getters and setters, each with a
 * String key constant. Constant names and key texts do not line up with field names one to one, so
 * the pairings below matter when mapping keys to fields.
 */
package com.letv.auto.userinfo.beans;

public class CarBean {
    public static final String ACCOUNT = "account";
    public static final String ISSELECTED = "isselected";
    /**
     * Key "car_id" goes with mWebid (setmWebId, getmWebId), not with id.
     */
    public static final String WEBSERVERID = "car_id";
    public static final String CARNUM = "car_number";
    public static final String ID = "id";
    /**
     * Key "car_engine_number" goes with mMotorNum.
     */
    public static final String MOTORNUM = "car_engine_number";
    public static final String FRAMENUM = "car_frame_number";
    /**
     * Key "car_type" goes with mModelName.
     */
    public static final String MODELNAME = "car_type";
    /**
     * Boxed Integer, null until setId.
     */
    private Integer id;//as the key
    private String mWebid;
    private String mAccount;
    private String mCarNum;
    private String mMotorNum;
    private String mFrameNum;
    private String mModelName;
    /**
     * Kept as a String, so the selected state is whatever text the caller stores.
     */
    private String mSelected;
    
    
    public CarBean(){
        
    }
    
    public void setId(Integer id){
        this.id = id;
    }
    public void setmWebId(String id){
        this.mWebid = id;
    }
    public void setmAccount(String account){
        this.mAccount = account;
    }
    public void setmCarNum(String carnum){
        this.mCarNum = carnum;
    }
    public void setmMotorNum(String motornum){
        this.mMotorNum = motornum;
    }
    public void setmFrameNum(String framenum){
        this.mFrameNum = framenum;
    }
    public void setmModelName(String modelname){
        this.mModelName = modelname;
    }
    public void setmSelected(String isselected){
        this.mSelected = isselected;
    }
    
    public Integer getId(){
        return this.id;
    }
    public String getmWebId(){
        return this.mWebid;
    }
    public String getmAccount(){
        return this.mAccount;
    }
    public String getmCarNum(){
        return this.mCarNum;
    }
    public String getmMotorNum(){
        return this.mMotorNum;
    }
    public String getmFrameNum(){
        return this.mFrameNum;
    }
    public String getmModelName(){
        return this.mModelName;
    }
    public String getmSelected(){
        return this.mSelected;
    }
}
