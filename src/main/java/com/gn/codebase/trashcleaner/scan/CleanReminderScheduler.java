/*
 * Sets and clears two inexact repeating alarms that broadcast to the clean-remind receiver. The
 * two alarms are told apart by request code, 0 for the clean reminder and 1 for the storage
 * reminder, and by an alarm-type extra. The cancel methods rebuild an equivalent PendingIntent. It
 * matches the scheduled one because the component and request code are the same; extras play no
 * part in that match.
 */
package com.gn.codebase.trashcleaner.scan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.receiver.ReceiverTrashCleanRemind;

public class CleanReminderScheduler {

	private Context context;
	private AlarmManager alarmManager;

	public CleanReminderScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Exceptions are swallowed, so a failure leaves no alarm and gives no error to the caller.
	 */
	public void scheduleCleanRemind() {
		try {
			Intent receiverIntent = new Intent(context, ReceiverTrashCleanRemind.class);
			receiverIntent.putExtra("EXTRA_ALARM_TYPE", "ALARM_TYPE_CLEAN_REMIND");
			PendingIntent cleanReminderPendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String value = ServiceLocator.instance.getPreferenceStore().getString(context.getString(R.string.pref_key_trash_clean_time_value), "1");
			int days;

			// Preference value selects the reminder interval in days
			if (value.equals("1")) {
				days = 3;
			} else if (value.equals("2")) {
				days = 7;
			} else {
				days = 14;
			}
			// ELAPSED_REALTIME does not wake the device, so a due alarm fires at the next wake.
			// Example: preference 2 gives 7 days, so the first trigger is 604,800,000 ms from now
			// and the repeat interval is the same; a missing preference defaults to 1, which means
			// 3 days.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + days * AlarmManager.INTERVAL_DAY, days * AlarmManager.INTERVAL_DAY, cleanReminderPendingIntent);
		} catch (Exception ignored) {

		}
	}

	public void cancelCleanRemind() {
		try {
			Intent receiverIntent = new Intent(context, ReceiverTrashCleanRemind.class);
			receiverIntent.putExtra("EXTRA_ALARM_TYPE", "ALARM_TYPE_CLEAN_REMIND");
			PendingIntent cleanReminderPendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(cleanReminderPendingIntent);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Applies a changed interval preference by removing the current clean alarm before setting a
	 * new one from the preference.
	 */
	public void rescheduleCleanRemind() {
		cancelCleanRemind();
		scheduleCleanRemind();
	}

	public void scheduleStorageRemind() {
		try {
			Intent receiverIntent = new Intent(context, ReceiverTrashCleanRemind.class);
			receiverIntent.putExtra("EXTRA_ALARM_TYPE", "ALARM_TYPE_STORAGE_REMIND");
			PendingIntent cleanStorageRemindPendingIntent = PendingIntent.getBroadcast(context, 1, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// The storage reminder first fires one day from now and then roughly once a day.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, cleanStorageRemindPendingIntent);
		} catch (Exception ignored) {

		}
	}

	public void cancelStorageRemind() {
		try {
			Intent receiverIntent = new Intent(context, ReceiverTrashCleanRemind.class);
			receiverIntent.putExtra("EXTRA_ALARM_TYPE", "ALARM_TYPE_STORAGE_REMIND");
			PendingIntent cleanStorageRemindPendingIntent = PendingIntent.getBroadcast(context, 1, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(cleanStorageRemindPendingIntent);
		} catch (Exception ignored) {
		}
	}
}
