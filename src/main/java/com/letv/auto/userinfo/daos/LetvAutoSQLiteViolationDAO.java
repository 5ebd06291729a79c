/*
 * Keeps traffic violation records per account and car number in the SQLite table violationinfo,
 * converting rows to and from ViolationBean. The data methods follow one pattern: lock on the
 * helper, reopen the database if closed, run inside a transaction, then end it and close the
 * database in finally. Errors are logged or printed and swallowed, so callers see an unchanged
 * table, a null bean, or an empty or partial list.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.ViolationBean;
import com.letv.auto.userinfo.datahelper.ViolationDataHelper;

import java.util.ArrayList;

public class LetvAutoSQLiteViolationDAO {

    /**
     * The log tag is the simple name of ViolationDataHelper, not of this class.
     */
    private static final LogHelper sLogger = LogHelper
            .getLogger(ViolationDataHelper.class.getSimpleName());

    private LetvAutoSQLiteHelper mLetvAutoSQLiteHelper;
    /**
     * Closed at the end of each data method and reopened by the next one through the helper.
     */
    private SQLiteDatabase mDatabase;

    public LetvAutoSQLiteViolationDAO(Context context) {
        mLetvAutoSQLiteHelper = LetvAutoSQLiteHelper.getInstance(context);
        mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
    }

    /**
     * Reopens mDatabase first if an earlier call closed it. The name goes into the SQL text
     * unquoted.
     */
    public void dropTable(String taleName) {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        mDatabase.execSQL("DROP TABLE IF EXISTS " + taleName);
    }

    public void closeDatabase() {
        mDatabase.close();
    }

    /**
     * Every column but id is varchar(60) with TEXT affinity. Repeat calls are harmless because of
     * IF NOT EXISTS, and an SQLiteException is only logged.
     */
    public void createViolationTable() {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        try {
            final String sqlCreate = "CREATE TABLE IF NOT EXISTS violationinfo("
                    + "id integer primary key autoincrement," + "account varchar(60)," + "carnum varchar(60),"

                    + "datestr varchar(60)," + "penalty varchar(60)," + "area varchar(60)," + "deductScore varchar(60),"
                    + "timestr varchar(60)," + "deal varchar(60)," + "content varchar(60)," + "timeorder varchar(60)"
                    + ")";
            mDatabase.execSQL(sqlCreate);
        } catch (SQLiteException e) {
            sLogger.v("createViolationTable SQLiteException !" + e.getMessage());
        }
    }

    /**
     * Inserts all beans in a single transaction, so if any insert throws, none of the list is
     * kept. An empty list commits nothing, and a null list throws inside the try and is only
     * logged. Fields map in order, e.g. penalty from getmImposeCount and content from getmType;
     * bean ids are not written.
     */
    public void newViolationElement(ArrayList<ViolationBean> violationBeans) {
        sLogger.v("newViolationElement");
        synchronized (mLetvAutoSQLiteHelper) {
            sLogger.v("newViolationElement Enter!!!");
            if (!mDatabase.isOpen()) {
                sLogger.v("newViolationElement is not Open!!!");
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            sLogger.v("newViolationElement is beginTransaction!!!");
            try {
                for (ViolationBean b : violationBeans) {
                    // Runs on mDatabase directly, inside the transaction begun on that handle.
                    mDatabase
                            .execSQL(
                                    "insert into violationinfo(account,carnum,datestr,penalty,area,deductScore,timestr,deal,content,timeorder)"
                                            + " values(?,?,?,?,?,?,?,?,?,?)", new Object[] { b.getmAccount(),
                                            b.getmCarNum(), b.getmDate(), b.getmImposeCount(), b.getmPosition(),
                                            b.getmReduceScore(), b.getmTime(), b.getmDetail(), b.getmType(),
                                            b.getmTimeOrder() });
                    sLogger.v("newViolationElement is insert!!!");
                }
                sLogger.v("newViolationElement is setTransactionSuccessful!!!");
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                sLogger.v("SQLException=" + e.getMessage());
            } catch (Exception e) {
                sLogger.v("Exception=" + e.getMessage());
            } finally {
                sLogger.v("newViolationElement is endTransaction!!!");
                mDatabase.endTransaction();
                mDatabase.close();
            }
        }
    }

    /**
     * Returns the row with this id, or null. timeorder is not selected, so the bean's time order
     * is left unset. The loop keeps the last row it reads, but id is the primary key, so at most
     * one row matches.
     */
    public ViolationBean findViolationElementById(int id) {
        ViolationBean p = null;
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                Cursor cursor = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery(
                                "select account,carnum,datestr,penalty,area,deductScore,timestr,deal,content"
                                        + " from violationinfo where id=?", new String[] { String.valueOf(id) });
                while (cursor.moveToNext()) {
                    p = new ViolationBean();
                    p.setmAccount(cursor.getString(0));
                    p.setmCarNum(cursor.getString(1));
                    p.setmDate(cursor.getString(2));
                    p.setmImposeCount(cursor.getString(3));
                    p.setmPosition(cursor.getString(4));
                    p.setmReduceScore(cursor.getString(5));
                    p.setmTime(cursor.getString(6));
                    p.setmDetail(cursor.getString(7));
                    p.setmType(cursor.getString(8));
                    p.setId(id);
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
     * Returns every row for this account and car, sorted by timeorder descending. timeorder is
     * compared as text, so the order is lexicographic: "9" comes before "10". The list is empty
     * when nothing matches; if a read fails partway, the rows already added are still returned.
     */
    public ArrayList<ViolationBean> findAllViolationElementUnderAccount(String account, String carNum) {
        ArrayList<ViolationBean> p = new ArrayList<ViolationBean>();
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                Cursor cursor = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery(
                                "select account,carnum,datestr,penalty,area,deductScore,timestr,deal,id,content"
                                        + " from violationinfo where account=? and carnum=? order by timeorder desc",
                                new String[] { account, carNum });
                while (cursor.moveToNext()) {
                    ViolationBean temp = new ViolationBean();
                    temp.setmAccount(cursor.getString(0));
                    temp.setmCarNum(cursor.getString(1));
                    temp.setmDate(cursor.getString(2));
                    temp.setmImposeCount(cursor.getString(3));
                    temp.setmPosition(cursor.getString(4));
                    temp.setmReduceScore(cursor.getString(5));
                    temp.setmTime(cursor.getString(6));
                    temp.setmDetail(cursor.getString(7));
                    // Here id is column 8 and content column 9, unlike the select in
                    // findViolationElementById, where content is column 8.
                    temp.setId(cursor.getInt(8));
                    temp.setmType(cursor.getString(9));
                    p.add(temp);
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
     * Removes every violation for this account and car number pair in one statement. When nothing
     * matches, nothing is deleted and the transaction still commits.
     */
    public void deleteAllItemData(String account, String carNum) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                        "delete from violationinfo where account=? and carnum=?", new String[] { account, carNum });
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
