/*
 * A Robolectric test fakes the state behind each row of the permissions screen and checks what the
 * rows show. Notifications are turned off through the shadow NotificationManager. The overlay
 * answer comes from a proxy put in place of the app-ops binder. An autostart activity is
 * registered in the package manager under the manufacturer set by the test. The test checks each
 * row's label and colour and the settings screen each row opens. It then changes the states and
 * runs the activity through a restart, to check that the rows are read again when the screen
 * starts.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPromessionActivityTest {

    private Application app;

    /** The system's app-ops service as the screen's AppOpsManager asks it (Robolectric's answers allowed to all). */
    public static class AppOpsService {
        /**
         * Read on every call, so changing it between lifecycle passes changes the answer. It
         * starts as MODE_IGNORED so that the overlay row first reads as not granted.
         */
        public int overlayMode = AppOpsManager.MODE_IGNORED;

        /**
         * The delegating proxy forwards a call to a method with the same name and parameters. This
         * one answers every op, uid, package and device with overlayMode.
         */
        public int checkOperationForDevice(int op, int uid, String packageName, int deviceId) {
            return overlayMode;
        }
    }

    private void assertRow(TextView row, int text, int color) {
        assertEquals(app.getString(text), row.getText().toString());
        // Compares the resolved colour resource with the text colour the row has now.
        assertEquals(app.getColor(color), row.getCurrentTextColor());
    }

    private void assertOpensSettings(TextView row, String action) {
        row.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // The settings screen is aimed at this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void rowsShowStateOpenSettingsAndAreCheckedAgainOnStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manufacturer and the autostart component are set up before create. This makes the
        // autostart row visible, and its click targets that component.
        ShadowBuild.setManufacturer("Xiaomi");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        ComponentName autostart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        // Only create runs here so that the manager's service can be swapped after the activity
        // exists and before start and resume, where the rows are checked.
        ActivityController<PrivacyPromessionActivity> controller =
                Robolectric.buildActivity(PrivacyPromessionActivity.class).create();
        PrivacyPromessionActivity activity = controller.get();
        AppOpsService appOps = new AppOpsService();
        // Replaces the manager's internal mService with a proxy of the hidden IAppOpsService
        // interface that forwards to appOps.
        ReflectionHelpers.setField(activity.getSystemService(AppOpsManager.class), "mService",
                ReflectionHelpers.createDelegatingProxy(Class.forName("com.android.internal.app.IAppOpsService"), appOps));
        controller.start().postCreate(null).resume().visible();

        assertEquals(View.VISIBLE, activity.ll_start_self.getVisibility());
        // Rows for permissions not yet granted show promission_set in rec_date_color.
        assertRow(activity.tv_push_permissions, R.string.promission_set, R.color.rec_date_color);
        assertRow(activity.tv_suspension_permissions, R.string.promission_set, R.color.rec_date_color);
        assertRow(activity.tv_camera_permissions, R.string.promission_set, R.color.rec_date_color);
        assertOpensSettings(activity.tv_camera_permissions, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertOpensSettings(activity.tv_push_permissions, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertOpensSettings(activity.tv_suspension_permissions, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        activity.tv_start_self_permissions.performClick();
        assertEquals(autostart, shadowOf(app).getNextStartedActivity().getComponent());

        // Both states are flipped and the activity is restarted. The rows can only turn to
        // promission_open in black if the screen checks them again on start or resume.
        shadowOf(notifications).setNotificationsEnabled(true);
        appOps.overlayMode = AppOpsManager.MODE_ALLOWED;
        controller.pause().stop().restart().start().resume();
        assertRow(activity.tv_push_permissions, R.string.promission_open, R.color.black);
        assertRow(activity.tv_suspension_permissions, R.string.promission_open, R.color.black);

        activity.main_toolbar_iv_left.performClick();
        assertTrue(activity.isFinishing());
    }
}
