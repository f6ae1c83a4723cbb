/*
 * Plain static flags and strings that the screens read and write directly. Nothing persists them,
 * so every process starts again from the values written here.
 */
package com.quarotec.androidp2pclientwithlt;

/**
 * Process-wide state shared by the screens.
 */
public class GlobalData {

    /** True once P2PApplication.initSDK has run every step. */
    public static boolean isNetSDKInit = false;
    public static boolean isUDPRelayModeOpen = false;
    /** Folder of the help pages, set by P2PApplication.onCreate. */
    public static String announceHtmlDir = "";
    /** True once the user agreement is accepted; P2PApplication waits for it before initSDK. */
    public static boolean isAgreementOk = false;
    public static boolean CURRENT_NET_WORK_UNAVAILABLE = false;
    public static boolean isPasswordWeak = false;
    public static String loginUserPhone = "";
    public static boolean isLogout = false;
    public static boolean CLOUD_SWITCH_G4 = false;
    /** Kind of the last login; -1 while unknown. */
    public static int last_login_type = -1;
    public static boolean isActiveCalling = false;
    public static boolean refresh_device_list_mark = false;
}
