package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

/**
 * Stand-in for the Aliyun IoT SDK's IoTCredentialManageImpl: one instance per process keeping the
 * credential that the LoginBusiness stand-in issues at sign-in and drops at sign-out.
 */
public class IoTCredentialManageImpl implements IoTCredentialManage {

    private static IoTCredentialManageImpl instance;

    private IoTCredentialData credential;

    private IoTCredentialManageImpl() {
    }

    public static synchronized IoTCredentialManageImpl getInstance(Application app) {
        if (instance == null) {
            instance = new IoTCredentialManageImpl();
        }
        return instance;
    }

    @Override
    public synchronized IoTCredentialData getIoTCredential() {
        return credential;
    }

    public synchronized void setIoTCredential(IoTCredentialData data) {
        credential = data;
    }
}
