/*
 * Helper that opens the login screen from any context.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ExtraFunction {

    /**
     * Opens the login screen. A context that is not an Activity starts it in a new task.
     */
    public static void StartDefaultLoginActivity(Context context) {
        Intent intent = new Intent(context, UsernameLoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
