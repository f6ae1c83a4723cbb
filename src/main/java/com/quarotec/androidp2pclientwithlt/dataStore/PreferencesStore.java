/*
 * Reads and writes the app's settings in one private SharedPreferences file. Each config object is
 * turned into a single fastjson string under its own key. read() returns a fresh default object
 * when nothing is stored, so callers get the class defaults before the first save. Writes use
 * apply(), so they reach the disk later but later reads see them at once.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * The app's settings, kept in SharedPreferences; each config is stored as one JSON string.
 */
public class PreferencesStore {

    private static final String PREFS_NAME = "p2p_app_config";
    private static final String KEY_INIT_APP = "init_app";
    private static final String KEY_APP_CONFIG = "app_config";
    private static final String KEY_ALARM_CONFIG = "alarm_config";
    private static final String KEY_LOGINBACK_INFO = "loginback_info";

    /**
     * These initial values are also what a read yields when nothing is saved, because read() is
     * given a new CAppConfig() as its default.
     */
    public static class CAppConfig {
        public boolean isUdpRelayMode = false;
        /** True while the user agreement has to be shown (not yet accepted). */
        public boolean isAnouncementWillShow = true;
    }

    public static class CAlarmConfig {
        public boolean enable = true;
        public boolean sound = true;
        public boolean vibrator = true;
        public boolean popup = true;
        /** Seconds the alarm sound plays. */
        public int alarmDuration = 10;
        public boolean auxChnEnable = false;
    }

    /** The tokens of the last account-cloud login. */
    public static class LoginConfig {
        public String getAuthCode = "";
        public String getAccessToken = "";
        public String getRefreshToken = "";
        public String getOpenId = "";
        public String getExpiresIn = "";
        public String getExpiration = "";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An empty or missing string returns unset; anything else is parsed into type. For example,
     * with nothing saved under alarm_config, GetAlarmConfig returns enable true and alarmDuration
     * 10.
     */
    private static <T> T read(Context context, String key, Class<T> type, T unset) {
        String json = prefs(context).getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return unset;
        }
        return JSON.parseObject(json, type);
    }

    /**
     * The whole object replaces what was stored and nothing is merged, so save the complete object
     * obtained from the matching getter.
     */
    private static void write(Context context, String key, Object value) {
        prefs(context).edit().putString(key, JSON.toJSONString(value)).apply();
    }

    /**
     * The time of the app's first start, saved on the first call.
     */
    public static String getInitApp(Context context) {
        SharedPreferences sp = prefs(context);
        // The value is the decimal string of System.currentTimeMillis() from the first call; every
        // later call reads and returns that same string.
        String initApp = sp.getString(KEY_INIT_APP, "");
        if (TextUtils.isEmpty(initApp)) {
            initApp = String.valueOf(System.currentTimeMillis());
            // Saving it here means only the very first call ever creates a value.
            sp.edit().putString(KEY_INIT_APP, initApp).apply();
        }
        return initApp;
    }

    public static CAppConfig GetAppConfig(Context context) {
        return read(context, KEY_APP_CONFIG, CAppConfig.class, new CAppConfig());
    }

    public static void SetAppConfig(Context context, CAppConfig config) {
        write(context, KEY_APP_CONFIG, config);
    }

    public static CAlarmConfig GetAlarmConfig(Context context) {
        return read(context, KEY_ALARM_CONFIG, CAlarmConfig.class, new CAlarmConfig());
    }

    public static LoginConfig getLoginbackInfo(Context context) {
        return read(context, KEY_LOGINBACK_INFO, LoginConfig.class, new LoginConfig());
    }

    public static void setLoginbackInfo(Context context, LoginConfig config) {
        write(context, KEY_LOGINBACK_INFO, config);
    }
}
