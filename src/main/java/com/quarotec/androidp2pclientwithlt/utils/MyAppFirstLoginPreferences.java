/*
 * Wraps one private preferences file in a singleton that reads and writes values by their Java
 * type. getData picks the typed getter from the class of the default, and saveData picks the
 * setter from the class of the value. Both fall through to String for any other type.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts, such as whether the user agreement was accepted on first start.
 */
public class MyAppFirstLoginPreferences {

    private static final String PREFERENCES_NAME = "my_app_first_login";

    public static class SharedPreferencesUtil {

        private static SharedPreferencesUtil mInstance;

        private final Context mContext;
        private final SharedPreferences mPreferences;

        private SharedPreferencesUtil(Context context) {
            mContext = context;
            mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        public static synchronized SharedPreferencesUtil getInstance(Context context) {
            Context appContext = context.getApplicationContext();
            // A new instance is built only when none exists or the application context has
            // changed, so all callers share one instance per application context.
            if (mInstance == null || mInstance.mContext != appContext) {
                mInstance = new SharedPreferencesUtil(appContext);
            }
            return mInstance;
        }

        /**
         * The stored value's type is the type of defaultValue (Boolean, String, Integer, Long or
         * Float); defaultValue is returned when nothing is stored under key.
         */
        public Object getData(String key, Object defaultValue) {
            // For example, getData("key", false) calls getBoolean and returns a Boolean that the
            // caller must cast back. Reading a key with a default of a different type than it was
            // saved with makes SharedPreferences throw ClassCastException.
            if (defaultValue instanceof Boolean) {
                return mPreferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return mPreferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return mPreferences.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return mPreferences.getFloat(key, (Float) defaultValue);
            }
            // A default of any other type, or null, reaches this cast to String; with null and
            // nothing stored, null is returned.
            return mPreferences.getString(key, (String) defaultValue);
        }

        public void saveData(String key, Object value) {
            SharedPreferences.Editor editor = mPreferences.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // A value of any other type is cast to String here, so only the four typed cases
                // and String or null belong in this call.
                editor.putString(key, (String) value);
            }
            // apply() writes to disk later, but reads through this instance see the new value at
            // once.
            editor.apply();
        }
    }
}
