/*
 * Holds one driving-statistics record for an account and car as plain strings, split into three
 * nested parts: mileage, fuel consumption and driving habits. The constructor creates all three
 * parts, so callers can fill them through getmMileage(), getmFuel() and getmHabit() without
 * building them first. String key constants sit beside the fields, grouped like the parts they
 * label. No value is parsed or checked, so numbers such as mileage, speeds and counts stay as text
 * exactly as they were set.
 */
package com.letv.auto.userinfo.beans;

public class StatisticsBean {
    /**
     * Integer rather than int, so the id is null until setId is called.
     */
    private Integer     id;      // 主键 id
    private String      mAccount;

    private String      mCarWebId;      // 汽车id

    /**
     * Kept as a string in whatever format the caller supplies; nothing here parses or validates
     * it.
     */
    private String      mRecordTime;

    /**
     * Each part is replaced whole by its setter. Passing null there makes the matching getter
     * return null from then on.
     */
    private Mileage     mMileage;   //里程信息

    private Fuel        mFuel;      //油耗信息

    private Habit       mHabit;     //驾驶习惯

    /**
     * Keys for the record-level fields. The three groups below follow the Mileage, Fuel and Habit
     * parts, in the same order as each part's fields.
     */
    public static final String ID = "id";
    public static final String ACCOUNT = "account";
    public static final String CARWEBID = "carwebid";
    public static final String RECORDTIME = "record_time";

    //行驶里程
    public static final String TOTALMILE = "mileage";
    public static final String TOTALTIME = "drive_time";
    public static final String FAVORPOS = "province_list";
    public static final String PASSPROV = "provinec_count";
    public static final String PASSCITY = "city_count";

    //燃油消耗
    public static final String AVERAGEFUEL = "avg_oil_wear";
    public static final String AVERAGEMODEL= "oil_wear_car_type";
    public static final String RANKING = "order_oil_wear";

    //驾驶习惯
    public static final String DAILYMILE = "avg_mileage_day";
    public static final String DAILYTIME = "avg_drive_time";
    public static final String AVERAGESPEED = "avg_speed";
    public static final String MAXSPEED = "max_speed";
    public static final String SPEEDUPSOON = "revving_up_count";
    public static final String SPEEDDOWNSOON = "revving_down_count";

    /**
     * Building the parts here means a freshly made bean never hands out a null part. The order of
     * the three setter calls does not matter, since each one only assigns its own field.
     */
    public StatisticsBean() {
        super();
        Mileage mileage = new Mileage();
        Fuel fuel = new Fuel();
        Habit habit = new Habit();
        setmFuel(fuel);
        setmMileage(mileage);
        setmHabit(habit);
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setmAccount(String account) {
        this.mAccount = account;
    }

    public void setmCarWebId(String carwebid){
        this.mCarWebId = carwebid;
    }
    public void setmRecordTime(String recordTime){
        this.mRecordTime = recordTime;
    }

    public void setmMileage(Mileage mileage){
        this.mMileage = mileage;
    }
    public void setmFuel(Fuel fuel){
        this.mFuel = fuel;
    }
    public void setmHabit(Habit habit){this.mHabit = habit;}
    public Integer getId(){ return id;}
    public String getmAccount() {
        return mAccount;
    }

    public String getmCarWebId(){
        return mCarWebId;
    }
    public String getmRecordTime() { return mRecordTime; }
    public Mileage getmMileage(){ return mMileage; }
    public Fuel getmFuel(){ return mFuel; }
    public Habit getmHabit(){ return mHabit; }
    //行驶里程
    public class Mileage {

        /**
         * Mileage is an inner, non-static class. Outside this bean, an instance has to be made
         * from an existing bean, as bean.new Mileage(). All five values are stored as unparsed
         * strings.
         */
        private String mTotalMile;      //总里程
        private String mTotalTime;       //总时间
        private String mFavorPosition;       //好喜欢去的地方
        /**
         * The province and city values are counts, but they are held as strings exactly as given,
         * not as numbers.
         */
        private String mPassProvince;
        private String mPassCity;

        public void setmTotalMile(String totalmile){ this.mTotalMile = totalmile; }
        public void setmTotalTime(String timestr){ this.mTotalTime = timestr; }
        public void setmFavorPosition(String position){ this.mFavorPosition = position;}
        public void setmPassProvince(String num){ this.mPassProvince = num; }
        public void setmPassCity(String num) { this.mPassCity = num; }
        public String getmTotalMile(){ return mTotalMile; }
        public String getmTotalTime(){ return mTotalTime;}
        public String getmFavorPosition(){ return mFavorPosition;}
        public String getmPassProvince(){ return mPassProvince;}
        public String getmPassCity(){ return mPassCity;}
    }

    //燃油消耗
    public class Fuel {

        /**
         * Fuel is an inner class like Mileage. Its three values are free-form strings, each set on
         * its own, and nothing computes one from another.
         */
        private String mAverage;       //平均
        private String mAverageModel;
        private String mRanking;      //排行

        public void setmAverage(String averagefuel){ this.mAverage = averagefuel; }
        public void setmAverageModel(String averagemodel){ this.mAverageModel = averagemodel; }
        public void setmRanking(String ranking){ this.mRanking = ranking; }

        public String getmAverage(){ return mAverage; }
        public String getmAverageModel(){ return mAverageModel; }
        public String getmRanking(){ return mRanking; }

    }

    //驾驶习惯
    public class Habit {

        /**
         * Habit is an inner class whose six values, from the daily mileage through the two
         * counters, are stored as unparsed strings. A bean built by the default constructor starts
         * with all six null.
         */
        private String mDailyMile;       //每日行驶公里数
        private String mDailyTime;
        private String mAverageSpeed;
        private String mMaxSpeed;
        private String mSpeedUpSoonNum;
        private String mSpeedDownSoonNum;

        public void setmDailyMile(String dailymileage){ this.mDailyMile = dailymileage; }
        public void setmDailyTime(String dailytime){ this.mDailyTime = dailytime; }
        public void setmAverageSpeed(String averagespeed){ this.mAverageSpeed = averagespeed;}
        public void setmMaxSpeed(String maxspeed){ this.mMaxSpeed = maxspeed; }
        public void setmSpeedUpSoonNum(String num){ this.mSpeedUpSoonNum = num;}
        public void setmSpeedDownSoonNum(String num){ this.mSpeedDownSoonNum = num; }

        public String getmDailyMile(){ return mDailyMile; }
        public String getmDailyTime(){ return mDailyTime; }
        public String getmAverageSpeed(){ return mAverageSpeed; }
        public String getmMaxSpeed(){ return mMaxSpeed; }
        public String getmSpeedUpSoonNum(){ return mSpeedUpSoonNum; }
        public String getmSpeedDownSoonNum(){ return mSpeedDownSoonNum; }

    }

}
