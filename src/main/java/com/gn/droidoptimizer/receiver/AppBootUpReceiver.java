/*
 * On any broadcast it receives, reads five boolean preferences from the shared preference store
 * and restarts the background work for each one that is on. That work is the clean and storage
 * reminders, HibernateService, the ServiceScheduler and DataMonitorService. The checks are
 * independent, so any mix of them can run.
 */
package com.gn.droidoptimizer.receiver;

import android.content.Context;
import android.content.Intent;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.codebase.memorybooster.tasks.ServiceScheduler;
import com.gn.codebase.receiver.EmptyReceiver;
import com.gn.codebase.trashcleaner.scan.CleanReminderScheduler;
import com.gn.droidoptimizer.R;

public class AppBootUpReceiver extends EmptyReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two reminder preferences and the data monitor default to on when never set;
        // hibernate and high-memory default to off, so that work stays idle until the user enables
        // it.
        if (ServiceLocator.instance.getPreferenceStore().getBoolean(
                context.getString(R.string.pref_key_trash_clean_remind), true)) {
            new CleanReminderScheduler(context).scheduleCleanRemind();
        }
        if (ServiceLocator.instance.getPreferenceStore().getBoolean(
                context.getString(R.string.pref_key_insufficient_storage_remind), true)) {
            new CleanReminderScheduler(context).scheduleStorageRemind();
        }
        if (ServiceLocator.instance.getPreferenceStore().getBoolean(
                context.getString(R.string.pref_key_auto_hibernate), false)) {
            //starts hibernate service.
            context.startService(new Intent(context, HibernateService.class));
        }
        if (ServiceLocator.instance.getPreferenceStore().getBoolean(
                context.getString(R.string.pref_key_high_memory_remind), false)) {
            // start service scheduler.
            new ServiceScheduler(context.getApplicationContext()).schedule();
        }
        if (ServiceLocator.instance.getPreferenceStore().getBoolean(
                context.getString(R.string.pref_data_monitor_enabled), true)) {
            Intent dataIntent = new Intent(context, DataMonitorService.class);
            // Passes along the action of the broadcast that woke this receiver, so
            // DataMonitorService can tell what triggered it.
            dataIntent.setAction(intent.getAction());
            context.startService(dataIntent);
        }
    }
}
