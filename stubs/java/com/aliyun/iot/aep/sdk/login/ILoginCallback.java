package com.aliyun.iot.aep.sdk.login;

/**
 * Stand-in for the Aliyun IoT SDK's ILoginCallback: the answer to LoginBusiness.authCodeLogin.
 */
public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String msg);
}
