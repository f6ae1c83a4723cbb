/*
 * A singleton whose initEngine records the application context and a File for the
 * ExtraFunc.DCIM_TTS_TMP path; the shown code runs no synthesis.
 */
package com.quarotec.txt2voicesynthesizer;

import android.content.Context;
import android.util.Log;

import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;

import java.io.File;

/**
 * Text-to-voice engine. initEngine keeps what a synthesis needs: the app context and the folder
 * that holds the synthesized audio.
 */
public class OnlineText2Voice {

    private static final String TAG = "OnlineText2Voice";

    private static OnlineText2Voice mInstance;

    public static synchronized OnlineText2Voice getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineText2Voice();
        }
        return mInstance;
    }

    private Context mContext;
    private File mAudioCacheDir;

    public void initEngine(Context context) {
        // The application context is kept rather than the caller's, so the singleton holding it
        // does not keep an activity alive.
        mContext = context.getApplicationContext();
        // Only a File object is made here; the folder is neither created nor checked.
        mAudioCacheDir = new File(ExtraFunc.DCIM_TTS_TMP);
        Log.d(TAG, "initEngine, audio cache " + mAudioCacheDir);
    }
}
