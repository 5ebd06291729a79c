/*
 * Stores signed-in account records in a local SQLite table named accountinfo. It tracks the
 * current account through an isselected column that holds the text "true" or "false". Each
 * synchronized method locks on the shared helper, reopens the database if an earlier call closed
 * it, and runs one statement inside a transaction. It then closes the database in its finally
 * block, so every call leaves the connection closed for the next one to reopen. Insert and update
 * send a login broadcast and the full reset sends a logout broadcast. Errors are printed and
 * swallowed, so callers only ever see the default return value.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.AccountBean;

public class LetvAutoSQLitAccountDAO {
    private static final LogHelper sLogger = LogHelper.getLogger(LetvAutoSQLitAccountDAO.class.getSimpleName());

    /**
     * Used only to send the login and logout broadcasts.
     */
    private Context mContext;

    /**
     * Comes from getInstance. The methods synchronize on this object, so calls through separate
     * DAO instances are serialized only when getInstance gives them the same helper.
     */
    private LetvAutoSQLiteHelper mLetvAutoSQLiteHelper;

    /**
     * Cached handle. Most methods close it when they finish, so each one checks isOpen first and
     * fetches a fresh writable database when needed.
     */
    private SQLiteDatabase mDatabase;

    public LetvAutoSQLitAccountDAO(Context ctx) {
        mContext = ctx;
        mLetvAutoSQLiteHelper = LetvAutoSQLiteHelper.getInstance(ctx);
        // Opening here means the first call finds the database open. Later calls depend on their
        // own isOpen check instead.
        mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
    }

    /**
     * 根据表名删除表
     * @param taleName
     */
    public void dropTable(String taleName) {
        // Reopens after an earlier close. The table name goes straight into the statement, and IF
        // EXISTS turns a missing table into a no-op.
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        mDatabase.execSQL("DROP TABLE IF EXISTS " + taleName);
    }

    public void closeDatabase(){
        // Once this has run, the next DAO call reopens the database through its isOpen check.
        mDatabase.close();
    }

    public void createAccountTable() {
        if (!mDatabase.isOpen()) {
            mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
        }
        try {
            // IF NOT EXISTS makes repeated calls harmless. The id column autoincrements, so
            // inserts never supply it. Flags such as save and isselected are text columns that
            // hold strings.
            String str = "CREATE TABLE IF NOT EXISTS accountinfo(id integer primary key autoincrement,"
                    + "account varchar(60),"
                    + "save varchar(4),"
                    + "password varchar(60),"
                    + "sso_tk varchar(60),"
                    + "uid varchar(60),"
                    + "username varchar(60),"
                    + "nickname varchar(60),"
                    + "email varchar(60),"
                    + "qq varchar(60),"
                    + "mobile varchar(60),"
                    + "icon_url varchar(60),"
                    + "isselected varchar(4)"
                    + ")";
            mDatabase.execSQL(str);
        } catch (SQLiteException e) {
            // A failure is only logged at verbose level, and the method returns normally.
            sLogger.v("createAccountTable SQLiteException !" + e.getMessage());
        }
    }

    /**
     * Inserts a new row and leaves other rows' isselected untouched. If this bean carries "true"
     * while another row already does, two rows count as selected, and the current-account getters
     * return whichever row the cursor gives first.
     */
    public void newAccountElement(AccountBean accoutBean) {
        // Locking on the helper stops one open, run and close sequence from closing the database
        // under another sequence that locks the same object.
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }

            // endTransaction in the finally block commits only when setTransactionSuccessful was
            // reached, that is, when the insert did not throw.
            mDatabase.beginTransaction();
            try {
                // 同步插入数据
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL("insert into accountinfo(account,save,password,sso_tk,uid,username,nickname,email,qq,mobile,icon_url,isselected)"
                                + " values(?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{accoutBean.getmAccount(),
                                accoutBean.getmNeedSave(),
                                accoutBean.getmPassword(),
                                accoutBean.getmToken(),
                                accoutBean.getUID(),
                                accoutBean.getUsername(),
                                accoutBean.getNickname(),
                                accoutBean.getEmail(),
                                accoutBean.getQQNumber(),
                                accoutBean.getMobile(),
                                getUrlIcon(accoutBean.getIconurl()),//选中的icon URL存入数据库
                                accoutBean.getmSelected() });
                // The twelve values are bound in the same order as the column list. The icon URL
                // is first reduced to a single entry by getUrlIcon, and the id is left to
                // autoincrement.
                mDatabase.setTransactionSuccessful();
                // The login broadcast goes out only when the insert did not throw. On an exception
                // nothing is sent and the caller is not told.
                Intent intent = new Intent("com.letv.auto.account.action_login");
                mContext.sendBroadcast(intent);
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                // Closing here is why every method begins with the isOpen check.
                mDatabase.close();
            }
        }
    }

    public void updateAccountElement(AccountBean accoutBean) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            // Follows the same transaction pattern as the insert. The thirteenth bound value, the
            // bean's id, picks the row. A bean whose id matches no row updates nothing but still
            // sends the login broadcast.
            mDatabase.beginTransaction();
            try {
                mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .execSQL("update accountinfo set account=?,save=?,password=?,sso_tk=?,uid=?,username=?,nickname=?,email=?,qq=?,mobile=?,icon_url=?,isselected=? where id=?",
                                new Object[] { 	accoutBean.getmAccount(),
                                                accoutBean.getmNeedSave(),
                                                accoutBean.getmPassword(),
                                                accoutBean.getmToken(),
                                                accoutBean.getUID(),
                                                accoutBean.getUsername(),
                                                accoutBean.getNickname(),
                                                accoutBean.getEmail(),
                                                accoutBean.getQQNumber(),
                                                accoutBean.getMobile(),
                                                getUrlIcon(accoutBean.getIconurl()),
                                                accoutBean.getmSelected(),
                                                accoutBean.getId()
                                              });
                mDatabase.setTransactionSuccessful();
                Intent intent = new Intent("com.letv.auto.account.action_login");
                mContext.sendBroadcast(intent);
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
     * 判断用户名选中状态
     * @return
     */
    public boolean isAnySelectedAccount() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            // Even this read-only query runs inside a transaction and ends by closing the
            // database.
            mDatabase.beginTransaction();
            boolean ret = false;
            try {
                Cursor c = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select account from accountinfo where isselected=?", new String[] {
                        "true"
                });
                // Returns true as soon as one row has isselected equal to "true". An empty table,
                // no match or any exception leaves the result false.
                if (c.moveToNext()) {
                    ret = true;
                }
                c.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return ret;
        }
    }

    /**
     * 获取当前选中账号信息
     * @return
     */
    public AccountBean findAccountElementBean() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // Stays null when no row is selected or when the query fails.
            AccountBean accoutBean = null;
            try {
                Cursor c = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery(	  "select account,save,password,sso_tk,uid,username,nickname,email,qq,mobile,isselected,icon_url from accountinfo"
                                    + " where isselected=?", new String[] { "true" }
                         );

                // Only the first matching row is read. Columns are fetched by position, so the
                // indexes must follow this select list, where isselected (10) comes before
                // icon_url (11).
                if (c.moveToNext()) {
                    accoutBean = new AccountBean();
                    accoutBean.setmAccount(c.getString(0));
                    accoutBean.setmNeedSave(c.getString(1));
                    accoutBean.setmPassword(c.getString(2));
                    accoutBean.setmToken(c.getString(3));
                    accoutBean.setUID(c.getString(4));
                    accoutBean.setUsername(c.getString(5));
                    accoutBean.setNickname(c.getString(6));
                    accoutBean.setEmail(c.getString(7));
                    accoutBean.setQQNumber(c.getString(8));
                    accoutBean.setMobile(c.getString(9));
                    accoutBean.setmSelected(c.getString(10));
                    accoutBean.setmIconUrl(c.getString(11));
                    c.close();
                }
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return accoutBean;
        }
    }

    /**
     * 根据id返回AccoutElement账号信息
     * @param id
     * @return
     */
    public AccountBean findAccountElement(Integer id) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // Stays null when the id matches no row. A null id is turned into the text "null" by
            // String.valueOf, which matches no integer id.
            AccountBean accoutBean = null;
            try {
                Cursor c = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery(	  "select account,save,password,sso_tk,uid,username,nickname,email,qq,mobile,icon_url,isselected from accountinfo"
                                    + " where id=?", new String[] { String.valueOf(id) }
                         );

                // Also maps by position, but this select list puts icon_url before isselected, so
                // indexes 10 and 11 are swapped relative to findAccountElementBean. The id is
                // copied from the argument instead of being read from the row.
                if (c.moveToNext()) {
                    accoutBean = new AccountBean();
                    accoutBean.setId(id);
                    accoutBean.setmAccount(c.getString(0));
                    accoutBean.setmNeedSave(c.getString(1));
                    accoutBean.setmPassword(c.getString(2));
                    accoutBean.setmToken(c.getString(3));
                    accoutBean.setUID(c.getString(4));
                    accoutBean.setUsername(c.getString(5));
                    accoutBean.setNickname(c.getString(6));
                    accoutBean.setEmail(c.getString(7));
                    accoutBean.setQQNumber(c.getString(8));
                    accoutBean.setMobile(c.getString(9));
                    accoutBean.setmIconUrl(c.getString(10));
                    accoutBean.setmSelected(c.getString(11));
                    c.close();
                }
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return accoutBean;
        }
    }

    /**
     * 判断该account是否与已存在的账号相同
     */
    public int checkAccountElementExisted(AccountBean giveAccoutBean) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // -1 means no row has this account name. Otherwise the method returns the id of the
            // first match: for example, a stored row with id 3 and the same account gives 3.
            int existKey = -1;
            try {
                Cursor c = mLetvAutoSQLiteHelper
                        .getWritableDatabase()
                        .rawQuery("select account,id from accountinfo where account=?", new String[] { giveAccoutBean.getmAccount() });

                // The break means at most one row is read, so duplicate account names yield only
                // the first id the cursor returns.
                while (c.moveToNext()) {
                    existKey = c.getInt(c
                            .getColumnIndexOrThrow("id"));
                    break;
                }

                c.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return existKey;
        }
    }

    /**
     * 获取当前选中的账号account
     * @return
     */
    public String getCurrentAccountAccountString() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // Stays null when nothing is selected. The token and icon getters below default to ""
            // instead.
            String account = null;
            try {
                Cursor c = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select account from accountinfo where isselected=?", new String[] {
                    "true"
                });

                // Only the first selected row counts when several are marked "true".
                while (c.moveToNext()) {
                    account = c
                            .getString(c.getColumnIndexOrThrow("account"));
                    break;
                }

                c.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return account;
        }
    }

    /**
     * 获取当前选中的账号uid
     */
    public String getCurrentAccountUID() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // Null when no row is selected or the query fails, the same as the account getter.
            String uid = null;
            try {
                Cursor c = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select uid from accountinfo where isselected=?", new String[] {
                    "true"
                });

                while (c.moveToNext()) {
                    uid = c
                            .getString(c.getColumnIndexOrThrow("uid"));
                    break;
                }

                c.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return uid;
        }
    }

    /**
     * 获取当前选中的账号token
     */
    public String getCurrentAccountToken() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // Defaults to "" rather than null, so a caller cannot tell "nothing selected" apart
            // from an empty stored token.
            String accounttoken = "";
            try {
                Cursor c = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select sso_tk from accountinfo where isselected=?", new String[] {
                    "true"
                });

                while (c.moveToNext()) {
                    accounttoken = c
                            .getString(c.getColumnIndexOrThrow("sso_tk"));
                    break;
                }

                c.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return accounttoken;
        }
    }

    /**
     * 获取当前选中的头像URL
     */
    public String getCurrentAccountIconUrl() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            // Also "" when nothing is selected. The stored value is already the single URL that
            // getUrlIcon picked when the row was written.
            String accounturl = "";
            try {
                Cursor c = mLetvAutoSQLiteHelper.getWritableDatabase().rawQuery("select icon_url from accountinfo where isselected=?", new String[] {
                    "true"
                });

                while (c.moveToNext()) {
                    accounturl = c
                            .getString(c.getColumnIndexOrThrow("icon_url"));
                    break;
                }

                c.close();
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return accounturl;
        }
    }

    /**
     * 设置所有账户的选中状态为false
     */
    public void resetAccountSelectedStatusToFalse() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Clears the flag on every selected row in one statement. Rows already set to
                // "false" are not touched.
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL("update accountinfo set isselected=? where isselected=?", new String[] { "false", "true" });
                mDatabase.setTransactionSuccessful();
                // The logout broadcast is sent only if the update did not throw.
                Intent intent = new Intent("com.letv.auto.account.action_logout");
                mContext.sendBroadcast(intent);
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
     * 设置所有账户的选中状态为false
     */
    public void resetAccountSelectedStatusToFalseForLogin() {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Runs the same update as resetAccountSelectedStatusToFalse, but sends no
                // broadcast.
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL("update accountinfo set isselected=? where isselected=?", new String[] { "false", "true" });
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
     * 根据id删除账户item数据
     * @param id
     */
    public void deleteItemData(Integer id) {
        synchronized (mLetvAutoSQLiteHelper) {
            if (!mDatabase.isOpen()) {
                mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            try {
                // Deleting an id that does not exist changes nothing and raises no error. No
                // broadcast is sent, even when the deleted row was the selected one.
                mLetvAutoSQLiteHelper.getWritableDatabase().execSQL("delete from accountinfo where id=?", new Object[] { id });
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
     * 返回接口传送过来的url 的准备要显示的url
     * @return
     */
    private String getUrlIcon(String beanUrlStr){
        // Picks one URL from a comma-separated list: the second entry when there are two or more,
        // the only entry when there is one, and "" otherwise. For example, "a.png,b.png,c.png"
        // gives "b.png", "a.png" gives "a.png", and null or empty input gives "".
        String urlIconChosed = "";
        if(!TextUtils.isEmpty(beanUrlStr)){
            String[] urlist = beanUrlStr.split(",");
            if(urlist != null){
                int listlenth = 2;
                // split drops trailing empty strings. So "a.png," gives one element and returns
                // "a.png", while a lone "," gives an empty array and falls through to "".
                if(urlist.length >= listlenth)
                {
                    urlIconChosed = urlist[1];
                }
                else if(urlist.length == 1){
                    urlIconChosed = urlist[0];
                }
            }
        }
        return urlIconChosed;
    }
}
