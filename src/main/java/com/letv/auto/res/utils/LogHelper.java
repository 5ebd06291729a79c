/*
 * Hands out one logger per class name, cached in a static Hashtable, and writes every message
 * through LetvLog under the single tag "LogHelper". The calling thread's name and the class name
 * go in front of each message, and the Throwable variants append a newline and the stack trace.
 */
package com.letv.auto.res.utils;

import android.util.Log;

import com.letv.util.LetvLog;

import java.util.Hashtable;

public class LogHelper {
    private static final String TAG = LogHelper.class.getSimpleName();
    
    private static Hashtable<String, LogHelper> sLoggerTable = new Hashtable<String, LogHelper>();

    private String mClassName = null;
    
    /**
     * Hashtable rejects null keys, so a null className throws NullPointerException.
     */
    public static LogHelper getLogger(String className) {
        LogHelper logger = sLoggerTable.get(className);
        if (logger == null) {
            logger = new LogHelper(className);
            sLoggerTable.put(className, logger);
        }
        return logger;
    }

    private LogHelper(String className) {
        mClassName = className;
    }

    public void v(String message) {
        // On thread "main" with class name "Foo", v("start") logs "{Thread:main}[Foo:] start". The
        // thread name is read on each call, not when the logger was made.
        LetvLog.v(TAG, "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + ":] " + message);
    }

    public void d(String message) {
        LetvLog.d(TAG, "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + ":] " + message);
    }

    public void i(String message) {
        LetvLog.i(TAG, "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + ":] " + message);
    }

    public void i(String message, Throwable tr) {
        LetvLog.i(TAG,
                "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + ":] " + message + "\n" + Log.getStackTraceString(tr));
    }

    public void w(String message) {
        LetvLog.w(TAG, "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + ":] " + message);
    }

    public void w(String message, Throwable tr) {
        LetvLog.w(TAG,
                "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + ":] " + message + "\n" + Log.getStackTraceString(tr));
    }

    public void e(String message) {
        LetvLog.e(TAG, "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + ":] " + message);
    }

    public void e(String message, Throwable tr) {
        LetvLog.e(TAG,
                "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + ":] " + message + "\n" + Log.getStackTraceString(tr));
    }

}
