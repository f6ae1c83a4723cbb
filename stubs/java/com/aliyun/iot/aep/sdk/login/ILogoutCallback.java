package com.aliyun.iot.aep.sdk.login;

/**
 * Stand-in for the Aliyun IoT SDK's ILogoutCallback: the answer to LoginBusiness.logout.
 */
public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String error);
}
