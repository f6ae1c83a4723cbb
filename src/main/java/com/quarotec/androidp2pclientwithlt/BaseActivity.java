package com.quarotec.androidp2pclientwithlt;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by a screen while a touch must not be taken as the swipe-back gesture.
     */
    public boolean disableSlidingBack = false;
}
