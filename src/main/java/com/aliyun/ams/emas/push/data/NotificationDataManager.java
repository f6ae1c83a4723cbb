/*
 * Keeps, in one process-wide instance, the ids of notifications posted so far and per-key lists of
 * grouped notification entries. Callers register ids with addNotificationId and group entries with
 * addGroupNotification. cancelAllNotifications cancels every registered id through the system
 * NotificationManager and then empties the group cache. getGroupNotifyCount reads back the size of
 * one key's group, and removeGroup drops one key.
 */
package com.aliyun.ams.emas.push.data;

import android.app.NotificationManager;
import android.content.Context;

import com.aliyun.ams.emas.push.notification.NotificationEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * notification 数据管理
 */
public class NotificationDataManager {

    private static NotificationDataManager instance;

    // 缓存了需要分组消息的相关数据
    private static final ConcurrentHashMap<String, List<NotificationEntry>> groupNotifications = new ConcurrentHashMap<>();

    // 缓存未取消的 notification id，用于统一取消
    private static List<Integer> notificationIds;

    /**
     * The static id list is created here, so it exists once getInstance has first run, which any
     * instance method call requires.
     */
    private NotificationDataManager() {
        notificationIds = new ArrayList<Integer>();
    }

    public static NotificationDataManager getInstance() {

        if (instance == null) {
            instance = new NotificationDataManager();
        }

        return instance;
    }

    public void addNotificationId(int notificationId) {
        notificationIds.add(notificationId);
    }

    public void cancelAllNotifications(Context context) {

        // 1. 遍历所有未删除的 notification id 并取消
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids are taken from the end of the list; for ids [3, 7] it cancels 7 and removes it, then
        // cancels 3, leaving the list empty.
        while (notificationIds.isEmpty() == false) {
            int id = notificationIds.get(notificationIds.size() - 1);

            notificationManager.cancel(id);
            notificationIds.remove(notificationIds.size() - 1);
        }

        // 2. 清理 notification 分组缓存
        this.clearGroupCache();
    }

    private void clearGroupCache() {

        if (groupNotifications.isEmpty()) {
            return;
        }

        try {
            Iterator<Map.Entry<String, List<NotificationEntry>>> groupIt = groupNotifications.entrySet().iterator();
            while (groupIt.hasNext()) {
                Map.Entry<String, List<NotificationEntry>> groupEntry = groupIt.next();
                List<NotificationEntry> groupNotification = groupEntry.getValue();

                if (groupNotification != null) {
                    groupNotification.clear();
                }
            }

            groupNotifications.clear();

        } catch (Exception e) {
        }
    }

    public void addGroupNotification(String notifyKey, NotificationEntry entity) {

        List<NotificationEntry> groupNotification = groupNotifications.get(notifyKey);
        // An existing non-empty list gets the entry appended; a missing or empty list is replaced
        // by a new one-element list, so a key holding 2 entries goes to 3 and a new key starts at
        // 1.
        if (groupNotification != null && groupNotification.isEmpty() == false) {
            groupNotification.add(entity);
        } else {
            List<NotificationEntry> listEntity = new ArrayList<NotificationEntry>();
            listEntity.add(entity);

            groupNotifications.put(notifyKey, listEntity);
        }
    }

    public void removeGroup(String notifyKey) {

        List<NotificationEntry> groupNotification = groupNotifications.get(notifyKey);
        if (groupNotification != null) {

            groupNotification.clear();
            groupNotifications.remove(notifyKey);
        }
    }

    public int getGroupNotifyCount(String notifyKey) {

        List<NotificationEntry> groupNotification = groupNotifications.get(notifyKey);
        // Missing and empty lists both count as 0.
        if (groupNotification == null || groupNotification.isEmpty()) {
            return 0;
        }

        return groupNotification.size();
    }
}
