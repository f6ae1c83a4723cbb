/*
 * Wraps the shared P2PCameraLink for one camera. The constructor fetches config item 833 as XML
 * and parses it into mTemperatureHumilityAlarm, which settings screens read and edit.
 * P2PSetDevConfig sends XML back, and when the camera answers, a result is posted on the default
 * EventBus, so screens learn the outcome from events, not from a return value.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.util.Log;

import com.quarotec.androidp2pclientwithlt.EventMsg;

import ipc.android.sdk.com.NetSDK_TemperatureHumilityAlarm;
import ipc.android.sdk.com.P2PCameraLink;

import org.greenrobot.eventbus.EventBus;

/**
 * Controller of one camera: keeps the camera's settings read over its P2P link and sends the
 * changed ones back. Each answer to a set is posted as EventMsg 12289 with the command.
 */
public class DeviceCtrl {
    private static final String TAG = "DeviceCtrl";

    /** 833: temperature/humidity alarm setting item */
    public static final int CMD_TEMPERATURE_HUMILITY_ALARM = 833;

    private final P2PCameraLink mLink;

    /**
     * Public and mutable: it is filled once in the constructor and never re-read here, so it holds
     * the value read then, plus any edits callers have made.
     */
    public NetSDK_TemperatureHumilityAlarm mTemperatureHumilityAlarm;

    public DeviceCtrl() {
        mLink = P2PCameraLink.getInstance();
        mTemperatureHumilityAlarm = NetSDK_TemperatureHumilityAlarm.fromXML(mLink.P2PGetDevConfig(CMD_TEMPERATURE_HUMILITY_ALARM));
    }

    public void P2PSetDevConfig(int cmd, String xml) {
        Log.d(TAG, "P2PSetDevConfig: " + cmd);
        // The call returns before the answer arrives; the answer comes later through this
        // listener.
        mLink.P2PSetDevConfig(cmd, xml, new P2PCameraLink.OnAnswerListener() {
            @Override
            public void onAnswer(int cmd, String xml) {
                Log.d(TAG, "onAnswer: " + cmd);
                EventMsg.LanSettingExchangeResult result = new EventMsg.LanSettingExchangeResult();
                // This cmd is the listener's parameter, which hides the method's argument, so the
                // event carries the command the camera answered for.
                result.cmd = cmd;
                EventBus.getDefault().post(EventMsg.NewMsg(12289, result));
            }
        });
    }
}
