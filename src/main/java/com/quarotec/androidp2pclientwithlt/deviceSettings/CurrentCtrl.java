/*
 * A process-wide singleton holding one DeviceCtrl that is created on first request and then shared
 * by every caller. Both accessors are synchronized, so two threads asking at the same time get the
 * same instance. The controller is never replaced or released here.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.util.Log;

/**
 * Holds the controller of the device whose settings are being edited.
 */
public class CurrentCtrl {
    private static final String TAG = "CurrentCtrl";

    private static CurrentCtrl instance = null;

    public static synchronized CurrentCtrl getInstance() {
        if (instance == null) {
            instance = new CurrentCtrl();
        }
        return instance;
    }

    private DeviceCtrl mCurrentCtrl = null;

    /**
     * Created on first use, connected to the camera over its P2P link.
     */
    public synchronized DeviceCtrl getCurrentCtrl() {
        if (mCurrentCtrl == null) {
            Log.d(TAG, "getCurrentCtrl: connecting to the camera");
            // Building the controller reads the camera's alarm setting over the link, so the first
            // call also performs that read.
            mCurrentCtrl = new DeviceCtrl();
        }
        return mCurrentCtrl;
    }
}
