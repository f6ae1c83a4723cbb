package com.libemp4;

import android.util.Log;

/**
 * Stand-in for the native mp4 library's Emp4Module: no native code here; init records that the
 * module was initialised.
 */
public class Emp4Module {

    private static final String TAG = "Emp4Module";

    private static boolean initialized;

    public static synchronized void init() {
        initialized = true;
        Log.d(TAG, "init");
    }
}
