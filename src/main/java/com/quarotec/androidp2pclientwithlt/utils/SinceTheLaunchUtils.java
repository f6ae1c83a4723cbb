/*
 * Builds the Intent that opens a phone's auto-start settings. It uses one maker's own activity
 * only when the phone reports that maker and the activity resolves on this phone; in every other
 * case it uses the app's details page in system settings.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * The auto-start ("launch on boot") settings screen, which each phone maker puts in its own app.
 */
public class SinceTheLaunchUtils {

    private static final String TAG = "SinceTheLaunchUtils";

    /**
     * The maker's auto-start screen where this phone has it; otherwise this app's details settings.
     */
    public static Intent getAutostartSettingIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the caller start this Intent from a context that is not an activity, such
        // as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        Log.d(TAG, "getAutostartSettingIntent: " + manufacturer);
        if (manufacturer.equals("xiaomi")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        }
        // This runs for every other maker, where no component is set, and when the maker's
        // activity does not resolve. The component is cleared first because an explicit component
        // would otherwise decide the target instead of the action.
        if (intent.getComponent() == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setComponent(null);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }
}
