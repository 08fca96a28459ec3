/*
 * Robolectric tests that drive MemoryBoosterService, MemoryMonitor and CpuMonitor against memory
 * and CPU readings the test writes itself, then check what they post: a notification with id 1000
 * and its next alarm, or local broadcasts carrying the figures. The reminder tests depend on setUp
 * pushing the clock 13 hours forward, so the 12-hour quiet period after a clean never applies
 * unless a test sets a recent clean timestamp. The CPU test points the static CpuMonitor.statPath
 * at a temp file and rewrites that file between refreshes.
 */
package com.gn.codebase.memorybooster.tasks;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.MemoryTestSupport;
import com.gn.codebase.memorybooster.R;
import com.gn.codebase.memorybooster.activity.MemoryDetailActivity;
import com.gn.codebase.memorybooster.service.MemoryBoosterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;

import static com.gn.codebase.memorybooster.MemoryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The high-memory reminder and the readings it and the dashboard rest on: /proc/meminfo taken by
 * field name, the reminder's threshold, and the CPU usage formula over /proc/stat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryTestSupport.RecordingActivityManager.class)
public class MemoryReadingsTest {

    /**
     * Fetched anew in each setUp; reminderAt reads notification 1000 from it and then clears it.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        reset();
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The last clean was long ago.
        ShadowSystemClock.advanceBy(Duration.ofHours(13));
    }

    /** Runs the reminder once on a reading of used percent of 1000000 kB; the notification or null. */
    private Notification reminderAt(int usedPercent, String thresholdChoice) throws Exception {
        // With null the stored high-memory choice is left alone, so the service uses whatever the
        // preferences already hold.
        if (thresholdChoice != null) {
            ServiceLocator.instance.getPreferenceStore().putString(app().getString(R.string.pref_key_high_memory_value), thresholdChoice);
        }
        // The used figure is total minus free minus buffers and cached, so with the last two at 0
        // a call for 90% writes free = 1000000 - 900000 = 100000, and used is 900000 of 1000000.
        // The third value, 900000, is MemAvailable, which the used figure does not take into
        // account.
        meminfo(1000000, 1000000 - usedPercent * 10000L, 900000, 0, 0);
        ServiceController<MemoryBoosterService> controller = Robolectric.buildService(MemoryBoosterService.class,
                new Intent(app(), MemoryBoosterService.class).putExtra("EXTRA_NEED_CPU", false)).create().startCommand(0, 1);
        // Runs whatever the service posted to the main looper, so its check has finished before
        // the helper looks for a notification.
        shadowOf(Looper.getMainLooper()).idle();
        // A run is one pass: if the service did not stop itself, the helper fails before any
        // notification is examined.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        Notification notification = shadowOf(notifications).getNotification(1000);
        // Clears the posted notification so the next call in the same test can only find the one
        // it produced itself.
        notifications.cancelAll();
        // The destroy runs the service's end-of-life step, which the first test reads back as the
        // next scheduled alarm.
        controller.destroy();
        return notification;
    }

    private boolean remindAt(int usedPercent, String thresholdChoice) throws Exception {
        return reminderAt(usedPercent, thresholdChoice) != null;
    }

    @Test
    public void reminderPostsAboveTheThresholdOnlyAndReschedulesItself() throws Exception {
        Notification notification = reminderAt(90, null);
        assertEquals(MemoryDetailActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Destroying the service set the next run 15 minutes on.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 900000 ms is the 15 minutes, counted from elapsedRealtime. This only matches because the
        // fake clock does not move between the destroy and this assertion.
        assertEquals(SystemClock.elapsedRealtime() + 900000, alarm.getTriggerAtMs());
        assertEquals(MemoryBoosterService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        assertEquals(false, remindAt(85, null));
    }

    @Test
    public void thresholdFollowsTheHighMemoryChoice() throws Exception {
        assertEquals(false, remindAt(90, "1"));
        assertTrue(remindAt(91, "1"));
        assertEquals(false, remindAt(80, "3"));
        assertTrue(remindAt(81, "3"));
    }

    @Test
    public void noReminderWithin12HoursOfACleanOrWhenTurnedOff() throws Exception {
        // A clean one hour ago (3600000 ms) falls inside the 12-hour window, so even 99% used
        // posts nothing.
        ServiceLocator.instance.getPreferenceStore().putLong("KEY_CLEAN_SLEEP_TIMESTAMP", SystemClock.elapsedRealtime() - 3600000);
        assertEquals(false, remindAt(99, null));
        // setUp moved the clock forward 13 hours, so a clean timestamp of 0 is older than 12
        // hours. From here on, only the turned-off switch keeps the reminder from posting.
        ServiceLocator.instance.getPreferenceStore().putLong("KEY_CLEAN_SLEEP_TIMESTAMP", 0);
        ServiceLocator.instance.getPreferenceStore().putBoolean(app().getString(R.string.pref_key_high_memory_remind), false);
        assertEquals(false, remindAt(99, null));
    }

    @Test
    public void meminfoFieldsAreTakenByName() throws Exception {
        List<Intent> updates = recordLocal("com.gn.memory.totalupdate");
        // MemAvailable stands third; the used figure is total - free - buffers - cached.
        meminfo(4000000, 1000000, 2500000, 100000, 900000);
        MemoryMonitor.getInstance(app()).start();
        shadowOf(Looper.getMainLooper()).idle();

        // One start followed by one idle produces exactly one total update. Both extras are in
        // bytes: kB times 1024, and used is 4000000 - 1000000 - 100000 - 900000 = 2000000 kB.
        assertEquals(1, updates.size());
        assertEquals(4000000L * 1024, updates.get(0).getLongExtra("mem_total", 0));
        assertEquals(2000000L * 1024, updates.get(0).getLongExtra("mem_used", 0));
    }

    /**
     * Overwrites the whole file on each call. It adds a fixed cpu0 line after the aggregate line,
     * so the monitor finds a per-core entry as well.
     */
    private static void stat(File file, String line) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(line + "\ncpu0 1 2 3 4 5 6 7 0 0 0\n");
        writer.close();
    }

    @Test
    public void cpuUsageCountsIoWaitAndInterruptsOfTheSameReading() throws Exception {
        File file = File.createTempFile("stat", null);
        file.deleteOnExit();
        // statPath is static, so every CpuMonitor in this run reads the temp file from this point
        // on.
        CpuMonitor.statPath = file.getPath();
        List<Intent> updates = recordLocal("com.gn.cpuupdate");
        CpuMonitor monitor = CpuMonitor.getInstance(app());

        //                 user nice system idle iowait irq softirq
        stat(file, "cpu  1000 0 500 8000 300 100 100 0 0 0");
        // The first refresh has no earlier reading to compare against, so its figure covers
        // everything since boot: 2000 busy out of 10000 in total.
        monitor.refreshNow();
        stat(file, "cpu  1200 0 600 8300 450 120 130 0 0 0");
        monitor.refreshNow();
        shadowOf(Looper.getMainLooper()).idle();

        // Busy (user, nice, system, iowait, irq, softirq) 2000 of 10000 since boot; then busy
        // rose by 500 of 800.
        assertEquals(20, updates.get(0).getIntExtra("cpu_usage", -1));
        // The second reading adds up to 10800 in total, 2500 of it busy. That is 500 busy out of
        // 800, or 62.5, which comes out as 62 rather than 63.
        assertEquals(62, updates.get(1).getIntExtra("cpu_usage", -1));
        // The clock string is built from the cpu0 line; the test only checks that it is present.
        assertNotNull(updates.get(1).getStringExtra("cpu_clock"));
    }
}
