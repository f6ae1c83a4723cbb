/*
 * Holds app-wide static constants and switches: storage directory paths, integer alarm type codes,
 * millisecond time spans, input validation regexes, push credential strings, customization type
 * codes and feature flags. Many fields are not final, so other code can reassign them at runtime.
 * Derived values are computed once during class initialization and do not follow later changes to
 * the fields they were built from.
 */
package com.quarotec.androidp2pclientwithlt;

public class P2PDefines {

    public static String RECORD_DIR = "/ac18Record";
    /**
     * Built from RECORD_DIR during class initialization, giving "/ac18Record/thumbnail";
     * reassigning RECORD_DIR later leaves this and RECORD_LT_TMP_DIR unchanged.
     */
    public static String RECORD_THUMBNAIL_DIR = RECORD_DIR + "/thumbnail";
    public static String RECORD_LT_TMP_DIR = RECORD_DIR + "/lt_tmp";
    public static String APP_DIR = "/ac18pro";
    public static String APP_THUMB_TMP_DIR = APP_DIR + "/thumbnail";
    public static String APP_TTS_TMP_DIR = APP_DIR + "/tts_tmp";
    public static String APP_LOG_TXT = APP_DIR + "/log";

    public static String ALIBABA_ICON_FONT_PATH = "iconfont/iconfont.ttf";

    /**
     * Alarm codes are distinct ints but not contiguous: 6 is declared after 7, 23 and 24 are
     * unused, and human detection, doorbell and scooter jump to 32, 100 and 15000.
     */
    public static final int PAT_IP_CONFLICT = 0;
    public static final int PAT_DEVICE_RESTART = 1;
    public static final int PAT_MOTION_DETECT = 2;
    public static final int PAT_VIDEO_LOSS = 3;
    public static final int PAT_VIDEO_SHEILD = 4;
    public static final int PAT_BORDER_DETECT = 5;
    public static final int PAT_SWITCH_SENSOR = 7;
    public static final int PAT_ZONE_INTRUSION = 6;
    public static final int PAT_PIR_ALARM = 8;
    public static final int PAT_SMOKE_ALARM = 9;
    public static final int PAT_NOISE_ALARM = 10;
    public static final int PAT_TEMPERATURE_ALARM = 11;
    public static final int PAT_HUMIDITY_ALARM = 12;
    public static final int PAT_GAS_ALARM = 13;
    public static final int PAT_CALLING_ALARM = 14;
    public static final int PAT_SDCARDERROR_ALARM = 15;
    public static final int PAT_SDCARDOUT_ALARM = 16;
    public static final int PAT_SDCARDFULL_ALARM = 17;
    public static final int PAT_DEVICEMOVE_ALARM = 18;
    public static final int PAT_ENERGYREMOVE_ALARM = 19;
    public static final int PAT_EXTERNALPOWER_ALARM = 20;
    public static final int PAT_LOWPOWER_ALARM = 21;
    public static final int PAT_IO_ALARM = 22;
    public static final int PAT_RINGING_ALARM = 25;
    public static final int PAT_CALLANSWERED_ALARM = 26;

    public static final int PAT_DOORBELL_ALAEM = 100;
    public static final int PAT_HUMAN_DETECT = 32;

    public static final int PAT_UNKNOW_ALARM = -1;
    public static final int PAT_SCOOTER = 15000;

    /**
     * 1*60*1000 is evaluated as int (60000) and then widened. The hour and day values multiply a
     * long, so the day becomes 86,400,000 without int overflow.
     */
    public static long ONE_MINUTE_IN_MS = 1*60*1000;
    public static long ONE_HOUR_IN_MS = 60*ONE_MINUTE_IN_MS;

    public static long ONE_DAY_IN_MS = 24*ONE_HOUR_IN_MS;

    /**
     * 10*60 gives 600 seconds, which is ten minutes.
     */
    public static final int MAX_RECORD_DURATION_IN_SEC = 10*60;

    public static final String REGEX_GLOBAL_PHONE_NUMBER =
            "[\\+]?[0-9.-]+";
    /**
     * Accepts 8 to 64 letters, digits or underscores, so "abc" fails on length.
     */
    public static final String REGEX_PASSWORD = "^[0-9a-zA-Z_]{8,64}$";
    // 8-64 characters, not made up of only digits, only letters or only underscores
    public static final String REGEX_PASSWORD1 = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![A-Za-z]+$)(?![_]+$)[0-9_A-Za-z]{8,64}$";

    public static final String REGEX_USERNAME = "^[0-9a-zA-Z_]{1,64}$";
    /**
     * "a.b@x-y.com" matches: the local part must end in an alphanumeric, each domain label allows
     * one inner hyphen, and the final label needs at least two letters.
     */
    public static final String REGEX_EMAIL =
            "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * Requires at least one digit, so an empty string fails.
     */
    public static final String REGEX_PURE_NUMBER = "^\\d+$";



    public static boolean isShareDeviceEnable=true;


    /**
     * Three id/key pairs: one unsuffixed and two with _FNCAIHONG and _GW suffixes.
     */
    public static final String XIAO_MI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAO_MI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static final String XIAO_MI_APP_ID_FNCAIHONG = "YOUR_XIAOMI_APP_ID_FNCAIHONG";
    public static final String XIAO_MI_APP_KEY_FNCAIHONG = "YOUR_XIAOMI_APP_KEY_FNCAIHONG";

    public static final String XIAO_MI_APP_ID_GW = "YOUR_XIAOMI_APP_ID_GW";
    public static final String XIAO_MI_APP_KEY_GW = "YOUR_XIAOMI_APP_KEY_GW";
    
    public static final String OPPO_APPKEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_APPSecret = "YOUR_OPPO_APP_SECRET";


    public static final String OPPO_APPKEY_GW = "YOUR_OPPO_APP_KEY_GW";
    public static final String OPPO_APPSecret_GW = "YOUR_OPPO_APP_SECRET_GW";



    public static final String OPPO_APPKEY_FNCAIHONG = "YOUR_OPPO_APP_KEY_FNCAIHONG";
    public static final String OPPO_APPSecret_FNCAIHONG = "YOUR_OPPO_APP_SECRET_FNCAIHONG";
    /** Google Cloud Messaging Push
    */
    public static final String GCM_PROJECT_NUMBER = "";
    public static final String GCM_MOBILE_SDK_APP_ID = "";


    /**
     * Not final. The codes are declared out of numeric order, with PN as 4 and KJZY as 5.
     */
    public static int APP_CUSTOM_TYPE_AC18PRO=0;
    public static int APP_CUSTOM_TYPE_FN=1;
    public static int APP_CUSTOM_TYPE_GW=2;
    public static int APP_CUSTOM_TYPE_XDZHSH=3;
    public static int APP_CUSTOM_TYPE_KJZY=5;
    public static int APP_CUSTOM_TYPE_PN=4;

    /**
     * Runtime-mutable feature switches. Only unregistering is off by default.
     */
    public static boolean CwUnRegisterEnable=false;
    public static boolean CwUserLoginEnable=true;
    public static boolean CwWeChatLoginEnable=true;
    public static boolean CloudStorageEnable = true;

    public static boolean CwDelIdFileEnable=true;

}
