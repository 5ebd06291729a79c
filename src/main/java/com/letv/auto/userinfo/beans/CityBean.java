/*
 * Mutable data holder for one city row: province code and name, city code and name, and an
 * availability value, each a String with a key constant, plus an Integer id.
 */
package com.letv.auto.userinfo.beans;

public class CityBean {
    public static final String ID = "id";
    public static final String PROVCODE = "provcode";
    public static final String PROVNAME = "provname";
    public static final String CITYCODE = "citycode";
    public static final String CITYNAME = "cityname";
    /**
     * Name and key are spelled "avaliable", matching the field and accessors, so lookups must use
     * this spelling.
     */
    public static final String AVALIABLE = "avaliable";
    /**
     * Null until setId.
     */
    private Integer id; //as the key
    private String mProvcode;
    private String mProvname;
    private String mCitycode;
    private String mCityname;
    /**
     * A String, not a boolean; its meaning depends on the text callers store.
     */
    private String mAvaliable;
    
    public CityBean(){
    	
    }
    
    public void setId(Integer id){
    	this.id = id;
    }
    
    public void setmProvcode(String provcode){
    	this.mProvcode = provcode;
    }
    public void setmProvname(String provname){
    	this.mProvname = provname;
    }
    public void setmCitycode(String citycode){
    	this.mCitycode = citycode;
    }
    public void setmCityname(String cityname){
    	this.mCityname = cityname;
    }
    public void setmAvaliable(String avaliable){
    	this.mAvaliable = avaliable;
    }
    
    public Integer getId(){
    	return this.id;
    }
    public String getmProvcode(){
    	return this.mProvcode;
    }
    public String getmProvname(){
    	return this.mProvname;
    }
    public String getmCitycode(){
    	return this.mCitycode;
    }
    public String getmCityname(){
    	return this.mCityname;
    }
    public String getmAvaliable(){
    	return this.mAvaliable;
    }
    
}
