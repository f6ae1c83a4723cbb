/*
 * Holds the absolute paths of the app's folders, each made of the public DCIM folder followed by a
 * path from P2PDefines. The values are computed once, when the class loads. The fields are public
 * and not final, so any code can reassign them.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.os.Environment;

import com.quarotec.androidp2pclientwithlt.P2PDefines;

/**
 * The app's storage folders under the phone's DCIM folder, built from P2PDefines' paths when the
 * class loads.
 */
public class ExtraFunc {

    private static final String DCIM_ROOT =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * This is plain concatenation and getAbsolutePath ends without a separator, so each P2PDefines
     * path must start with one to land inside DCIM.
     */
    public static String DCIM_VIDEO = DCIM_ROOT + P2PDefines.RECORD_DIR;
    public static String DCIM_VIDEO_THUMB = DCIM_ROOT + P2PDefines.RECORD_THUMBNAIL_DIR;
    public static String DCIM_LT_TP = DCIM_ROOT + P2PDefines.RECORD_LT_TMP_DIR;
    public static String DCIM_THUMB_TMP = DCIM_ROOT + P2PDefines.APP_THUMB_TMP_DIR;
    public static String DCIM_TTS_TMP = DCIM_ROOT + P2PDefines.APP_TTS_TMP_DIR;
    public static String DCIM_LOG_TXT = DCIM_ROOT + P2PDefines.APP_LOG_TXT;
}
