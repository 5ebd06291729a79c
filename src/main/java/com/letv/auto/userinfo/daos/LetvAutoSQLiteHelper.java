/*
 * Owns the single SQLiteOpenHelper for LetvAutoDB.db, handed out by getInstance, and defines the
 * schema of the app's tables. SQLiteOpenHelper calls onCreate when the database file is first
 * created and onUpgrade when DB_VERSION rises above the version stored in the file. onUpgrade
 * drops every table named by the constants and then reruns onCreate, so an upgrade discards all
 * stored rows. Each create method runs CREATE TABLE IF NOT EXISTS and logs an SQLiteException
 * instead of rethrowing it, so one failing table does not stop the rest. SQLite does not enforce
 * varchar(n) widths, so longer text is stored as given.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.letv.auto.res.utils.LogHelper;

public class LetvAutoSQLiteHelper extends SQLiteOpenHelper {

    private static final LogHelper sLogger = LogHelper.getLogger(LetvAutoSQLiteHelper.class.getSimpleName());

    public static final String DB_NAME = "LetvAutoDB.db";
    /**
     * Raising this makes the next open call onUpgrade, which empties every table.
     */
    public static final int DB_VERSION = 1;

    /**
     * Table names used in the DDL below and by the DAOs; onUpgrade drops all thirteen, but
     * onCreate creates none of poifavoriteinfo, searchinfo, cleaningcar or trafficelimited.
     */
    public static final String TABLE_ACCOUNT = "accountinfo";
    public static final String TABLE_CAR = "carinfo";
    public static final String TABLE_VIOLATION = "violationinfo";
    public static final String TABLE_STATISTICS = "statisticsinfo";
    public static final String TABLE_DRIVINGRECORD = "drivingrecordinfo";
    public static final String TABLE_POI_FAVORITE = "poifavoriteinfo";
    public static final String TABLE_SEARCH_HISTORY = "searchinfo";
    public static final String TABLE_CLEANING_CAR = "cleaningcar";
    public static final String TABLE_TRAFFIC_LIMITED = "trafficelimited";
    public static final String TABLE_CHECK_CAR = "checkcar";
    public static final String TABLE_CITY_LIST = "citylist";
    public static final String TABLE_CITY_TEMPLATE = "citytemplate";
    public static final String TABLE_MAPPING_CITY = "mappingcity";


    /**
     * Built lazily in getInstance and kept for the life of the process.
     */
    private static LetvAutoSQLiteHelper mInstance;

    /**
     * Synchronized so two threads cannot build two helpers; only the first caller's context is
     * used and later contexts are ignored.
     */
    public static synchronized LetvAutoSQLiteHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LetvAutoSQLiteHelper(context);
        }
        return mInstance;
    }

    private LetvAutoSQLiteHelper(Context context) {
        // A null cursor factory means SQLite's default cursors are used.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside its own transaction on a new file; none of the shown
     * tables refers to another, so their order here does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        sLogger.d("LetvAutoSQLiteHelper onCreate!");
        createAccountTable(db);
        createCarTable(db);
        createViolationTable(db);
        createStatisticsTable(db);
        createDrivingRecordTable(db);
        createCheckCarTable(db);
        createCityListTable(db);
        createCityTemplateTable(db);
        createMappingCityTable(db);
    }

    /**
     * oldVersion and newVersion are never read, so an upgrade from any version takes the same
     * drop-and-recreate path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIOLATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRIVINGRECORD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POI_FAVORITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLEANING_CAR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAFFIC_LIMITED);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_CAR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY_TEMPLATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAPPING_CITY);
        // Runs only after all the drops, so the nine tables come back empty with the current DDL.
        onCreate(db);
    }

    /**
     * 创建账户信息表
     */
    private void createAccountTable(SQLiteDatabase db) {
        // A failure is logged at verbose level and the method returns, leaving accountinfo absent
        // while the remaining creates still run.
        try {
            sLogger.v("createAccountTable!");
            String sql = "CREATE TABLE IF NOT EXISTS accountinfo(id integer primary key autoincrement,account varchar(60),save varchar(4),password varchar(60),sso_tk varchar(60)," +
                    "uid varchar(60),username varchar(60),nickname varchar(60),email varchar(60),qq varchar(60),mobile varchar(60),icon_url varchar(60),isselected varchar(4))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.v("createAccountTable SQLiteException !" + se.getMessage());
        }
    }

    /**
     * 创建汽车信息表
     */
    private void createCarTable(SQLiteDatabase db) {
        try {
            sLogger.v("createCarTable!");
            String sql = "CREATE TABLE IF NOT EXISTS carinfo(id integer primary key autoincrement,car_id varchar(60),account varchar(60),car_number varchar(60),car_engine_number varchar(60)," +
                    "car_frame_number varchar(60),car_type varchar(60),isselected varchar(4))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.v("createCarTable SQLiteException !" + se.getMessage());
        }
    }

    /**
     * 创建违章信息表
     */
    private void createViolationTable(SQLiteDatabase db) {
        try {
            sLogger.v("createViolationTable!");
            String sql = "CREATE TABLE IF NOT EXISTS violationinfo(id integer primary key autoincrement,account varchar(60),carnum varchar(60),datestr varchar(60),penalty varchar(60),area varchar(60),deductScore varchar(60)," +
                    "timestr varchar(60),deal varchar(60),content varchar(60),timeorder varchar(60))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.v("createViolationTable SQLiteException !" + se.getMessage());
        }
    }

    /**
     * 创建statisticsinfo表
     */
    private void createStatisticsTable(SQLiteDatabase db) {
        try {
            sLogger.d("createStatisticsTable!");
            // provinec_count is spelled this way in the schema, and queries on this table must use
            // the same spelling.
            String sql = "CREATE TABLE IF NOT EXISTS statisticsinfo(id integer primary key autoincrement,account varchar(60),carwebid varchar(60),record_time varchar(60),mileage varchar(60),drive_time varchar(60),province_list varchar(60)," +
                    "provinec_count varchar(60),city_count varchar(60),avg_oil_wear varchar(60),oil_wear_car_type varchar(60),order_oil_wear varchar(60),avg_mileage_day varchar(60)," +
                    "avg_drive_time varchar(60),avg_speed varchar(60),max_speed varchar(60),revving_up_count varchar(60),revving_down_count varchar(60))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.d("createStatisticsTable SQLiteException !" + se.getMessage());
        }
    }

    /**
     * 创建drivingrecordinfo行车记录表
     */
    private void createDrivingRecordTable(SQLiteDatabase db) {
        try {
            sLogger.d("createDrivingRecordTable!");
            // Must stay identical to LetvAutoSQLiteDrivingRecordDAO.createDrivingRecordTable;
            // because travel_id is varchar here, the DAO's travel_id sorts compare text, not
            // numbers.
            String sql = "CREATE TABLE IF NOT EXISTS drivingrecordinfo(id integer primary key autoincrement,account varchar(60),carwebid varchar(60),status varchar(60),trajectory_chart varchar(60),start_location varchar(60)," +
                    "end_location varchar(60),start_time varchar(60),end_time varchar(60),travel_id varchar(60))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.d("createDrivingRecordTable SQLiteException !" + se.getMessage());
        }
    }

    /**
     * 用于体检信息查询对比
     */
    private void createCheckCarTable(SQLiteDatabase db) {
        try {
            sLogger.d("createTrafficLimitedTable!");
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_CHECK_CAR + "(id integer primary key autoincrement,account varchar(60),carwebid varchar(60),score varchar(60),"
                    + "time varchar(60),fault_code varchar(60))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.d("createCheckCarTable SQLiteException !" + se.getMessage());
        }
    }

    /**
     * Same pattern as the other creates; a failure is logged at debug level and leaves citylist
     * absent.
     */
    private void createCityListTable(SQLiteDatabase db) {
        try {
            sLogger.d("createTrafficLimitedTable!");
            // avaliable is spelled this way in the schema, and queries must match it.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY_LIST + "(id integer primary key autoincrement,provcode varchar(60),provname varchar(60),citycode varchar(60),"
                    + "cityname varchar(60),avaliable varchar(60))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.d("createCityListTable SQLiteException !" + se.getMessage());
        }
    }

    private void createCityTemplateTable(SQLiteDatabase db) {
        try {
            sLogger.d("createCityTemplateTable!");
            // Unlike the other tables, id here is a plain int with no primary key or
            // autoincrement, so the writer supplies ids and duplicates are accepted.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY_TEMPLATE + "(id int,name varchar(60),title varchar(60),type varchar(60),regulars varchar(300),"
                    + "getvalue varchar(60),datavalues varchar(150),hint varchar(60))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.d("createCityTemplateTable SQLiteException !" + se.getMessage());
        }
    }

    private void createMappingCityTable(SQLiteDatabase db) {
        try {
            sLogger.d("createMappingCityTable!");
            // paramIds is wider than most columns at varchar(150), though, as everywhere in
            // SQLite, that width is not enforced.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MAPPING_CITY + "(id integer primary key autoincrement,cityeCode varchar(60),paramIds varchar(150))";
            db.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.d("createMappingCityTable SQLiteException !" + se.getMessage());
        }
    }

}
