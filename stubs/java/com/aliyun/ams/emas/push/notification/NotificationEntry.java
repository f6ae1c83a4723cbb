package com.aliyun.ams.emas.push.notification;

/**
 * Stand-in for the Aliyun push SDK's NotificationEntry: one shown notification, kept by
 * NotificationDataManager in its group lists (it only holds and counts them).
 */
public class NotificationEntry {
}
