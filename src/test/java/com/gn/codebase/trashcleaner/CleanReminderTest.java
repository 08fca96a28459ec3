/*
 * Robolectric tests of CleanReminderScheduler, which sets repeating AlarmManager alarms whose
 * PendingIntents carry an EXTRA_ALARM_TYPE extra. A helper finds an alarm by that extra, and
 * another fires it and drains the main looper so the resulting broadcast is handled. The first
 * test checks intervals, the notification each alarm posts, and that each cancel removes only its
 * own alarm. The others check the free-space threshold for the storage warning and how a
 * preference sets the clean interval.
 */
package com.gn.codebase.trashcleaner;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.activity.TrashDetailActivity;
import com.gn.codebase.trashcleaner.scan.CleanReminderScheduler;
import com.gn.codebase.util.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import static com.gn.codebase.trashcleaner.TrashTestSupport.app;
import static com.gn.codebase.trashcleaner.TrashTestSupport.grantStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanReminderTest {

    private ShadowAlarmManager alarms;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private CleanReminderScheduler scheduler;

    @Before
    public void setUp() {
        // setUp builds fresh shadows and a new scheduler for every test, so alarms and
        // notifications start empty in each one.
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        scheduler = new CleanReminderScheduler(app());
    }

    /**
     * Returns the scheduled alarm whose PendingIntent carries the given type, or null when none
     * does. With two alarms set, this is the only way to tell them apart.
     */
    private ScheduledAlarm alarm(String type) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (type.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_ALARM_TYPE"))) return alarm;
        }
        return null;
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the work the fired alarm queues, so any notification exists
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachAlarmIsSetAndCancelledAndItsBroadcastPostsTheRightNotification() {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The primary path reports 100 blocks with 4 free and 4 available, which is 4% free and
        // below the warning line.
        ShadowStatFs.registerStats(StorageHelper.getInstance(app()).getPrimaryPath(), 100, 4, 4);

        scheduler.scheduleCleanRemind();
        scheduler.scheduleStorageRemind();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // With no preference set, the clean reminder repeats every three days; storage is checked
        // daily.
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm("ALARM_TYPE_CLEAN_REMIND").getIntervalMs());
        ScheduledAlarm storage = alarm("ALARM_TYPE_STORAGE_REMIND");
        assertEquals(AlarmManager.INTERVAL_DAY, storage.getIntervalMs());

        // A repeating alarm fires again and again.
        for (int i = 0; i < 2; i++) {
            // The alarm is looked up again on each pass, so it must still be scheduled after
            // having fired.
            fire(alarm("ALARM_TYPE_CLEAN_REMIND"));
            Notification posted = notifications.getNotification(1001);
            assertNotNull(posted);
            Intent opens = shadowOf(posted.contentIntent).getSavedIntents()[0];
            assertEquals(TrashDetailActivity.class.getName(), opens.getComponent().getClassName());
            // Clearing between passes proves the second 1001 comes from the second firing and is
            // not left over from the first.
            manager.cancelAll();
        }
        // Fired after the clean notifications were cleared, so 1004 must appear and 1001 must not.
        fire(storage);
        assertNotNull(notifications.getNotification(1004));
        assertNull(notifications.getNotification(1001));

        // Cancelling one type must leave the other alarm in place.
        scheduler.cancelCleanRemind();
        assertNull(alarm("ALARM_TYPE_CLEAN_REMIND"));
        assertNotNull(alarm("ALARM_TYPE_STORAGE_REMIND"));
        scheduler.cancelStorageRemind();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void storageWarningOnlyBelowFivePercentFree() {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 50 of 1000 blocks is exactly 5% free and must not warn, while 49 (4.9%) must, so the
        // threshold is strictly below 5%.
        ShadowStatFs.registerStats(StorageHelper.getInstance(app()).getPrimaryPath(), 1000, 50, 50);
        scheduler.scheduleStorageRemind();
        fire(alarm("ALARM_TYPE_STORAGE_REMIND"));
        assertNull(notifications.getNotification(1004));
        ShadowStatFs.registerStats(StorageHelper.getInstance(app()).getPrimaryPath(), 1000, 49, 49);
        fire(alarm("ALARM_TYPE_STORAGE_REMIND"));
        assertNotNull(notifications.getNotification(1004));
    }

    @Test
    public void cleanIntervalFollowsThePreference() {
        String key = app().getString(R.string.pref_key_trash_clean_time_value);
        // Values and days pair by index: null leaves the preference unset and gives 3 days, "2"
        // gives 7 and "3" gives 14. The stored strings are not themselves day counts.
        String[] values = {null, "2", "3"};
        long[] days = {3, 7, 14};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) ServiceLocator.instance.getPreferenceStore().putString(key, values[i]);
            // Rescheduling replaces the earlier clean alarm rather than adding one, so exactly one
            // alarm remains after each pass.
            scheduler.rescheduleCleanRemind();
            List<ScheduledAlarm> all = alarms.getScheduledAlarms();
            assertEquals(1, all.size());
            assertEquals(days[i] * AlarmManager.INTERVAL_DAY, all.get(0).getIntervalMs());
        }
    }
}
