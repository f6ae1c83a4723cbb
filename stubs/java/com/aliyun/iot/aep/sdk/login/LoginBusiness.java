package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

/**
 * Stand-in for the Aliyun IoT SDK's LoginBusiness, the IoT cloud sign-in service (a plain stand-in,
 * no server): an empty or null auth code fails, any other signs in. Signing in issues the IoT
 * credential that IoTCredentialManageImpl hands out; signing out drops it. Callbacks run on the
 * main looper.
 */
public class LoginBusiness {

    private static final String TAG = "LoginBusiness";

    private static final int CODE_EMPTY_AUTH_CODE = 400;
    private static final int CODE_NOT_LOGGED_IN = 401;
    /** Lifetime of the IoT token issued at sign-in. */
    private static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void authCodeLogin(final String authCode, final ILoginCallback callback) {
        Log.d(TAG, "authCodeLogin");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(authCode)) {
                    if (callback != null) {
                        callback.onLoginFailed(CODE_EMPTY_AUTH_CODE, "auth code is empty");
                    }
                    return;
                }
                IoTCredentialData data = new IoTCredentialData();
                data.iotTokenCreateTime = System.currentTimeMillis();
                data.iotTokenExpireTime = TOKEN_LIFETIME_MS;
                IoTCredentialManageImpl.getInstance(null).setIoTCredential(data);
                if (callback != null) {
                    callback.onLoginSuccess();
                }
            }
        });
    }

    public static void logout(final ILogoutCallback callback) {
        Log.d(TAG, "logout");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IoTCredentialManageImpl manage = IoTCredentialManageImpl.getInstance(null);
                if (manage.getIoTCredential() == null) {
                    if (callback != null) {
                        callback.onLogoutFailed(CODE_NOT_LOGGED_IN, "not logged in");
                    }
                    return;
                }
                manage.setIoTCredential(null);
                if (callback != null) {
                    callback.onLogoutSuccess();
                }
            }
        });
    }
}
