/*
 * Keeps a citylist table of province codes, province names, city codes, city names and an
 * avaliable value in the app's SQLite database, obtained through LetvAutoSQLiteHelper.
 * createCityListTable must run before the insert, lookup, count and delete methods. Most of those
 * methods follow one pattern: lock on the helper object, reopen mDatabase if an earlier call
 * closed it, work inside a transaction, print any exception instead of throwing it, then end the
 * transaction and close the database. Because each such call closes mDatabase in its finally
 * block, the next one starts by reacquiring it.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.CityBean;

import java.util.ArrayList;

/** 城市列表信息表Dao */
public class LetvAutoSQLitCityListDAO {
    private static final LogHelper sLogger = LogHelper.getLogger(LetvAutoSQLitCityListDAO.class.getSimpleName());
    private LetvAutoSQLiteHelper    mLetvAutoSQLiteHelper;
    /**
     * Cached handle that the locked methods close when they finish; each of them checks isOpen
     * first and fetches a new one from the helper when needed.
     */
    private SQLiteDatabase          mDatabase;

    public LetvAutoSQLitCityListDAO(Context context) {
        mLetvAutoSQLiteHelper = LetvAutoSQLiteHelper.getInstance(context);
        // The database is requested eagerly, so any exception from getWritableDatabase is thrown
        // from the constructor itself.
        mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
    }

    /** 移除表 */
    public void dropTable(String taleName) {
        SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
        // The table name is concatenated because SQL identifiers cannot be bound with ?; there is
        // no lock, transaction or catch here, so an SQLException reaches the caller.
        db.execSQL("DROP TABLE IF EXISTS " + taleName);
    }

    /** 关闭数据库连接 */
    public void closeDatabase() {
        SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
        db.close();
    }

    /** 创建city表 if not exists 当表不存在时才创建 */
    public void createCityListTable() {
        // Reopens if an earlier locked method closed the handle; this method takes no lock and
        // leaves the database open afterwards.
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        try {
            String sql = "CREATE TABLE IF NOT EXISTS citylist("
                + "id integer primary key autoincrement," + "provcode varchar(60)," + "provname varchar(60)," + "citycode varchar(60)," + "cityname varchar(60)," + "avaliable varchar(60)" + ")";
            // IF NOT EXISTS makes repeated calls harmless; id is assigned by SQLite, which is why
            // the insert statements never pass it.
            mDatabase.execSQL(sql);
        } catch (SQLiteException e) {
            sLogger.v("createCityListTable SQLiteException !" + e.getMessage());
        }
    }

    /**
     * 插入一个city元素
     *
     * @param bean
     */
    public void newCityListElement(CityBean bean) {
        // Locking on the helper object keeps this reopen, transaction and close sequence from
        // interleaving with any other code that locks the same object.
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                    "insert into citylist(provcode,provname,citycode,cityname,avaliable) values(?,?,?,?,?)",
                    new Object[] { bean.getmProvcode(), bean.getmProvname(), bean.getmCitycode(), bean.getmCityname(), bean.getmAvaliable() });
                mDatabase.setTransactionSuccessful();// 有了这个方法，运行结果会提交事务。
            } catch (SQLException e) {
                // Errors are only printed; setTransactionSuccessful is skipped, so the transaction
                // rolls back and the caller gets no sign that the row was not stored.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();// endTransaction
                                           // 方法在事务成功时提交事务，否则回滚
                mDatabase.close();
            }
        }
    }

    /**
     * 插入多个city元素
     *
     * @param cityListBeans
     */
    public void newCityListElement(ArrayList<CityBean> cityListBeans) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // An exception on any bean skips the remaining beans and setTransactionSuccessful,
                // so the transaction on mDatabase rolls back; an empty list commits an empty
                // transaction.
                for (CityBean bean : cityListBeans) {
                    mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                        "insert into citylist(provcode,provname,citycode,cityname,avaliable) values(?,?,?,?,?)",
                        new Object[] { bean.getmProvcode(), bean.getmProvname(), bean.getmCitycode(), bean.getmCityname(), bean.getmAvaliable() });
                }
                mDatabase.setTransactionSuccessful();// 有了这个方法，运行结果会提交事务。
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();// endTransaction
                                           // 方法在事务成功时提交事务，否则回滚
                mDatabase.close();
            }
        }
    }

    /**
     * 以城市名查找code
     * @param cityname
     */
    public String getCityCodeByName(String cityname) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            String temp = null;
            try {
                // Only the first matching row is read; with no match, or after an exception, the
                // method returns null.
                Cursor cursor = mDatabase.rawQuery("select citycode from citylist where cityname=?", new String[] { cityname });
                if (cursor.moveToNext()) {
                    temp = cursor.getString(0);
                }
                cursor.close();
                mDatabase.setTransactionSuccessful();// 有了这个方法，运行结果会提交事务。
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();// endTransaction
                                           // 方法在事务成功时提交事务，否则回滚
                mDatabase.close();
            }
            return temp;
        }
    }

    /** 判断表中有无元素 */
    public int getTotalNumber() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            int temp = -1;
            try {
                // The count is the cursor's row count over all ids: three rows give 3, but an
                // empty table leaves moveToNext false and the result stays -1, as it does on an
                // exception, so callers must treat -1 as empty.
                Cursor cursor = mDatabase.rawQuery("select id from citylist", null);
                if (cursor.moveToNext()) {
                    temp = cursor.getCount();
                    cursor.close();
                }
                cursor.close();
                mDatabase.setTransactionSuccessful();// 有了这个方法，运行结果会提交事务。
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();// endTransaction
                                           // 方法在事务成功时提交事务，否则回滚
                mDatabase.close();
            }
            return temp;
        }
    }

    /** 删除一个城市 */
    public void deleteItemData(Integer id) {
        SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
        // Runs outside the lock and any transaction and leaves the database open; an id that
        // matches no row deletes nothing.
        db.execSQL("delete from citylist where id=?", new Object[] { id });
    }

    /** 删除所有的城市 */
    public void deleteAllItemData() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Removes every row but keeps the table, and because id is AUTOINCREMENT, new ids
                // continue from the previous maximum instead of restarting at 1.
                mDatabase.execSQL("delete from citylist", new Object[0]);
                mDatabase.setTransactionSuccessful();// 有了这个方法，运行结果会提交事务。
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();// endTransaction
                                           // 方法在事务成功时提交事务，否则回滚
                mDatabase.close();
            }
        }
    }
}
