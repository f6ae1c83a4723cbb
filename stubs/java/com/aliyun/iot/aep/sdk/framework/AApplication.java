package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

/**
 * Stand-in for the Aliyun IoT SDK's AApplication: the Application base class of the app.
 * The app's P2PApplication extends it and starts the IoT parts itself, so nothing is added here.
 */
public class AApplication extends Application {
}
