/*
 * Turns a push notification into an EventBus alarm event. Only pushes whose extras carry a
 * non-empty alarmType pass, and their fields are parsed into an AliPushMessage that subscribers
 * receive as event 66306. The static alarm fields are process-wide settings kept here for other
 * code to read.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Receives pushes; an alarm push (extras alarmType, a P2PDefines PAT_ code, nickName of the device
 * and channel) is posted as event 66306 with an EventMsg.AliPushMessage. The static alarm settings
 * are copied by P2PApplication.initSDK from the stored alarm config.
 */
public class AliPushMessageReceiver extends MessageReceiver {
    private static final String TAG = "AliPushMessageReceiver";

    public static boolean isAlarmEnable = true;
    public static boolean isAlarmSound = true;
    public static boolean isAlarmVibrator = true;
    public static boolean isAlarmPopup = true;
    /** Seconds the alarm sound plays. */
    public static int alarmDuration = 10;
    public static boolean isAuxChnEnable = false;

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.d(TAG, "onNotification: " + title + " " + extraMap);
        String alarmType = extraMap.get("alarmType");
        // A push with no alarmType, or an empty one, is not an alarm and posts nothing.
        if (TextUtils.isEmpty(alarmType)) {
            return;
        }
        EventMsg.AliPushMessage message = new EventMsg.AliPushMessage();
        // alarmType arrives as decimal text, for example "2", and is stored as the int 2.
        message.aliAlarmType = Integer.parseInt(alarmType);
        message.nickName = extraMap.get("nickName");
        // Without a channel the tip leaves out the channel tag.
        message.channel = extraMap.containsKey("channel") ? Integer.parseInt(extraMap.get("channel")) : -1;
        // EventBus calls subscribers on this receiver's thread unless a subscriber asks for
        // another thread mode.
        EventBus.getDefault().post(EventMsg.NewMsg(66306, message));
    }
}
