/*
 * Wraps the account server's HTTP API. Each public call builds a JSON POST or a query GET carrying
 * the appKey header, and send runs it on OkHttp and parses the reply with fastjson. A code-0 reply
 * goes to a per-call Answer on the main thread; any other outcome goes to
 * SubscriberListener.onFail. Sign-in replies pass through signIn, which stores the tokens, fetches
 * the SDK token and logs in to the IoT SDK with the authCode before reporting success. Calls that
 * need a session read the access token from the stored login reply, so a sign-in must come first,
 * and setAppKey should come before any request.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.framework.common_lib.net.http.HttpUtils;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the account cloud: JSON over HTTP, answers delivered on the main thread.
 * The server address is the system property cw.server.
 */
public class CwUserClient {
    private static final String TAG = "CwUserClient";

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static CwUserClient ourInstance = new CwUserClient();

    public static CwUserClient getInstance() {
        return ourInstance;
    }

    /**
     * One client is shared by every request, so all calls reuse its connection pool and threads.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient();
    private String mAppKey = "";

    public interface SubscriberListener {
        void onSuccess(CwResponse r);

        void onFail(int error, String msg);
    }

    /**
     * send only ever passes replies with code 0 to a success path; every other code goes to
     * onFail.
     */
    public static class CwResponse {
        public int code;
        public String msg;
    }

    /**
     * Mirrors the login reply's JSON. saveLogin stores it whole as JSON, and savedAccessToken
     * reads data.accessToken back from that copy.
     */
    public static class CwLoginResponse extends CwResponse {
        public LoginData data;

        public static class LoginData {
            public String accessToken;
            public String refreshToken;
            public String authCode;
            public String openId;
            public String expiresIn;
            public String expiration;
        }
    }

    public static class CwWechatBindPreResponse extends CwResponse {
    }

    public static class CwCloudDeviceInfo4AliResponse extends CwResponse {
        public List<CloudDeviceInfo> data;

        public static class CloudDeviceInfo {
            public String iotId;
            public boolean status;
        }
    }

    /** Incoming-call push while the app is online. */
    public static class OwnerActiveCallResponse {
        public String iotId;
        public String noticeMusic;

        public String getIotId() {
            return iotId;
        }

        public String getNoticeMusic() {
            return noticeMusic;
        }
    }

    /** Incoming-call push delivered offline: the device is in ext. */
    public static class OwnerActiveCallOffLineResponse {
        public Ext ext;

        public Ext getExt() {
            return ext;
        }

        public static class Ext {
            public String iotId;

            public String getIotId() {
                return iotId;
            }
        }
    }

    /**
     * Success handler for one request; it runs on the main thread and gets the whole parsed reply,
     * data included.
     */
    private interface Answer {
        void on(JSONObject answer);
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void LoginWithAccount(String account, String password, SubscriberListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("account", account);
        body.put("password", password);
        // The reply goes through signIn, so the listener hears success only after the IoT SDK
        // login also succeeds.
        send(post("/user/login", body), listener, answer -> signIn(answer.toJavaObject(CwLoginResponse.class), listener));
    }

    /** A WeChat code bound to an account logs in; an unbound one fails with 100102008. */
    public void wechatLogin(String code, SubscriberListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        // Takes the same sign-in path as LoginWithAccount.
        send(post("/user/wechat/login", body), listener, answer -> signIn(answer.toJavaObject(CwLoginResponse.class), listener));
    }

    /** New tokens for the refresh token; the old refresh token is used up. */
    public void RefreshTokenOnly(String refreshToken, SubscriberListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("refreshToken", refreshToken);
        // Unlike a login, a refresh stores the new tokens but neither fetches the SDK token nor
        // logs in to the IoT SDK again.
        send(post("/user/token/refresh", body), listener, answer -> {
            CwLoginResponse response = answer.toJavaObject(CwLoginResponse.class);
            saveLogin(response);
            listener.onSuccess(response);
        });
    }

    /** Fetches the SDK token with the saved access token and saves it as the login token. */
    public void getToken() {
        // Reads the token that saveLogin stored, so before any login, or after logout clears the
        // stored reply, nothing is sent.
        String accessToken = savedAccessToken(P2PApplication.getInstance());
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        Map<String, String> query = new HashMap<>();
        query.put("accessToken", accessToken);
        // There is no listener here, so a failure is only logged by fail; on success, data.token
        // from the reply is stored.
        send(get("/user/token", query), null, answer -> PreferencesStoreCw.SaveLoginToken(P2PApplication.getInstance(),
                answer.getJSONObject("data").getString("token")));
    }

    /** Sends an SMS code for resetting the password of the phone's account. */
    public void GetModifyCaptCha(String phone, SubscriberListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        send(post("/sms/code", body), listener, answer -> listener.onSuccess(answer.toJavaObject(CwResponse.class)));
    }

    public void modifyPwd(String phone, String code, String newPassword, SubscriberListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", code);
        body.put("password", newPassword);
        send(post("/user/password/reset", body), listener, answer -> listener.onSuccess(answer.toJavaObject(CwResponse.class)));
    }

    /** Revokes the access token (and its refresh token) on the server, then drops the saved login response. */
    public void logout(String accessToken, SubscriberListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("accessToken", accessToken);
        // Local login data is cleared only when the server accepts the logout; on failure the
        // saved reply, and so the access token, stays.
        send(post("/user/logout", body), listener, answer -> {
            PreferencesStoreCw.SaveOwnerLoginInfo(P2PApplication.getInstance(), "");
            listener.onSuccess(answer.toJavaObject(CwResponse.class));
        });
    }

    public void GetCloudDeviceInfo4Ali(String iotId, SubscriberListener listener) {
        Map<String, String> query = new HashMap<>();
        query.put("iotId", iotId);
        send(get("/cloud/device", query), listener, answer -> listener.onSuccess(answer.toJavaObject(CwCloudDeviceInfo4AliResponse.class)));
    }

    /**
     * Accepts each device shared to the signed-in account, puts it into DeviceManager and posts 8195.
     */
    public static void AutoAddSharingDevices(AppCompatActivity activity) {
        String accessToken = savedAccessToken(activity);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        Map<String, String> query = new HashMap<>();
        query.put("accessToken", accessToken);
        CwUserClient client = getInstance();
        // Lists the shares, then sends one accept per share. The accepts run concurrently and each
        // answer reaches the main thread separately, so devices may be added in any order. A
        // failure of the list or of any accept is only logged.
        client.send(client.get("/device/shares", query), null, answer -> {
            JSONArray shares = answer.getJSONArray("data");
            for (int i = 0; i < shares.size(); i++) {
                Map<String, Object> body = new HashMap<>();
                body.put("accessToken", accessToken);
                body.put("iotId", shares.getJSONObject(i).getString("iotId"));
                client.send(client.post("/device/share/accept", body), null, accepted -> {
                    DeviceManager.Device device = accepted.getJSONObject("data").toJavaObject(DeviceManager.Device.class);
                    // addDevice refuses an iotId that is already held, so a share accepted twice
                    // adds one device and posts 8195 only once.
                    if (DeviceManager.getInstance().addDevice(device)) {
                        Log.d(TAG, "shared device added: " + device.iotId);
                        EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
                    }
                });
            }
        });
    }

    /** The name of an alarm type of P2PDefines' PAT_ codes, "" for a type without a name. */
    public static String AliAlarmTypeToName(Context context, int type) {
        // For example, P2PDefines.PAT_HUMAN_DETECT yields the human_dete string in the context's
        // locale; any code other than the three listed yields "".
        switch (type) {
            case P2PDefines.PAT_MOTION_DETECT:
                return context.getString(R.string.motion_detect);
            case P2PDefines.PAT_HUMAN_DETECT:
                return context.getString(R.string.human_dete);
            case P2PDefines.PAT_SCOOTER:
                return context.getString(R.string.electromobile_dete);
            default:
                return "";
        }
    }

    private void signIn(CwLoginResponse response, SubscriberListener listener) {
        // saveLogin must run before getToken, because getToken reads the access token back from
        // what saveLogin stored. getToken's reply arrives independently, and the listener does not
        // wait for it.
        saveLogin(response);
        getToken();
        // If the IoT login fails, the listener gets the SDK's code and msg, while the tokens saved
        // above stay stored.
        LoginBusiness.authCodeLogin(response.data.authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                listener.onSuccess(response);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                listener.onFail(code, msg);
            }
        });
    }

    private static String savedAccessToken(Context context) {
        String info = PreferencesStoreCw.GetOwnerLoginInfo(context);
        // The stored value is a whole CwLoginResponse as JSON; an empty store yields "" without
        // parsing.
        return TextUtils.isEmpty(info) ? "" : JSON.parseObject(info, CwLoginResponse.class).data.accessToken;
    }

    private void saveLogin(CwLoginResponse response) {
        Context context = P2PApplication.getInstance();
        PreferencesStoreCw.SaveOwnerLoginInfo(context, JSON.toJSONString(response));
        // The tokens go to two stores: PreferencesStoreCw keeps the raw reply and the access
        // token, and PreferencesStore gets a LoginConfig holding a copy of every data field.
        PreferencesStoreCw.SaveOwnerLoginToken(context, response.data.accessToken);
        PreferencesStore.LoginConfig loginConfig = new PreferencesStore.LoginConfig();
        loginConfig.getAuthCode = response.data.authCode;
        loginConfig.getAccessToken = response.data.accessToken;
        loginConfig.getRefreshToken = response.data.refreshToken;
        loginConfig.getOpenId = response.data.openId;
        loginConfig.getExpiresIn = response.data.expiresIn;
        loginConfig.getExpiration = response.data.expiration;
        PreferencesStore.setLoginbackInfo(context, loginConfig);
    }

    private Request post(String path, Map<String, Object> body) {
        // The path is appended to server() as it is, so each path starts with a slash.
        return new Request.Builder().url(server() + path).header("appKey", mAppKey)
                .post(HttpUtils.jsonToRequestBody(JSON.toJSONString(body))).build();
    }

    private Request get(String path, Map<String, String> query) {
        return new Request.Builder().url(server() + path + HttpUtils.mapToQueryParams(query)).header("appKey", mAppKey).build();
    }

    /**
     * Read on every request, so changing the cw.server property redirects all later calls.
     */
    private static String server() {
        return System.getProperty("cw.server", "https://app.example");
    }

    /** Answers with code 0 go to answer, the others to listener.onFail; all on the main thread. */
    private void send(Request request, SubscriberListener listener, Answer answer) {
        // enqueue runs the call on OkHttp's threads; every outcome then moves to the main thread
        // through onMain.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null to the listener.
                onMain(() -> fail(listener, -1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    // The body is read in full and the response closed here, on OkHttp's thread,
                    // before the work moves to the main thread.
                    text = response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body is reported like a network failure, with
                    // code -1.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                onMain(() -> {
                    JSONObject json;
                    try {
                        // fastjson throws on malformed text; both a throw and a null result end up
                        // as json == null.
                        json = JSON.parseObject(text);
                    } catch (Exception e) {
                        json = null;
                    }
                    // For example, an HTML error page with status 502 reaches the listener as (-1,
                    // "HTTP 502"), and a reply {"code":100102008,"msg":m} reaches it as
                    // (100102008, m).
                    if (json == null) {
                        fail(listener, -1, "HTTP " + response.code());
                    } else if (json.getIntValue("code") != 0) {
                        fail(listener, json.getIntValue("code"), json.getString("msg"));
                    } else {
                        answer.on(json);
                    }
                });
            }
        });
    }

    /**
     * listener is null for background calls such as getToken and the share accepts; then the
     * failure is only logged.
     */
    private static void fail(SubscriberListener listener, int error, String msg) {
        Log.d(TAG, "request fail: " + error + " " + msg);
        if (listener != null) {
            listener.onFail(error, msg);
        }
    }

    private static void onMain(Runnable runnable) {
        // Posts to the main looper's queue, so the runnable runs later even when onMain is called
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
