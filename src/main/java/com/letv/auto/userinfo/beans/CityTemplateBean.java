/*
 * Mutable data holder for one template entry: name, title, type, regulars, a get-value string,
 * data values and a hint, all Strings with a key constant each, plus an Integer id. Values pass
 * through the setters unchanged; nothing here parses the regulars or values text.
 */
package com.letv.auto.userinfo.beans;

public class CityTemplateBean {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TITLE = "title"; 
    public static final String TYPE = "type";
    public static final String REGULARS = "regulars";
    /**
     * Key "getvalue" is singular while the field and accessors use GetValues.
     */
    public static final String GETVALUES = "getvalue";
    /**
     * Key "datavalues" goes with mValues.
     */
    public static final String VALUES = "datavalues";
    public static final String HINT = "hint";
    /**
     * Null until setId.
     */
    private Integer id; //as the key
    private String mName;
    private String mTitle;
    private String mType;
    /**
     * Stored as raw text with no validation.
     */
    private String mRegulars;
    private String mGetValues;
    private String mValues;
    private String mHint;
    
    public CityTemplateBean(){
    	
    }
    
    public void setId(Integer id){
        this.id = id;
    }

    public void setmName(String name){
        this.mName = name;
    }
    public void setmTitle(String title){
        this.mTitle = title;
    }
    public void setmType(String type){
        this.mType = type;
    }
    public void setmRegulars(String regulars){
        this.mRegulars = regulars;
    }
    public void setmGetValues(String getValues){
        this.mGetValues = getValues;
    }
    public void setmValues(String values){
        this.mValues = values;
    }
    public void setmHint(String hint){
        this.mHint = hint;
    }
    
    public Integer getId(){
        return this.id;
    }
    public String getmName(){
        return this.mName;
    }
    public String getmTitle(){
        return this.mTitle;
    }
    public String getmType(){
        return this.mType;
    }
    public String getmRegulars(){
        return this.mRegulars;
    }
    public String getmGetValues(){
        return this.mGetValues;
    }
    public String getmValues(){
        return this.mValues;
    }
    public String getmHint(){
        return this.mHint;
    }
}
