package com.quarotec.androidp2pclientwithlt;

/**
 * Alarm settings for pushed alarms; P2PApplication.initSDK copies them from the stored alarm config.
 */
public class AliPushMessageReceiver {

    public static boolean isAlarmEnable = true;
    public static boolean isAlarmSound = true;
    public static boolean isAlarmVibrator = true;
    public static boolean isAlarmPopup = true;
    /** Seconds the alarm sound plays. */
    public static int alarmDuration = 10;
    public static boolean isAuxChnEnable = false;
}
