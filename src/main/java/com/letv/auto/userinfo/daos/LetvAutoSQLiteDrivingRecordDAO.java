/*
 * Stores and reads driving-trip rows in the drivingrecordinfo table of the one SQLite database
 * held by the LetvAutoSQLiteHelper singleton. Every insert, query and delete locks on that helper
 * and reopens mDatabase if it is closed. Each one runs its statement in a transaction and closes
 * mDatabase in its finally block, so the field is normally closed between calls and each call
 * reopens it. Failures are printed and swallowed: the transaction rolls back and callers get null,
 * an empty list or -1 instead of an exception. The table can also be created or dropped here, but
 * those calls do not take the lock.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.DrivingRecordBean;

import java.util.ArrayList;

public class LetvAutoSQLiteDrivingRecordDAO {
    private static final LogHelper sLogger = LogHelper.getLogger(LetvAutoSQLiteDrivingRecordDAO.class.getSimpleName());

    /**
     * Process-wide singleton from getInstance, so every DAO instance holds the same helper and its
     * monitor serves as one shared lock.
     */
    private LetvAutoSQLiteHelper mLetvAutoSQLiteHelper;
    /**
     * Replaced whenever it is found closed; the data methods close it after each use, so every
     * method checks isOpen before touching it.
     */
    private SQLiteDatabase mDatabase;

    public LetvAutoSQLiteDrivingRecordDAO(Context context) {
        mLetvAutoSQLiteHelper = LetvAutoSQLiteHelper.getInstance(context);
        // Opening the writable database here makes SQLiteOpenHelper run onCreate if the file is
        // new, so the tables exist before any method below runs.
        mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
    }

    /**
     * Drops whatever table name is given, concatenated straight into the SQL, so callers pass a
     * plain table name such as LetvAutoSQLiteHelper.TABLE_DRIVINGRECORD; runs without the helper
     * lock and leaves the database open.
     */
    public void dropTable(String taleName) {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        mDatabase.execSQL("DROP TABLE IF EXISTS "
                + taleName);
    }

    /**
     * Closes without taking the helper lock; any later data method reopens the database through
     * its isOpen check.
     */
    public void closeDatabase() {
        mDatabase.close();
    }

    /**
     * 创建行车记录表
     */
    public void createDrivingRecordTable() {
        // Same DDL as the helper's createDrivingRecordTable, so the two must stay identical. IF
        // NOT EXISTS makes this a no-op once the table exists. This method does not lock, but
        // reopens mDatabase if an earlier call closed it.
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        try {
            String sql = "CREATE TABLE IF NOT EXISTS drivingrecordinfo(id integer primary key autoincrement,account varchar(60),carwebid varchar(60),status varchar(60),trajectory_chart varchar(60),start_location varchar(60)," +
                    "end_location varchar(60),start_time varchar(60),end_time varchar(60),travel_id varchar(60))";
            mDatabase.execSQL(sql);
        } catch (SQLiteException se) {
            sLogger.v("createDrivingRecordTable SQLiteException !" + se.getMessage());
        }
    }

    /**
     * save an element to db
     */
    public void newDrivingRecordElement(DrivingRecordBean drivingRecordbean) {
        // Holding the shared helper's lock keeps another call from closing the database while this
        // transaction is still open.
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Bean values map to columns by position: getmImageUrl fills trajectory_chart, the
                // position getters fill start_location and end_location, and getmDataId fills
                // travel_id; id is left to autoincrement.
                mDatabase.execSQL(
                        "insert into drivingrecordinfo(account,carwebid,status,trajectory_chart,start_location,end_location,start_time,end_time,travel_id) values(?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                drivingRecordbean.getmAccount(),
                                drivingRecordbean.getmCarWebId(),
                                drivingRecordbean.getmStatus(),
                                drivingRecordbean.getmImageUrl(),
                                drivingRecordbean.getmPositionStart(),
                                drivingRecordbean.getmPositionEnd(),
                                drivingRecordbean.getmTimeStart(),
                                drivingRecordbean.getmTimeEnd(),
                                drivingRecordbean.getmDataId()
                        });
                // Reached only if the insert did not throw; otherwise endTransaction rolls the
                // insert back and the caller is not told.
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
     * find the driving record with the given id
     * @param _id the query id
     */
    public DrivingRecordBean findDrivingRecordElement(Integer _id) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            DrivingRecordBean bean = null;
            try {
                // While mDatabase is open the helper returns that same connection, so this query
                // runs inside the transaction begun above.
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery(
                        "select account,carwebid,status,trajectory_chart,start_location,end_location,start_time,end_time,travel_id from drivingrecordinfo where id=?",
                        new String[]{String.valueOf(_id)});
                // id is the primary key, so at most one row matches; no match leaves bean null.
                if (cursor.moveToNext()) {
                    DrivingRecordBean drivingRecordbean = new DrivingRecordBean();
                    // The id is copied from the argument, not the cursor, because the select list
                    // does not include the id column.
                    drivingRecordbean.setId(_id);
                    drivingRecordbean.setmAccount(cursor.getString(0));
                    drivingRecordbean.setmCarWebId(cursor.getString(1));
                    drivingRecordbean.setmStatus(cursor.getString(2));
                    drivingRecordbean.setmImageUrl(cursor.getString(3));
                    drivingRecordbean.setmPositionStart(cursor.getString(4));
                    drivingRecordbean.setmPositionEnd(cursor.getString(5));
                    drivingRecordbean.setmTimeStart(cursor.getString(6));
                    drivingRecordbean.setmTimeEnd(cursor.getString(7));
                    // travel_id is stored as text; getInt converts it to an int.
                    drivingRecordbean.setmDataId(cursor.getInt(8));
                    bean = drivingRecordbean;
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
            // null when no row has this id or when the query threw.
            return bean;
        }


    }

    public ArrayList<DrivingRecordBean> findAllDrivingRecordElement(String account, String carwebid) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            ArrayList<DrivingRecordBean> list = new ArrayList<DrivingRecordBean>();
            DrivingRecordBean drivingRecordbean = null;
            try {
                // The one projection string names every column, so cursor indexes 0 to 9 follow
                // its order with id last at 9; the sort is textual because travel_id is varchar,
                // so stored values 9 and 10 come back as 9, then 10.
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().query(LetvAutoSQLiteHelper.TABLE_DRIVINGRECORD, new String[]{"account,carwebid,status,trajectory_chart,start_location,end_location,start_time," +
                        "end_time,travel_id,id"}, "account=? and carwebid=?", new String[]{account, carwebid}, null, null, "travel_id desc", null);
                while (cursor.moveToNext()) {
                    drivingRecordbean = new DrivingRecordBean();

                    drivingRecordbean.setmAccount(cursor.getString(0));
                    drivingRecordbean.setmCarWebId(cursor.getString(1));
                    drivingRecordbean.setmStatus(cursor.getString(2));
                    drivingRecordbean.setmImageUrl(cursor.getString(3));
                    drivingRecordbean.setmPositionStart(cursor.getString(4));
                    drivingRecordbean.setmPositionEnd(cursor.getString(5));
                    drivingRecordbean.setmTimeStart(cursor.getString(6));
                    drivingRecordbean.setmTimeEnd(cursor.getString(7));
                    drivingRecordbean.setmDataId(cursor.getInt(8));
                    drivingRecordbean.setId(cursor.getInt(9));
                    // One new bean per row; an account and car pair with no rows gives an empty
                    // list, and a failure mid-loop returns the rows added before it.
                    list.add(drivingRecordbean);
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
            return list;
        }
    }


    /**
     * Returns the first travel_id of the account's car in descending text order, or -1 when no row
     * is read or the read fails.
     */
    public int findFirstDrivingRecordElementDataId(String account, String carwebid) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            int id = -1;
            try {
                // Example of the textual sort: with travel_id values 10 and 9 stored, "9" sorts
                // first descending, so 9 is returned.
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().query(LetvAutoSQLiteHelper.TABLE_DRIVINGRECORD,
                        new String[]{"travel_id"}, "account=? and carwebid=?", new String[]{account, carwebid}, null, null, "travel_id desc", null);
                // The break stops after the first row, so only the top row in sort order is read.
                while (cursor.moveToNext()) {
                    id = cursor.getInt(0);
                    break;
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
            return id;
        }
    }

    /**
     * Same query as findFirstDrivingRecordElementDataId but ascending, so it returns the lowest
     * travel_id in text order: with 10 and 9 stored, "10" sorts first and 10 is returned; -1 when
     * no row is read.
     */
    public int findLastDrivingRecordElementDataId(String account, String carwebid) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            int id = -1;
            try {
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().query(LetvAutoSQLiteHelper.TABLE_DRIVINGRECORD,
                        new String[]{"travel_id"}, "account=? and carwebid=?", new String[]{account, carwebid}, null, null, "travel_id asc", null);
                while (cursor.moveToNext()) {
                    id = cursor.getInt(0);
                    break;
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
            return id;
        }
    }

    /**
     * Deletes the row whose primary key equals _id; an id with no row changes nothing.
     */
    public void deleteItemData(Integer _id) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                mDatabase.execSQL("delete from drivingrecordinfo where id=?", new Object[]{_id});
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
     * Deletes every row whose account and carwebid both match exactly, in one statement inside the
     * transaction.
     */
    public void deleteItemDataUnderCurrAccount(String account, String carwebid) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Uses the helper's connection, which is mDatabase while it is open, so the delete
                // belongs to the transaction begun above.
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL("delete from drivingrecordinfo where account=? and carwebid=?", new String[]{account, carwebid});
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
