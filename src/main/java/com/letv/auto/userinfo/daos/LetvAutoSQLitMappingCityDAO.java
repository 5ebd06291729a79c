/*
 * Keeps a mappingcity table that links a city code, stored in the cityeCode column, to a
 * comma-separated list of parameter ids, and returns that list as an int array.
 * createMappingCityTable must run before the other queries. The insert, lookup, count and delete
 * methods lock on the helper object, reopen mDatabase if the previous call closed it, run inside a
 * transaction, print any exception and close the database in finally. getParamIdsByCityCode is the
 * only method that reshapes data: it turns stored text such as 3,5,8 into the ints 3, 5 and 8.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.MappingCityBean;

import java.util.ArrayList;

/** MappingCity信息表Dao */
public class LetvAutoSQLitMappingCityDAO {
    private static final LogHelper sLogger = LogHelper.getLogger(LetvAutoSQLitMappingCityDAO.class.getSimpleName());
    private LetvAutoSQLiteHelper  mLetvAutoSQLiteHelper;
    /**
     * Shared handle that the locked methods close when they finish; every method that uses it
     * first checks isOpen and fetches a new one from the helper.
     */
    private SQLiteDatabase        mDatabase;

    public LetvAutoSQLitMappingCityDAO(Context context) {
        mLetvAutoSQLiteHelper = LetvAutoSQLiteHelper.getInstance(context);
        // Requested eagerly, so any exception from getWritableDatabase is thrown from the
        // constructor.
        mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
    }

    /** 移除表 */
    public void dropTable(String taleName) {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        // Runs without a lock or transaction and lets SQLException reach the caller; the name is
        // concatenated because identifiers cannot be bound with ?.
        mDatabase.execSQL("DROP TABLE IF EXISTS " + taleName);
    }

    /** 关闭数据库连接 */
    public void closeDatabase() {
        // Closes the cached handle; the methods that use mDatabase reopen it through their isOpen
        // check, so later calls still work.
        mDatabase.close();
    }

    /** 创建新表if not exists 当表不存在时才创建 */
    public void createMappingCityTable() {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        try {
            String sql = "CREATE TABLE IF NOT EXISTS mappingcity("
                + "id integer primary key autoincrement,"
                + "cityeCode varchar(60),"
                + "paramIds varchar(150)"
                + ")";
            // cityeCode has no unique constraint, so the same code can be stored more than once,
            // and lookups then read only the first row returned.
            mDatabase.execSQL(sql);
        } catch (SQLiteException e) {
            sLogger.v("createMappingCityTable SQLiteException !" + e.getMessage());
        }
    }

    /**
     * 插入一个MappingCity表元素
     *
     * @param bean
     */
    public void newMappingCityElement(MappingCityBean bean) {
        // Locking on the helper object keeps this reopen, transaction and close sequence from
        // interleaving with any other code that locks the same object.
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                    "insert into mappingcity(cityeCode,paramIds) values(?,?)",
                    new Object[] { bean.getmCitycode(), bean.getmParamIds() });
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
     * 插入一堆MappingCity表元素
     *
     * @param mappingCityBeans
     */
    public void newMappingCityElement(ArrayList<MappingCityBean> mappingCityBeans) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // An exception on any bean skips the remaining beans and setTransactionSuccessful,
                // so the transaction on mDatabase rolls back; an empty list commits an empty
                // transaction.
                for (MappingCityBean bean : mappingCityBeans) {
                    mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                        "insert into mappingcity(cityeCode,paramIds) values(?,?)",
                        new Object[] { bean.getmCitycode(), bean.getmParamIds() });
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
     * 由城市code获取paramIds
     * @param citycode
     */
    public int[] getParamIdsByCityCode(String citycode) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // Stays null when no row has this code or when parsing fails, so callers must handle
            // null as well as an array.
            int[] temp = null;
            try {
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select paramIds from mappingcity where cityeCode=?", new String[] { citycode });
                if (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    sLogger.v("getParamIdsByCityCode id=" + id);
                    // For the stored text 3,5,8 the split gives three strings, and the array is
                    // sized to match.
                    String[] ids = id.split(",");//ids are strings
                    int idnums[] = new int[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        // Integer.valueOf accepts only plain decimal text: an entry with a space
                        // such as " 5", an empty entry or an empty column throws
                        // NumberFormatException, which is caught below, and the method returns
                        // null; a null column fails at split the same way.
                        idnums[i] = Integer.valueOf(ids[i]);
                        sLogger.v("getParamIdsByCityCode ids["+ i + "]="+ ids[i]);
                        sLogger.v("getParamIdsByCityCode idnums[i]="+ idnums[i]);
                    }
                    // Assigned only after every entry parses, so a partly parsed array is never
                    // returned.
                    temp = idnums;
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
                // Three rows give 3, but an empty table leaves moveToNext false and the result
                // stays -1, as it does on an exception, so callers must read -1 as empty.
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select id from mappingcity", null);
                if (cursor.moveToNext()) {
                    temp = cursor.getCount();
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

    /** 删除一条mappingcity */
    public void deleteItemData(Integer id) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                    "delete from mappingcity where id=?", new Object[] { id });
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

    /** 删除所有mappingcity */
    public void deleteAllItemData() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Removes every row but keeps the table, and with AUTOINCREMENT new ids continue
                // from the previous maximum instead of restarting at 1.
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                    "delete from mappingcity", new Object[0]);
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
