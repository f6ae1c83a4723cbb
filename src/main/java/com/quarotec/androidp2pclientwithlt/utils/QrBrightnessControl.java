/*
 * Per-screen helper: onStartWindow saves the window's current brightness and raises it to full,
 * and onStopWindow puts the saved value back. Only this window's brightness changes, not the
 * system setting. The calls must pair, start then stop, on the same window.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full window brightness while a QR code is on screen, so a scanner reads it; the old value comes
 * back when the screen stops.
 */
public class QrBrightnessControl {

    private static final String TAG = "QrBrightnessControl";

    /**
     * Starting from BRIGHTNESS_OVERRIDE_NONE means a stop without a start sets the window back to
     * the system brightness.
     */
    private float mOldBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    public void onStartWindow(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A second start without a stop in between would save the full value, and the later stop
        // would then leave the screen at full brightness.
        mOldBrightness = params.screenBrightness;
        Log.d(TAG, "onStartWindow: old brightness " + mOldBrightness);
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(params);
    }

    public void onStopWindow(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = mOldBrightness;
        window.setAttributes(params);
    }
}
