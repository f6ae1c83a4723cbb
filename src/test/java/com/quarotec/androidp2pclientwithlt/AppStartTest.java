/*
 * Uses GlobalData's static flags to observe whether initSDK has run, and the application's
 * started-activity record to see where the launcher goes.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The program's start: P2PApplication (agreement gate before initSDK) and the SplashScreenActivity launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private P2PApplication app;

    @Before
    public void setUp() {
        app = (P2PApplication) RuntimeEnvironment.getApplication();
        // The flags are static and outlive each test, so they are cleared before each one.
        GlobalData.isNetSDKInit = false;
        GlobalData.isAgreementOk = false;
    }

    @Test
    public void initSdkWaitsForTheAgreement() {
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(GlobalData.isNetSDKInit);

        // A flag set after onCreate is picked up within 500 ms of looper time, so the gate keeps
        // checking on the main looper rather than only once.
        GlobalData.isAgreementOk = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(GlobalData.isNetSDKInit);
        assertTrue(P2PApplication.mWxApi != null);
    }

    @Test
    public void acceptedAgreementRunsInitSdkAtOnce() {
        // A stored config with isAnouncementWillShow false makes onCreate set the agreement flag
        // itself and run initSDK at once, with no looper idling.
        PreferencesStore.CAppConfig config = PreferencesStore.GetAppConfig(app);
        config.isAnouncementWillShow = false;
        PreferencesStore.SetAppConfig(app, config);

        app.onCreate();

        assertTrue(GlobalData.isAgreementOk);
        assertTrue(GlobalData.isNetSDKInit);
    }

    @Test
    public void launcherOpensTheLoginScreen() {
        // setup brings the activity to resumed; by then it has started the login screen and is
        // finishing.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UsernameLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
