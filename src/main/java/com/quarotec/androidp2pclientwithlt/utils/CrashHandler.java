/*
 * Singleton that installs itself as the default uncaught-exception handler. init keeps the
 * application context and the handler that was installed before, and it should run before any
 * crash is to be logged. On a crash it writes a file named by the time into
 * ExtraFunc.DCIM_LOG_TXT, then passes the same thread and exception to that earlier handler, so
 * the usual crash handling still follows.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file in the log folder (ExtraFunc.DCIM_LOG_TXT), then hands
 * it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context rather than the caller's context avoids holding an
        // activity alive for as long as the process runs.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the first previous handler, so a crash is not handed to itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        Log.d(TAG, "init");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written before the earlier handler runs, because that handler may end the
        // process.
        writeCrashFile(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeCrashFile(Thread thread, Throwable ex) {
        File dir = new File(ExtraFunc.DCIM_LOG_TXT);
        // The result of mkdirs is ignored; if the folder cannot be made, FileWriter throws an
        // IOException, which is logged below.
        dir.mkdirs();
        // Milliseconds in the name keep two crashes within the same second from writing to one
        // file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "crash_" + time + ".txt");
        // Try-with-resources closes the writer even if a write fails.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("time: " + time);
            writer.println("app: " + appVersion());
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            Log.e(TAG, "crash written to " + file.getAbsolutePath(), ex);
        } catch (IOException e) {
            Log.e(TAG, "write crash file fail " + file.getAbsolutePath(), e);
        }
    }

    private String appVersion() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // The line reads as the package name, then versionName, then versionCode in brackets.
            return mContext.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the package name alone is reported.
            return mContext.getPackageName();
        }
    }
}
