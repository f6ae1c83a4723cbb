/*
 * Holds only the two timing fields, while the SDK's class also carries the token itself.
 */
package com.aliyun.iot.aep.sdk.credential.data;

/**
 * Stand-in for the Aliyun IoT SDK's IoTCredentialData: when the IoT token was made (ms since the
 * epoch) and how long it lasts (ms).
 */
public class IoTCredentialData {
    public long iotTokenCreateTime;
    public long iotTokenExpireTime;
}
