package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

/**
 * Stand-in for the Aliyun IoT SDK's IoTCredentialManage: hands out the IoT credential of the
 * signed-in user.
 */
public interface IoTCredentialManage {
    /** The current credential, or null when nobody is signed in. */
    IoTCredentialData getIoTCredential();
}
