package com.gn.codebase.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

/**
 * A screen that one of the app's notifications opens clears that notification when it starts.
 * Callers pass the id the notification was posted under: 1000 high memory (memory detail), 1001
 * clean reminder (junk scan), 1007 file operation in progress, 1008 app moved (app move list).
 */
public class PermissionHelper {

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void checkUsagePermission(Activity activity, int notificationId) {
        cancelNotification(activity, notificationId);
    }

    public static void requestPermissions(Activity activity, int notificationId) {
        cancelNotification(activity, notificationId);
    }

    public static void requestPermission(Activity activity, int notificationId) {
        cancelNotification(activity, notificationId);
    }
}
