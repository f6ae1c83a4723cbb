/*
 * Lazily created singleton that holds the devices reached on the local network as plain Objects.
 * init keeps the application context rather than the one passed in, so an Activity passed to init
 * is not held beyond its lifetime.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the devices reached on the local network; the list is emptied at logout.
 */
public class LanDeviceManager {

    private static final String TAG = "LanDeviceManager";

    private static LanDeviceManager instance;

    public final List<Object> lanDeviceList = new ArrayList<>();

    private Context mContext;

    public static synchronized LanDeviceManager getInstance() {
        if (instance == null) {
            instance = new LanDeviceManager();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Log.d(TAG, "init, lan devices: " + lanDeviceList.size());
    }
}
