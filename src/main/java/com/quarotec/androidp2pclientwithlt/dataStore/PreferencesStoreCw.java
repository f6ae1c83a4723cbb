/*
 * Keeps the account-cloud login data in its own private SharedPreferences file, one plain string
 * per key. Every getter goes through get(), which returns "" for a key never written, so callers
 * test for empty rather than null. Every saver goes through save(), which writes with apply(). The
 * class keeps no state of its own: each call looks up the preferences by name, so a value saved on
 * one screen is read on the next.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account-cloud login data, kept in SharedPreferences; each getter answers "" when unset.
 */
public class PreferencesStoreCw {

    private static final String PREFS_NAME = "cw_user";
    private static final String KEY_OWNER_LOGIN_PHONE_NUMBER = "owner_login_phone_number";
    private static final String KEY_OWNER_LOGIN_PHONE_PWD = "owner_login_phone_pwd";
    private static final String KEY_LOGIN_TOKEN = "login_token";
    private static final String KEY_OWNER_LOGIN_TOKEN = "owner_login_token";
    private static final String KEY_OWNER_LOGIN_INFO = "owner_login_info";

    private static String get(Context context, String key) {
        // "" is the default for every key, so an unset value and a saved empty string look the
        // same to callers.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Saving null through putString removes the key, and the getter then answers "" again.
     */
    private static void save(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static String GetOwnerLoginPhoneNumber(Context context) {
        return get(context, KEY_OWNER_LOGIN_PHONE_NUMBER);
    }

    public static void SaveOwnerLoginPhoneNumber(Context context, String phoneNumber) {
        save(context, KEY_OWNER_LOGIN_PHONE_NUMBER, phoneNumber);
    }

    public static String GetOwnerLoginPhonePwd(Context context) {
        return get(context, KEY_OWNER_LOGIN_PHONE_PWD);
    }

    public static void SaveOwnerLoginPhonePwd(Context context, String pwd) {
        save(context, KEY_OWNER_LOGIN_PHONE_PWD, pwd);
    }

    public static String GetLoginToken(Context context) {
        return get(context, KEY_LOGIN_TOKEN);
    }

    /**
     * The login token and the owner login token live under separate keys; saving one leaves the
     * other unchanged.
     */
    public static void SaveLoginToken(Context context, String token) {
        save(context, KEY_LOGIN_TOKEN, token);
    }

    public static String GetOwnerLoginToken(Context context) {
        return get(context, KEY_OWNER_LOGIN_TOKEN);
    }

    public static void SaveOwnerLoginToken(Context context, String token) {
        save(context, KEY_OWNER_LOGIN_TOKEN, token);
    }

    /** The last login answer as JSON. */
    public static String GetOwnerLoginInfo(Context context) {
        return get(context, KEY_OWNER_LOGIN_INFO);
    }

    /**
     * The JSON is stored exactly as given and is not checked here.
     */
    public static void SaveOwnerLoginInfo(Context context, String json) {
        save(context, KEY_OWNER_LOGIN_INFO, json);
    }
}
