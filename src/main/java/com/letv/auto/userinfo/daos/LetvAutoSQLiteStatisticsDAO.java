/*
 * Stores per-account, per-car driving statistics in the SQLite table statisticsinfo and maps rows
 * to and from StatisticsBean and its mileage, fuel and habit parts. The constructor opens a
 * writable database. Each data method then locks on the helper, reopens the database if an earlier
 * call closed it, and runs one statement inside a transaction. It ends the transaction and closes
 * the database in finally, so every data call leaves the handle closed. Failures are caught and
 * printed, never thrown, and show up only as a rolled-back write, a null bean or -1. The lookup
 * methods return a row id or bean whose id the update and delete methods take back.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.StatisticsBean;

public class LetvAutoSQLiteStatisticsDAO {

    private static final LogHelper sLogger = LogHelper
            .getLogger(LetvAutoSQLiteStatisticsDAO.class.getSimpleName());

    /**
     * Used both to open the database and as the monitor that serializes the data methods of this
     * class.
     */
    private LetvAutoSQLiteHelper mLetvAutoSQLiteHelper;
    /**
     * Current handle. Data methods close it when they finish and reopen it on the next call when
     * isOpen reports false, so it is not held open between calls.
     */
    private SQLiteDatabase mDatabase;

    public LetvAutoSQLiteStatisticsDAO(Context context) {
        // Unlike the data methods, nothing here catches an exception thrown while opening the
        // database.
        mLetvAutoSQLiteHelper = LetvAutoSQLiteHelper.getInstance(context);
        mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
    }

    /**
     * Reopens mDatabase first, since the other methods leave the database closed. The name goes
     * into the SQL text unquoted.
     */
    public void dropTable(String taleName) {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        mDatabase.execSQL("DROP TABLE IF EXISTS " + taleName);
    }

    /**
     * Closes the handle only; any later method call reopens it through the helper because each one
     * checks isOpen first.
     */
    public void closeDatabase() {
        mDatabase.close();
    }

    /**
     * Reopens mDatabase first, like dropTable. IF NOT EXISTS makes repeat calls harmless; an
     * SQLiteException is logged and not rethrown.
     */
    public void createStatisticsTable() {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        try {
            // All metric columns are declared varchar(60), which gives them TEXT affinity, so
            // numbers are stored and compared as text. id is the only integer column and is
            // assigned by autoincrement.
            final String sqlCreate = "CREATE TABLE IF NOT EXISTS statisticsinfo("
                    + "id integer primary key autoincrement,"
                    + "account varchar(60),"
                    + "carwebid varchar(60),"
                    + "record_time varchar(60),"
                    // 行程概况
                    + "mileage varchar(60),"
                    + "drive_time varchar(60),"
                    + "province_list varchar(60),"
                    + "provinec_count varchar(60),"
                    + "city_count varchar(60),"
                    // 油耗
                    + "avg_oil_wear varchar(60),"
                    + "oil_wear_car_type varchar(60),"
                    + "order_oil_wear varchar(60),"
                    // 驾驶习惯
                    + "avg_mileage_day varchar(60)," + "avg_drive_time varchar(60)," + "avg_speed varchar(60),"
                    + "max_speed varchar(60)," + "revving_up_count varchar(60),"
                    + "revving_down_count varchar(60)" + ")";
            mDatabase.execSQL(sqlCreate);
        } catch (SQLiteException e) {
            sLogger.d("createStatisticsTable SQLiteException !" + e.getMessage());
        }
    }

    /**
     * Inserts one row for the bean. id is not written, so SQLite assigns the next autoincrement
     * value and the bean's own id is ignored. Column values come from the bean and its three parts
     * in a fixed order, e.g. province_list from getmFavorPosition and provinec_count from
     * getmPassProvince. The column list and the argument array must stay aligned, seventeen each.
     */
    public void newStatisticsElement(StatisticsBean statisticsBean) {
        // Holds the lock so no other data method of this DAO can close the handle while this one
        // is inside its transaction.
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            // The transaction commits only if setTransactionSuccessful is reached. If a getter
            // chain throws, e.g. getmFuel() returns null, the exception lands in a catch and
            // endTransaction rolls back, so nothing is inserted.
            mDatabase.beginTransaction();
            try {
                mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .execSQL(
                                "insert into statisticsinfo(account,carwebid,record_time,mileage,drive_time,"
                                        + "province_list,provinec_count,city_count,avg_oil_wear,oil_wear_car_type,order_oil_wear,"
                                        + "avg_mileage_day,avg_drive_time,avg_speed,max_speed,revving_up_count,revving_down_count)"
                                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
                                        statisticsBean.getmAccount(), statisticsBean.getmCarWebId(), statisticsBean.getmRecordTime(),
                                        statisticsBean.getmMileage().getmTotalMile(), statisticsBean.getmMileage().getmTotalTime(),
                                        statisticsBean.getmMileage().getmFavorPosition(), statisticsBean.getmMileage().getmPassProvince(),
                                        statisticsBean.getmMileage().getmPassCity(), statisticsBean.getmFuel().getmAverage(),
                                        statisticsBean.getmFuel().getmAverageModel(), statisticsBean.getmFuel().getmRanking(),
                                        statisticsBean.getmHabit().getmDailyMile(), statisticsBean.getmHabit().getmDailyTime(),
                                        statisticsBean.getmHabit().getmAverageSpeed(), statisticsBean.getmHabit().getmMaxSpeed(),
                                        statisticsBean.getmHabit().getmSpeedUpSoonNum(), statisticsBean.getmHabit().getmSpeedDownSoonNum() });
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                // Errors are only printed; the caller gets no signal that the insert failed.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on both the success and failure paths, so the transaction always ends and
                // the handle is always closed; the next call starts by reopening it.
                mDatabase.endTransaction();
                mDatabase.close();
            }
        }

    }

    /**
     * Overwrites every data column of the row whose id equals statisticsBean.getId(), the
     * eighteenth and last bound argument. If no row has that id, the statement changes nothing and
     * still commits. A null id matches nothing, since id=NULL is never true in SQL.
     */
    public void updateStatisticsElement(StatisticsBean statisticsBean) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .execSQL(
                                "update statisticsinfo set account=?,carwebid=?,record_time=?,mileage=?,drive_time=?,"
                                        + "province_list=?,provinec_count=?,city_count=?,avg_oil_wear=?,oil_wear_car_type=?,order_oil_wear=?,"
                                        + "avg_mileage_day=?,avg_drive_time=?,avg_speed=?,max_speed=?,revving_up_count=?,revving_down_count=?"
                                        + " where id=?",
                                new Object[] {
                                        statisticsBean.getmAccount(), statisticsBean.getmCarWebId(), statisticsBean.getmRecordTime(),
                                        statisticsBean.getmMileage().getmTotalMile(), statisticsBean.getmMileage().getmTotalTime(),
                                        statisticsBean.getmMileage().getmFavorPosition(), statisticsBean.getmMileage().getmPassProvince(),
                                        statisticsBean.getmMileage().getmPassCity(), statisticsBean.getmFuel().getmAverage(),
                                        statisticsBean.getmFuel().getmAverageModel(), statisticsBean.getmFuel().getmRanking(),
                                        statisticsBean.getmHabit().getmDailyMile(), statisticsBean.getmHabit().getmDailyTime(),
                                        statisticsBean.getmHabit().getmAverageSpeed(), statisticsBean.getmHabit().getmMaxSpeed(),
                                        statisticsBean.getmHabit().getmSpeedUpSoonNum(), statisticsBean.getmHabit().getmSpeedDownSoonNum(),
                                        statisticsBean.getId() });
                // Without this call endTransaction would roll back the update, as happens when any
                // exception skips it.
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
        }
    }

    /**
     * Selects the 17 data columns of the row with this id and fills a new bean; the id argument is
     * copied into the bean because id is not in the select list. Returns null when no row matches
     * or anything fails. A null id becomes the string "null" through String.valueOf, which matches
     * no integer id.
     */
    public StatisticsBean findStatisticsElement(Integer id) {
        StatisticsBean p = null;
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                Cursor cursor = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery(
                                "select account,carwebid,record_time,"
                                        + "mileage,drive_time,province_list,provinec_count,city_count,"
                                        + "avg_oil_wear,oil_wear_car_type,order_oil_wear,"
                                        + "avg_mileage_day,avg_drive_time,avg_speed,max_speed,revving_up_count,revving_down_count"
                                        + " from statisticsinfo where id=?", new String[] { String.valueOf(id) });
                // Reads at most one row, since id is the primary key.
                if (cursor.moveToNext()) {
                    p = new StatisticsBean();
                    p.setId(id);
                    // Column indices follow the select list: 0 to 2 are account, carwebid and
                    // record_time, 3 to 7 the mileage part, 8 to 10 fuel and 11 to 16 habit. For
                    // example, index 6, provinec_count, goes to setmPassProvince.
                    p.setmAccount(cursor.getString(0));
                    p.setmCarWebId(cursor.getString(1));
                    p.setmRecordTime(cursor.getString(2));
                    p.getmMileage().setmTotalMile(cursor.getString(3));
                    p.getmMileage().setmTotalTime(cursor.getString(4));
                    p.getmMileage().setmFavorPosition(cursor.getString(5));
                    p.getmMileage().setmPassProvince(cursor.getString(6));
                    p.getmMileage().setmPassCity(cursor.getString(7));
                    p.getmFuel().setmAverage(cursor.getString(8));
                    p.getmFuel().setmAverageModel(cursor.getString(9));
                    p.getmFuel().setmRanking(cursor.getString(10));
                    p.getmHabit().setmDailyMile(cursor.getString(11));
                    p.getmHabit().setmDailyTime(cursor.getString(12));
                    p.getmHabit().setmAverageSpeed(cursor.getString(13));
                    p.getmHabit().setmMaxSpeed(cursor.getString(14));
                    p.getmHabit().setmSpeedUpSoonNum(cursor.getString(15));
                    p.getmHabit().setmSpeedDownSoonNum(cursor.getString(16));
                }
                cursor.close();
                // The transaction only wraps a read, so committing or rolling it back leaves the
                // table unchanged.
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
        }
        return p;
    }

    /**
     * Returns the id of the first row the cursor yields for this account and carwebid pair, across
     * all record_time values. Returns -1 when none matches or the query fails; a null sb throws
     * inside the try and also yields -1.
     */
    public int getCurrentIdIfExistedCurrentCar(StatisticsBean sb) {
        int ret = -1;
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                Cursor cursor = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery(
                                "select id"
                                        + " from statisticsinfo where account=? and carwebid=?",
                                new String[] { sb.getmAccount(), sb.getmCarWebId() });
                // With several rows per pair, there is no ORDER BY, so which id comes back depends
                // on SQLite's row order.
                if (cursor.moveToNext()) {
                    ret = cursor.getInt(0);
                }
                cursor.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
        }
        return ret;
    }

    /**
     * Finds the row for account, car and day. today is matched by exact string equality against
     * record_time, so it must be in the same text form that was stored. Returns null when there is
     * no such row or the query fails. id is not selected, so the returned bean's id is not set
     * here; getExistElementRecordedToday gives the id for the same key.
     */
    public StatisticsBean getExistElementRecordedBeanToday(String account, String carwebid, String today) {
        StatisticsBean p = null;
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                Cursor cursor = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery(
                                "select account,carwebid,record_time,"
                                        + "mileage,drive_time,province_list,provinec_count,city_count,"
                                        + "avg_oil_wear,oil_wear_car_type,order_oil_wear,"
                                        + "avg_mileage_day,avg_drive_time,avg_speed,max_speed,revving_up_count,revving_down_count"
                                        + " from statisticsinfo where account=? and carwebid=? and record_time=?",
                                new String[] { account, carwebid, today });
                // Same index layout as in findStatisticsElement, from 0 for account to 16 for
                // revving_down_count.
                if (cursor.moveToNext()) {
                    p = new StatisticsBean();
                    p.setmAccount(cursor.getString(0));
                    p.setmCarWebId(cursor.getString(1));
                    p.setmRecordTime(cursor.getString(2));
                    p.getmMileage().setmTotalMile(cursor.getString(3));
                    p.getmMileage().setmTotalTime(cursor.getString(4));
                    p.getmMileage().setmFavorPosition(cursor.getString(5));
                    p.getmMileage().setmPassProvince(cursor.getString(6));
                    p.getmMileage().setmPassCity(cursor.getString(7));
                    p.getmFuel().setmAverage(cursor.getString(8));
                    p.getmFuel().setmAverageModel(cursor.getString(9));
                    p.getmFuel().setmRanking(cursor.getString(10));
                    p.getmHabit().setmDailyMile(cursor.getString(11));
                    p.getmHabit().setmDailyTime(cursor.getString(12));
                    p.getmHabit().setmAverageSpeed(cursor.getString(13));
                    p.getmHabit().setmMaxSpeed(cursor.getString(14));
                    p.getmHabit().setmSpeedUpSoonNum(cursor.getString(15));
                    p.getmHabit().setmSpeedDownSoonNum(cursor.getString(16));
                }
                cursor.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
        }
        return p;
    }

    /**
     * Uses the same key as getExistElementRecordedBeanToday but returns only the id. Returns -1
     * when no row matches or the query fails; -1 cannot clash with an autoincrement id, which
     * starts at 1.
     */
    public int getExistElementRecordedToday(String account, String carwebid, String today) {
        int ret = -1;
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                Cursor cursor = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery(
                                "select id"
                                        + " from statisticsinfo where account=? and carwebid=? and record_time=?",
                                new String[] { account, carwebid, today });
                if (cursor.moveToNext()) {
                    ret = cursor.getInt(0);
                }
                cursor.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
        }
        return ret;
    }

    /**
     * Removes the row with this id. An id with no row, or a null id, deletes nothing and still
     * commits.
     */
    public void deleteItemData(Integer id) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL("delete from statisticsinfo where id=?",
                        new Object[] { id });
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
        }
    }

}
