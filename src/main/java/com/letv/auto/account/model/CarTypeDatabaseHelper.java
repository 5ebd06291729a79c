/*
 * Gives read-only lookups of car brand, series, model name and model id from a prebuilt SQLite
 * database shipped as the raw resource car. The first getInstance call copies that resource to the
 * app's database path through DataLoader, then builds the one shared helper that every query goes
 * through. Each query method opens the database through openDatabase into the shared mDb field,
 * reads a cursor, and closes only the cursor, leaving mDb open. The lookups chain: queryBrands
 * feeds querySeries, whose result together with the brand feeds queryTypes or queryTypesWithId,
 * while queryType goes the other way, from a model id back to its brand, series and name.
 */
package com.letv.auto.account.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.letv.auto.account.R;
import com.letv.auto.res.utils.HeaderLetterComparator;
import com.letv.auto.res.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CarTypeDatabaseHelper extends SQLiteOpenHelper {
    private static final LogHelper sLogger = LogHelper.getLogger(CarTypeDatabaseHelper.class.getSimpleName());
    /**
     * File name used both as the copy target in DataLoader and by the helper, so both refer to the
     * same database file.
     */
    public static final String DB_NAME = "car.db";
    private static final int DB_VERSION = 1;
    /**
     * Table and column names must match the schema inside the shipped database, since onCreate and
     * onUpgrade create nothing.
     */
    private static final String DB_TABLE = "tbl_car_model";
    
    /**
     * COLUMN_SERIES maps to the column car and COLUMN_TYPE to the column name; COLUMN_TYPE_ID is
     * the key that queryType looks up.
     */
    private static final String COLUMN_BRAND    = "brand";
    private static final String COLUMN_SERIES   = "car";
    private static final String COLUMN_TYPE     = "name";
    private static final String COLUMN_TYPE_ID     = "levelId";
    
    /**
     * Shared helper, created lazily by getInstance and kept for the life of the process.
     */
    private static CarTypeDatabaseHelper mInstance = null;
    /**
     * Reassigned by every openDatabase call, and null after a failed open.
     */
    private SQLiteDatabase mDb = null;
    
    public CarTypeDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /**
     * On the first call, runs the resource copy synchronously on the calling thread before
     * building the helper, so the helper finds the copied file. That call does file I/O, which
     * CarTypeLoader performs from a background thread. Later calls skip both steps and return the
     * same object, so the first caller's context is the one kept.
     */
    public static CarTypeDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            new DataLoader(context).initCarDatabase();
            mInstance = new CarTypeDatabaseHelper(context);
        }
        
        return mInstance;
    }
    

    /**
     * Left empty because the schema and rows come from the copied resource, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    /**
     * On IllegalStateException or SQLiteException, mDb becomes null. The caller's mDb.query then
     * throws NullPointerException, which each query method's catch-all absorbs, so that query
     * returns its empty result.
     */
    private void openDatabase() {
        try {
            mDb = getReadableDatabase();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mDb = null;
        } catch (SQLiteException e) {
            e.printStackTrace();
            mDb = null;
        }
    }
    
    private void closeDatabase() {
        // The database is left open for the shared helper instance.
    }
    
    /**
     * Returns each distinct brand once, sorted with HeaderLetterComparator, or an empty list if
     * the database cannot be read.
     */
    public List<String> queryBrands() {
        List<String> ret = new ArrayList<String>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = mDb.query(DB_TABLE,
                               new String[] {COLUMN_BRAND},
                               null,
                               null,
                               null,
                               null,
                               null);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String brand = cursor.getString(cursor.getColumnIndex(COLUMN_BRAND));
                    // List.contains keeps only the first occurrence: for rows A, B, A the list
                    // becomes [A, B] before sorting. The check is a linear scan, so the loop grows
                    // quadratically with the row count.
                    if (!ret.contains(brand)) {
                        ret.add(brand);
                    }
                }
                
                Collections.sort(ret, new HeaderLetterComparator());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            
            closeDatabase();
        }

        return ret;
    }
    
    /**
     * Returns the distinct series of the given brand, sorted as in queryBrands; an empty or null
     * brand returns an empty list without touching the database.
     */
    public List<String> querySeries(String brand) {
        List<String> ret = new ArrayList<String>();
        
        if (TextUtils.isEmpty(brand)) {
            return ret;
        }
        
        Cursor cursor = null;
        try {
            openDatabase();
            // The brand is bound as a selection argument, so only rows whose stored string matches
            // it exactly are returned.
            cursor = mDb.query(DB_TABLE,
                               new String[] {COLUMN_SERIES},
                               COLUMN_BRAND + "=?",
                               new String[] {brand},
                               null,
                               null,
                               null);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String serial = cursor.getString(cursor.getColumnIndex(COLUMN_SERIES));
                    if (!ret.contains(serial)) {
                        ret.add(serial);
                    }
                }
                
                Collections.sort(ret, new HeaderLetterComparator());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            
            closeDatabase();
        }

        
        return ret;
    }
    
    /**
     * Returns the distinct model names for a brand and series pair in cursor order; unlike the two
     * methods above, this list is not sorted. Either argument being empty or null gives an empty
     * list.
     */
    public List<String> queryTypes(String brand, String series) {
        List<String> ret = new ArrayList<String>();
        
        if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(series)) {
            return ret;
        }
        
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = mDb.query(DB_TABLE,
                               new String[] {COLUMN_TYPE},
                               COLUMN_BRAND + "=? AND " + COLUMN_SERIES + "=?",
                               new String[] {brand, series},
                               null,
                               null,
                               null);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    if (!ret.contains(type)) {
                        ret.add(type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            
            closeDatabase();
        }

        
        return ret;
    }

    /**
     * Maps each model name to its levelId for a brand and series pair; the HashMap keeps no row
     * order.
     */
    public HashMap<String,String> queryTypesWithId(String brand, String series) {
        HashMap<String,String> ret = new HashMap<String,String>();
        
        if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(series)) {
            return ret;
        }
        
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = mDb.query(DB_TABLE,
                               new String[] {COLUMN_TYPE,COLUMN_TYPE_ID},
                               COLUMN_BRAND + "=? AND " + COLUMN_SERIES + "=?",
                               new String[] {brand, series},
                               null,
                               null,
                               null);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    String typeId = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE_ID));
                    // When two rows share a name, the first row's id wins: rows (X, 1) then (X, 2)
                    // give {X=1}.
                    if (!ret.keySet().contains(type)) {
                    	ret.put(type, typeId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            
            closeDatabase();
        }

        
        return ret;
    }
    
    /**
     * Looks up a model by its levelId and returns CarInfo.buildType applied to that row's brand,
     * series and name with "_". Returns null when typeId is empty or null, when no row matches, or
     * when the query throws.
     */
    public String queryType(String typeId) {
        boolean isQueried = false;
        String brand = null;
        String series = null;
        String type = null;
        
        if (!TextUtils.isEmpty(typeId)) {
            Cursor cursor = null;
            try {
                openDatabase();
                // A null column list selects every column, so brand, car and name are all present
                // in the cursor.
                cursor = mDb.query(DB_TABLE,
                                   null,
                                   COLUMN_TYPE_ID + "=?",
                                   new String[] {typeId},
                                   null,
                                   null,
                                   null);
                
                // Only the first matching row is read; any further rows with the same id are
                // ignored.
                if (cursor != null && cursor.moveToFirst()) {
                    brand = cursor.getString(cursor.getColumnIndex(COLUMN_BRAND));
                    series = cursor.getString(cursor.getColumnIndex(COLUMN_SERIES));
                    type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    // The flag, not the field values, decides the result, so a matching row
                    // reaches buildType even when its columns are null.
                    isQueried = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                
                closeDatabase();
            }
        }
        
        return isQueried ? CarInfo.buildType(brand, series, type, "_") : null;
    }
    
    /**
     * Copies the bundled database into place. getInstance calls initCarDatabase directly, while
     * executing the task runs the same copy on a background thread.
     */
    public static class DataLoader extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        
        public DataLoader(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            initCarDatabase();
            
            return null;
        }
        
        /**
         * Does nothing when the database file already exists, so the copy happens only when that
         * file is absent. Any exception is logged and swallowed, so callers continue either way.
         */
        private void initCarDatabase() {
            sLogger.d("initCarDatabase called");
            try {
                File dbFile = mContext.getDatabasePath(DB_NAME);
                // Creates the databases directory, which may not exist yet on a fresh install;
                // mkdir creates only that last level.
                dbFile.getParentFile().mkdir();
                if (!dbFile.exists()) {
                    InputStream is = mContext.getResources().openRawResource(R.raw.car);
                    // Written beside it and renamed when complete, so a copy cut short leaves no
                    // database in place and the next start copies again.
                    File tmpFile = new File(dbFile.getPath() + ".tmp");
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    // Copies in 4096-byte chunks; byteTotal is used only in the log line.
                    byte[] buf = new byte[4096];
                    int readByte = 0;
                    int byteTotal = 0;
                    while ((readByte = is.read(buf)) != -1) {
                        fos.write(buf, 0, readByte);
                        byteTotal += readByte;
                    }
                    
                    fos.flush();
                    fos.close();
                    is.close();
                    tmpFile.renameTo(dbFile);
                    
                    sLogger.d("===copy database successfully, total bytes:" + byteTotal);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sLogger.d("===copy database failed, e:" + e);
            }
        }
    }
}
