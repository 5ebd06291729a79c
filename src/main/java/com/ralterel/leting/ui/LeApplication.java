/*
 * Application object whose onCreate stores the device id in the cache and creates the LeGlob
 * holder that activities use. It also initializes reporting, crash reporting, a shared typeface,
 * and one Volley queue handed to the account and user-info modules. Static helpers rely on the
 * instance saved in onCreate: a lazily made image cache, a lazily opened writable database, and a
 * log buffer that is appended to a file on external storage in batches.
 */
package com.ralterel.leting.ui;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralterel.leting.db.LeDBHelper;
import com.ralterel.leting.util.CacheUtils;
import com.letv.util.LetvReportUtils;
import com.letv.auto.account.AccountApplication;
import com.letv.auto.userinfo.UserinfoApplication;
import com.letv.util.AndroidUtils;
import com.lidroid.xutils.BitmapUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class LeApplication extends Application {
    public static boolean isTerminated;
    /**
     * Set in onCreate; activities read it, so it stays null until the application has been
     * created.
     */
    public static LeGlob LeGlob;
    private SQLiteDatabase globalDb;
    public static ArrayList<String> logList = new ArrayList<>();
    private static BitmapUtils imageCache ;
    private static RequestQueue mRequestQueue;
    private static LeApplication instance;
    public static Typeface typeFace;
    public static BitmapUtils getImageCache(){
        if(imageCache == null){
            // Stored under the external storage directory with a 1024*1024*5 = 5,242,880-byte
            // limit; needs instance, which onCreate sets.
            imageCache = new BitmapUtils(instance, Environment.getExternalStorageDirectory()+"/RalteRel/ImageCache", 1024*1024*5);
        }
        return imageCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LetvReportUtils.init(this);
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // Read once at startup and kept under the "DEVICEID" key.
        CacheUtils.getInstance(this).putString("DEVICEID",deviceId);
        LeGlob = new LeGlob(this);
        EnvStatus.read(this);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        LeApplication.typeFace = Typeface.createFromAsset(getAssets(), "iuni.TTF");
        WriteLog("Launcher...\r");
        // One queue, shared by the account and user-info modules below.
        this.mRequestQueue = Volley.newRequestQueue(this);
        AccountApplication.getInstance().onCreate(this.mRequestQueue);
        UserinfoApplication.getInstance().onCreate(this.mRequestQueue);
        AndroidUtils.initUserAgentHeader(this, "");

    }

    /**
     * Returns the instance saved by onCreate, constructing one only if onCreate has not run.
     */
    public static synchronized LeApplication getInstance() {
        if (instance == null) {
            instance = new LeApplication();
        }
        return instance;
    }
    /**
     * Each call buffers one timestamped line. When the buffer reaches 20 entries, all of them are
     * appended as UTF-8 lines to leting.txt and the buffer is cleared, so up to 19 lines exist
     * only in memory. The method is synchronized on the class, so concurrent callers do not
     * interleave.
     */
    public static synchronized void WriteLog(String log){
        try{
            logList.add(System.currentTimeMillis()+": "+log);
            if(logList.size()>=20){
                FileOutputStream fout = new FileOutputStream(Environment.getExternalStorageDirectory()+"/DCIM/leting.txt",true);
                for(int i=0; i<logList.size();i++) {
                    byte[] bytes = (logList.get(i)+"\r\n").getBytes("utf-8");
                    fout.write(bytes);
                }
                logList.clear();
                fout.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * mode is not used; every caller gets the same database.
     */
    public static SQLiteDatabase getModeDb(int mode) {
        return instance.getDb();
    }
    /**
     * Opened on first request and kept in globalDb afterward.
     */
    private synchronized SQLiteDatabase getDb() {
        if (globalDb == null) {
            globalDb = new LeDBHelper(this).getWritableDatabase();
        }
        return globalDb;
    }

    @Override
    public void onTerminate() {
        isTerminated = true;
        WriteLog("Terminated\n");

        super.onTerminate();
    }
}
