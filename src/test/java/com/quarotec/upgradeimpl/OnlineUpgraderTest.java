/*
 * Drives OnlineUpgrader as the application does and checks that a second initLib resets the status
 * to 0, even when a checkUpdate answer is already waiting to run on the main thread.
 */
package com.quarotec.upgradeimpl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.locks.LockSupport;

import accountcloud.AccountCloudServer;

/** OnlineUpgrader as P2PApplication drives it: initLib starts afresh, even when an answer is already on its way. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUpgraderTest {

    /**
     * start() stops any running server, and stopping here as well keeps the next test from reusing
     * this one.
     */
    @After
    public void tearDown() {
        AccountCloudServer.stop();
    }

    @Test
    public void checkAnsweredAfterInitLibLeavesTheStatusNotChecked() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the tasks queued at startup first, so the isIdle loop below sees only the
        // upgrader's answer.
        shadowOf(getMainLooper()).idle();
        // Port 0 lets the system pick a free port, which baseUrl() then reports.
        System.setProperty("cw.server", AccountCloudServer.start(0).baseUrl());
        OnlineUpgrader upgrader = OnlineUpgrader.getInstance();
        upgrader.initLib(app, "YOUR_UPGRADE_APP_ID_AC18PRO");
        upgrader.checkUpdate();
        // the answer (a newer version) is read and waits for the main thread
        for (int i = 0; shadowOf(getMainLooper()).isIdle() && i < 500; i++) {
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(AccountCloudServer.log().contains("GET /app/version"));
        // initLib runs before the queued answer, so the answer is handled after the reset and must
        // not change the status.
        upgrader.initLib(app, "YOUR_UPGRADE_APP_ID_AC18PRO");
        shadowOf(getMainLooper()).idle();
        assertEquals(0, upgrader.getStatus());
    }
}
