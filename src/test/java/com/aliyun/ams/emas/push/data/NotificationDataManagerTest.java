/*
 * Checks, on Robolectric's NotificationManager shadow, that NotificationDataManager counts group
 * entries per key. It also checks that cancelAllNotifications cancels only the ids it was given,
 * empties every group and forgets those ids once cancelled. The manager is a singleton, so its
 * state carries through the whole test.
 */
package com.aliyun.ams.emas.push.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.aliyun.ams.emas.push.notification.NotificationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataManagerTest {

    @Test
    public void cancelsAddedIdsAndClearsEveryGroup() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created first so that the notifications posted under "alarm" have a
        // channel to belong to.
        manager.createNotificationChannel(new NotificationChannel("alarm", "alarm", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationDataManager data = NotificationDataManager.getInstance();
        // Ids 1 to 3 are shown, but only 1 and 2 are handed to the data manager.
        for (int id = 1; id <= 3; id++) {
            manager.notify(id, new Notification.Builder(context, "alarm").setSmallIcon(android.R.drawable.ic_dialog_alert).build());
        }
        data.addNotificationId(1);
        data.addNotificationId(2);

        // Two entries under one key count as 2, and an unknown key counts 0 rather than failing.
        data.addGroupNotification("cam-01", new NotificationEntry());
        data.addGroupNotification("cam-01", new NotificationEntry());
        data.addGroupNotification("cam-02", new NotificationEntry());
        data.addGroupNotification("cam-03", new NotificationEntry());
        assertEquals(2, data.getGroupNotifyCount("cam-01"));
        assertEquals(1, data.getGroupNotifyCount("cam-02"));
        assertEquals(0, data.getGroupNotifyCount("unknown"));
        // removeGroup drops only its own key; cam-01 and cam-03 keep their entries until the
        // cancel.
        data.removeGroup("cam-02");
        assertEquals(0, data.getGroupNotifyCount("cam-02"));

        data.cancelAllNotifications(context);
        // Only the added ids are cancelled; id 3 stays shown.
        assertNull(shadowOf(manager).getNotification(1));
        assertNull(shadowOf(manager).getNotification(2));
        assertNotNull(shadowOf(manager).getNotification(3));
        // Groups that removeGroup never touched are emptied by the cancel as well.
        assertEquals(0, data.getGroupNotifyCount("cam-01"));
        assertEquals(0, data.getGroupNotifyCount("cam-03"));
        // Once cancelled, the ids are gone: a second call cancels nothing more.
        manager.notify(1, new Notification.Builder(context, "alarm").setSmallIcon(android.R.drawable.ic_dialog_alert).build());
        data.cancelAllNotifications(context);
        assertNotNull(shadowOf(manager).getNotification(1));
    }
}
