/*
 * Mutable data holder linking one city code to a string of parameter ids, with an Integer id and a
 * key constant per field.
 */
package com.letv.auto.userinfo.beans;

public class MappingCityBean {
    public static final String ID = "id";
    /**
     * Key text is "cityeCode" as spelled, unlike CityBean's "citycode".
     */
    public static final String CITYCODE = "cityeCode";
    public static final String PARAMIDS = "paramIds";
    private Integer id; //as the key
    private String mCitycode;
    /**
     * All ids sit in one String; nothing here splits it.
     */
    private String mParamIds;
    
    public MappingCityBean(){
        
    }
    
    public void setId(Integer id){
        this.id = id;
    }

    public void setmParamIds(String paramIds){
        this.mParamIds = paramIds;
    }
    public void setmCitycode(String citycode){
        this.mCitycode = citycode;
    }
  
    
    public Integer getId(){
        return this.id;
    }
    public String getmParamIds(){
        return this.mParamIds;
    }
    public String getmCitycode(){
        return this.mCitycode;
    }

}
