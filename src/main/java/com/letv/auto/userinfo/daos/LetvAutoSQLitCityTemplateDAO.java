/*
 * Stores form-field templates in a citytemplate table, each row holding an id plus name, title,
 * type, regulars, getvalue, datavalues and hint text, and answers lookups against it.
 * createCityTemplateTable must run before the other queries; rows are added singly or in batches
 * and removed by id or all at once. The locked methods each reacquire mDatabase if it is closed,
 * work inside a transaction, print rather than throw exceptions, and close the database in
 * finally, so the following call reopens it. getEbelongsCode parses the comma-separated datavalues
 * of the row named ecarBelong to map a short name to a code.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.CityTemplateBean;

import java.util.ArrayList;

/** 城市模板信息表Dao */
public class LetvAutoSQLitCityTemplateDAO {
    private static final LogHelper sLogger = LogHelper.getLogger(LetvAutoSQLitCityTemplateDAO.class.getSimpleName());
    private LetvAutoSQLiteHelper    mLetvAutoSQLiteHelper;
    /**
     * Shared handle that the locked methods close when they finish; every method that uses it
     * first checks isOpen and fetches a new one from the helper.
     */
    private SQLiteDatabase          mDatabase;

    public LetvAutoSQLitCityTemplateDAO(Context context) {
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
        // Unlike the locked methods this runs without a lock or transaction and lets SQLException
        // reach the caller; the name is concatenated because identifiers cannot be bound with ?.
        mDatabase.execSQL("DROP TABLE IF EXISTS " + taleName);
    }

    /** 关闭数据库连接 */
    public void closeDatabase() {
        // Closes the cached handle; the methods that use mDatabase reopen it through their isOpen
        // check, so calling other methods after this still works.
        mDatabase.close();
    }

    /** 创建city模板表 if not exists 当表不存在时才创建 */
    public void createCityTemplateTable() {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        try {
            String sql = "CREATE TABLE IF NOT EXISTS citytemplate("
                + "id Integer NOT NULL,"
                + "name varchar(60),"
                + "title varchar(60),"
                + "type varchar(60),"
                + "regulars varchar(300),"
                + "getvalue varchar(60),"
                + "datavalues varchar(150),"
                + "hint varchar(60)"
                + ")";
            // id is NOT NULL but neither a primary key nor unique, so inserting the same id twice
            // yields two rows, and getNameById and deleteItemData both match such duplicates.
            mDatabase.execSQL(sql);
        } catch (SQLiteException e) {
            sLogger.v("createCityTemplateTable SQLiteException !" + e.getMessage());
        }
    }

    /**
     * 插入一个citytemplate元素
     *
     * @param bean
     */
    public void newCityTemplateElement(CityTemplateBean bean) {
        // Locking on the helper object keeps this reopen, transaction and close sequence from
        // interleaving with any other code that locks the same object.
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // The caller supplies id through bean.getId(); a null id violates NOT NULL, the
                // insert throws, the exception is printed and the transaction is left to roll
                // back.
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                    "insert into citytemplate(id,name,title,type,regulars,getvalue,datavalues,hint) values(?,?,?,?,?,?,?,?)",
                    new Object[] { bean.getId(), bean.getmName(), bean.getmTitle(), bean.getmType(), bean.getmRegulars(), bean.getmGetValues(), bean.getmValues(), bean.getmHint() });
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
     * 插入一堆citytemplate元素
     *
     * @param cityTemplateBeans
     */
    public void newCityTemplateElement(ArrayList<CityTemplateBean> cityTemplateBeans) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // An exception on any bean skips the remaining beans and setTransactionSuccessful,
                // so the transaction on mDatabase rolls back; an empty list commits an empty
                // transaction.
                for (CityTemplateBean bean : cityTemplateBeans) {
                    mLetvAutoSQLiteHelper.getWritableDatabase().execSQL(
                        "insert into citytemplate(id,name,title,type,regulars,getvalue,datavalues,hint) values(?,?,?,?,?,?,?,?)",
                        new Object[] { bean.getId(), bean.getmName(), bean.getmTitle(), bean.getmType(), bean.getmRegulars(), bean.getmGetValues(), bean.getmValues(), bean.getmHint() });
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
     * 根据ecarBelong的取值列表获取简称对应的code
     * @param cityShortName 简称
     * @return
     */
    public String getEbelongsCode(String cityShortName) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // Both start empty, so a missing ecarBelong row, no matching entry or an exception all
            // make the method return an empty string, never null.
            String temp = "";
            String ebelongCode = "";
            try {
                // Only the row named ecarBelong is used; its datavalues column is read as a
                // comma-separated list of short=code entries.
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select datavalues from citytemplate where name=?", new String[] { "ecarBelong" });
                if (cursor.moveToNext()) {
                    temp = cursor.getString(0);
                    sLogger.d("getEbelongsCode values=" + temp);
                    cursor.close();
                    // For datavalues A=1,B=2 and short name B, the split gives A=1 and B=2; B=2 is
                    // the first entry starting with B, and removing B= leaves 2.
                    String[] strList = temp.split(",");
                    for (int i = 0; i < strList.length; i++) {
                        // Matching is by prefix and the loop stops at the first hit, so list order
                        // decides which entry is used when one short name begins another; a null
                        // short name throws inside the try and the empty result is returned.
                        if (strList[i].startsWith(cityShortName)) {
                            // Trimming drops spaces around the code; an entry without the = sign
                            // is returned whole after trimming.
                            ebelongCode = strList[i].replace(cityShortName + "=", "").trim();
                            sLogger.d("getEbelongsCode code=" + ebelongCode);
                            break;
                        }
                    }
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
            return ebelongCode;
        }
    }

    /**
     * 根据id获取name
     * @param id
     * @return
     */
    public String getNameById(Integer id) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            String temp = null;
            try {
                // The Integer id is bound as text; the id column's integer affinity lets SQLite
                // compare it as a number, while a null id becomes the string null and matches no
                // row, giving a null result.
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select name from citytemplate where id=?", new String[] { String.valueOf(id) });
                if (cursor.moveToNext()) {
                    // With duplicate ids only the first row the cursor returns is used.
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
                // Three rows give 3, but an empty table leaves moveToNext false and the result
                // stays -1, as it does on an exception, so callers must read -1 as empty.
                Cursor cursor = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select id from citytemplate", null);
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

    /** 删除一条citytemplate */
    public void deleteItemData(Integer id) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Deletes every row carrying this id, since id is not unique; an id with no rows
                // deletes nothing.
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL("delete from citytemplate where id=?", new Object[] { id });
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

    /** 删除所有citytemplate */
    public void deleteAllItemData() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Empties the table without dropping it, so createCityTemplateTable need not run
                // again before the next insert.
                mDatabase.execSQL("delete from citytemplate", new Object[0]);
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
