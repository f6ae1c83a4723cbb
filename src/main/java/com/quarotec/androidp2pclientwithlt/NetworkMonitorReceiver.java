/*
 * Reduces each connectivity broadcast to one Boolean from SplashScreenActivity.isNetSystemUsable
 * and posts it on EventBus as event 257.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts EventMsg 257 with a Boolean (network usable) on each connectivity change.
 */
public class NetworkMonitorReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkMonitorReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean usable = SplashScreenActivity.isNetSystemUsable(context);
        Log.d(TAG, "network usable: " + usable);
        EventBus.getDefault().post(EventMsg.NewMsg(257, usable));
    }
}
