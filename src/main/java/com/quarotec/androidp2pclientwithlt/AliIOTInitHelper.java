/*
 * Guards IoT SDK start-up with a class-wide lock and a static flag, so only the first onCreate in
 * the process creates the credential manager. The flag is set only after that call returns, so if
 * the call throws, a later onCreate tries again.
 */
package com.quarotec.androidp2pclientwithlt;

import android.util.Log;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

/**
 * Starts the IoT SDK once per process; later calls do nothing.
 */
public class AliIOTInitHelper {

    private static final String TAG = "AliIOTInitHelper";

    private static boolean isInitDone = false;

    public void onCreate(P2PApplication app) {
        synchronized (AliIOTInitHelper.class) {
            if (isInitDone) {
                Log.d(TAG, "IoT SDK already initialised");
                return;
            }
            // The credential manager keeps the IoT token that sign-in issues.
            IoTCredentialManageImpl.getInstance(app);
            isInitDone = true;
        }
        Log.d(TAG, "IoT SDK initialised");
    }
}
