/*
 * Holds one process-wide WifiManager, fetched by init from the application context so that no
 * activity is kept alive through it. Until init runs, the field stays null.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Keeps the phone's WifiManager for the app.
 */
public class XWifiManager {

    private static final String TAG = "XWifiManager";

    private static XWifiManager instance;

    private WifiManager mWifiManager;

    public static synchronized XWifiManager getInstance() {
        if (instance == null) {
            instance = new XWifiManager();
        }
        return instance;
    }

    public void init(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The log shows false both when Wi-Fi is off and when the service is missing.
        Log.d(TAG, "init, wifi enabled: " + (mWifiManager != null && mWifiManager.isWifiEnabled()));
    }
}
