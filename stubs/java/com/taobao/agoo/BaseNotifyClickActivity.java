package com.taobao.agoo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the Aliyun push SDK's BaseNotifyClickActivity: the screen a push notification
 * click opens. When the starting intent carries the push body (extra "body"), it is handed to
 * onMessage, in onCreate and in onNewIntent.
 */
public class BaseNotifyClickActivity extends AppCompatActivity {

    private static final String EXTRA_BODY = "body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handOn(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handOn(intent);
    }

    private void handOn(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_BODY)) {
            onMessage(intent);
        }
    }

    /** Receives the push-click intent; subclasses read the push body from it. */
    public void onMessage(Intent intent) {
    }
}
