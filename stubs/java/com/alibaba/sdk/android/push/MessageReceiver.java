package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Aliyun push SDK's MessageReceiver: the broadcast (action ACTION_RECEIVE) by
 * which a push notification reaches the app. Extras: "title", "summary" and "extras", a JSON object
 * of the push's own fields, handed to onNotification as a map of strings.
 */
public class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extraMap = new HashMap<>();
        String extras = intent.getStringExtra("extras");
        if (extras != null) {
            for (Map.Entry<String, Object> extra : JSON.parseObject(extras).entrySet()) {
                extraMap.put(extra.getKey(), String.valueOf(extra.getValue()));
            }
        }
        onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    /** A push notification arrived; subclasses read its fields from extraMap. */
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }
}
