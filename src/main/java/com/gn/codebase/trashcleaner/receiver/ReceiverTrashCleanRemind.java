/*
 * Handles alarm broadcasts told apart by the EXTRA_ALARM_TYPE extra. A clean-remind alarm always
 * posts a reminder notification. A storage-remind alarm reads the primary storage's total and free
 * values and posts a warning only when free space is below 5 percent. Both notifications
 * auto-cancel and open TrashDetailActivity through a TaskStackBuilder, so its parent stack is
 * rebuilt behind it.
 */
package com.gn.codebase.trashcleaner.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.activity.TrashDetailActivity;
import com.gn.codebase.util.StorageHelper;

public class ReceiverTrashCleanRemind extends BroadcastReceiver {

	/**
	 * Posts the clean reminder under notification id 1001, so a repeated alarm replaces the
	 * earlier notification instead of adding a second one.
	 */
	private void showCleanNotification(Context context) {
		
		NotificationCompat.Builder builder =
	        new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.ic_notification_clean_remind)
			.setContentTitle(context.getString(R.string.trash_clean_remind_title))
			.setContentText(context.getString(R.string.trash_clean_remind_message))
	        .setTicker(context.getString(R.string.trash_clean_remind_title))
	        .setOngoing(false)
	        .setAutoCancel(true);
		
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, TrashDetailActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.setAction(Intent.ACTION_MAIN); 
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	
		stackBuilder.addNextIntentWithParentStack(resultIntent);
	
		// Both notification methods ask for request code 1 with the same target activity and
		// FLAG_UPDATE_CURRENT, so they get the same PendingIntent and update it in place.
		PendingIntent resultPendingIntent =
		    stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1001, builder.build());
	}
	
	/**
	 * Posts the low-storage warning under id 1004, separate from the reminder's 1001, so both can
	 * be shown at the same time.
	 */
	private void showStorageNotification(Context context) {
		
		NotificationCompat.Builder builder =
	        new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.ic_notification_storage_warning)
			.setContentTitle(context.getString(R.string.insufficient_storage_remind_title))
			.setContentText(context.getString(R.string.insufficient_storage_remind_message))
	        .setTicker(context.getString(R.string.insufficient_storage_remind_ticiker))
	        .setOngoing(false)
	        .setAutoCancel(true);
		
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, TrashDetailActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.setAction(Intent.ACTION_MAIN); 
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	
		stackBuilder.addNextIntentWithParentStack(resultIntent);
	
		PendingIntent resultPendingIntent =
		    stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1004, builder.build());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other value of the extra matches neither branch and does nothing.
		if (intent.getStringExtra("EXTRA_ALARM_TYPE")
			.equals("ALARM_TYPE_CLEAN_REMIND")) {
			showCleanNotification(context); // clean remind
		} else if (intent.getStringExtra("EXTRA_ALARM_TYPE").equals("ALARM_TYPE_STORAGE_REMIND")) {	// storage warning
			// The value at index 0 is used as the total and the value at index 2 as the free
			// amount.
			long total = StorageHelper.getInstance(context.getApplicationContext()).getPrimaryStat(0);
			long free = StorageHelper.getInstance(context.getApplicationContext()).getPrimaryStat(2);
			// Returning here avoids dividing by zero in the percentage check below.
			if (total == 0) {
				return;
			}
			// Integer math truncates, so free 4 of total 100 gives 4 and notifies, while 59 of
			// 1000 gives 5 and does not.
			if (free * 100 / total < 5) {
				showStorageNotification(context);
			}
		}
	}
}
