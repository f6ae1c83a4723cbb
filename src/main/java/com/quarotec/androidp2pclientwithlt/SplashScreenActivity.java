/*
 * Launcher screen that starts the login screen and finishes itself at once; it also offers a
 * static check for a connected network.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: opens the login screen and finishes.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final String TAG = "SplashScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: open login");
        ExtraFunction.StartDefaultLoginActivity(this);
        // Finishing right after starting the login screen keeps this screen out of the back stack,
        // so pressing back from login does not come here.
        finish();
    }

    /**
     * True when the phone has an active network that is connected.
     */
    public static boolean isNetSystemUsable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // With no connectivity service there is no network to ask, so the answer is false.
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and isConnected excludes
        // a network that is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }
}
