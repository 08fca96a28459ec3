/*
 * Robolectric tests that hand boot and package broadcasts straight to each receiver the package
 * manager resolves for the intent, then check the services the receivers started and the alarms
 * they set. Each test may write boolean preferences first, since the expected starts and alarms
 * depend on them. The send helper calls each receiver, drains the main looper, then empties the
 * queue of started services, and the alarms helper reads the shadow alarm manager. The test for a
 * new app sends twice and compares the starts each send made.
 */
package com.gn.droidoptimizer.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.codebase.memorybooster.service.MemoryBoosterService;
import com.gn.codebase.trashcleaner.receiver.ReceiverTrashCleanRemind;
import com.gn.codebase.trashcleaner.service.InstalledAppAdsService;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.service.InstalledAppAutoStartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The boot and package broadcasts, sent to the receivers the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * All helpers go through this one application, so resolving receivers, preferences and shadow
     * queues all act on the same instance.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the value under the key's string, not its numeric resource id.
     */
    private static void pref(int key, boolean value) {
        ServiceLocator.instance.getPreferenceStore().putBoolean(app().getString(key), value);
    }

    /**
     * Delivers the broadcast to the receivers the manifest names for it, as Android does (the
     * receivers Robolectric registers from the manifest drop their data schemes).
     */
    private static List<Intent> send(Intent intent) throws Exception {
        // Each resolved receiver is built by reflection through its no-argument constructor and
        // runs synchronously with the application as context; a resolved class that is not a
        // BroadcastReceiver fails the cast.
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app(), intent);
        }
        // Work the receivers posted to the main looper runs now, so services it starts are counted
        // too.
        shadowOf(getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // Each call removes the next start from the shadow queue, so the list keeps the start
        // order and a later send in the same test sees only its own starts.
        for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null; ) started.add(service);
        return started;
    }

    private static List<String> alarms() {
        List<String> targets = new ArrayList<>();
        // Alarms are keyed as "receiver class:alarm type" from the intent inside each alarm's
        // pending intent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // An alarm intent without the type extra gives "Class:null", which the hibernate test
            // expects.
            targets.add(intent.getComponent().getClassName() + ":" + intent.getStringExtra("EXTRA_ALARM_TYPE"));
        }
        return targets;
    }

    @Test
    public void bootWithUntouchedPrefsArmsTheJunkRemindersAndStartsTheDataMonitor() throws Exception {
        List<Intent> started = send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With no preference written, boot is expected to start only the data monitor and set two
        // reminder alarms.
        assertEquals(1, started.size());
        assertEquals(DataMonitorService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, started.get(0).getAction());
        List<String> alarms = alarms();
        assertEquals(2, alarms.size());
        assertTrue(alarms.contains(ReceiverTrashCleanRemind.class.getName() + ":ALARM_TYPE_CLEAN_REMIND"));
        assertTrue(alarms.contains(ReceiverTrashCleanRemind.class.getName() + ":ALARM_TYPE_STORAGE_REMIND"));
    }

    @Test
    public void bootStartsHibernateAndTheMemorySchedulerOnlyWhenTheirPrefsAreOn() throws Exception {
        pref(R.string.pref_key_auto_hibernate, true);
        pref(R.string.pref_key_high_memory_remind, true);
        pref(R.string.pref_key_trash_clean_remind, false);
        pref(R.string.pref_key_insufficient_storage_remind, false);
        pref(R.string.pref_data_monitor_enabled, false);
        List<Intent> started = send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, started.size());
        assertEquals(HibernateService.class.getName(), started.get(0).getComponent().getClassName());
        List<String> alarms = alarms();
        assertEquals(1, alarms.size());
        // One alarm aimed at the memory service, and its intent carries no alarm type.
        assertEquals(MemoryBoosterService.class.getName() + ":null", alarms.get(0));
    }

    @Test
    public void aRemovedAppReachesTheDataMonitorUnlessItIsBeingReplaced() throws Exception {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone"));
        List<Intent> started = send(removed);
        assertEquals(1, started.size());
        assertEquals(DataMonitorService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("com.gn.datamonitor.uninstall", started.get(0).getAction());
        assertEquals("com.example.gone", started.get(0).getStringExtra("com.gn.datamonitor.extra.package"));

        // The copy keeps the removal action and package URI and only adds the replacing flag; the
        // first send has already emptied the queue, so zero starts here come only from this send.
        assertEquals(0, send(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true)).size());
    }

    @Test
    public void aNewAppIsCheckedForAdwareAndAutoStartByTheirPrefs() throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh"));
        List<Intent> started = send(added);
        // The adware check is expected to start before the auto-start check.
        assertEquals(2, started.size());
        assertEquals(InstalledAppAdsService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(InstalledAppAutoStartService.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals("com.example.fresh", started.get(0).getStringExtra("PACKAGE_NAME"));
        assertEquals("com.example.fresh", started.get(1).getStringExtra("PACKAGE_NAME"));

        // Turning the adware preference off and sending the same intent again should leave only
        // the auto-start check.
        pref(R.string.pref_key_adware_remind, false);
        started = send(added);
        assertEquals(1, started.size());
        assertEquals(InstalledAppAutoStartService.class.getName(), started.get(0).getComponent().getClassName());
    }
}
