/*
 * Checks the data monitor home screen opened from a shortcut. It checks today's and this month's
 * mobile totals, the pruning of old rows, the collect request made on resume and a refresh on the
 * update broadcast. It also checks where each button leads, and the prompt shown while the monitor
 * preference is off. Each test starts from a cleared collector, seeds hour rows through UsageRows
 * where needed, and then builds the activity, so the first load reads them.
 */
package com.gn.codebase.datamonitor;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.activity.AppDataUsageActivity;
import com.gn.codebase.datamonitor.activity.DataUsageSummaryActivity;
import com.gn.codebase.datamonitor.format.TimeUtil;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.activity.tool.DataMonitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataMonitorHomeTest {
    /**
     * Bytes in a megabyte, so the seeded values show as whole MB on screen.
     */
    private static final long MB = 1024 * 1024;

    @Before
    public void setUp() throws Exception {
        UsageRows.resetCollector();
    }

    private DataMonitorActivity openFromShortcut() {
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), DataMonitorActivity.class);
        shortcut.setAction(Intent.ACTION_MAIN);
        // The launch is a MAIN intent carrying the shortcut extra set to true, the same for every
        // test.
        shortcut.putExtra("shortcut", true);
        return Robolectric.buildActivity(DataMonitorActivity.class, shortcut).setup().get();
    }

    private static String text(DataMonitorActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysAndThisMonthsMobileTotalsAndPrunesOldRows() {
        long now = TimeUtil.getCurrentHour();
        long monthStart = TimeUtil.createRange(0, 3).start;
        // A uses 2 MB of mobile now and 5 MB of Wi-Fi, B uses 1 MB at the month's first hour, C 4
        // MB last month and D 9 MB seven months back.
        UsageRows.hour("com.example.a", "A", now, MB, MB, 5 * MB, 0);
        UsageRows.hour("com.example.b", "B", monthStart, MB, 0, 0, 0);
        UsageRows.hour("com.example.c", "C", TimeUtil.createRange(-1, 3).start, 4 * MB, 0, 0, 0);
        UsageRows.hour("com.example.d", "D", TimeUtil.createRange(-7, 3).start, 9 * MB, 0, 0, 0);

        DataMonitorActivity home = openFromShortcut();

        // Wi-Fi bytes and other months stay out; the month-start row is today's on the 1st.
        boolean monthStartIsToday = monthStart >= TimeUtil.createRange(0, 1).start;
        assertEquals(monthStartIsToday ? "3" : "2", text(home, R.id.today_usage_value));
        assertEquals("MB", text(home, R.id.today_usage_unit));
        assertEquals("3", text(home, R.id.month_usage_value));
        assertEquals("MB", text(home, R.id.month_usage_unit));
        assertEquals("MOBILE", text(home, R.id.mobile_title));
        // Rows older than six months are pruned; last month's stays.
        assertEquals(0, UsageRows.count(UsageRows.APP_DATA, "package_name=?", "com.example.d"));
        assertEquals(1, UsageRows.count(UsageRows.APP_DATA, "package_name=?", "com.example.c"));

        // Opening the screen starts DataMonitorService with the collect action.
        Intent collect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DataMonitorService.class.getName(), collect.getComponent().getClassName());
        assertEquals("com.gn.datamonitor.collect", collect.getAction());
    }

    @Test
    public void updateBroadcastRefreshesTheTotals() {
        DataMonitorActivity home = openFromShortcut();
        // With no rows seeded, today's value starts at 0.
        assertEquals("0", text(home, R.id.today_usage_value));

        // This adds 512 bytes down and 512 up, so the total becomes 1024 bytes and shows as 1 KB.
        UsageRows.hour("com.example.a", "A", TimeUtil.getCurrentHour(), 512, 512, 0, 0);
        android.support.v4.content.LocalBroadcastManager.getInstance(home)
                .sendBroadcast(new Intent("com.gn.datamonitor.updated"));
        // Idling the main looper lets the local broadcast reach the screen, which reloads the
        // totals before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("1", text(home, R.id.today_usage_value));
        assertEquals("KB", text(home, R.id.today_usage_unit));
    }

    @Test
    public void buttonsOpenTheUsageScreensAndTheSystemDataSettings() {
        DataMonitorActivity home = openFromShortcut();
        // The collect service started on resume is cleared, so the started-intent queues hold only
        // what the clicks cause.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        home.findViewById(R.id.app_usage).performClick();
        assertEquals(AppDataUsageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.history_usage).performClick();
        assertEquals(DataUsageSummaryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.data_plan).performClick();
        // The data plan button opens the system settings' data usage screen through an explicit
        // component, not an app screen.
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"),
                shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void withTheMonitorOffTheUsageButtonsPromptToTurnItOn() {
        // The preference is turned off before the activity is built, so the resume sees the
        // monitor as off.
        String key = RuntimeEnvironment.getApplication().getString(R.string.pref_data_monitor_enabled);
        ServiceLocator.instance.getPreferenceStore().putBoolean(key, false);
        DataMonitorActivity home = openFromShortcut();
        // Off: nothing is collected on resume.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        home.findViewById(R.id.history_usage).performClick();
        // While the monitor is off, a usage button opens a prompt instead of a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ServiceLocator.instance.getPreferenceStore().getBoolean(key, false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DataMonitorService.class.getName(), started.getComponent().getClassName());
        assertFalse(prompt.isShowing());
        home.findViewById(R.id.app_usage).performClick();
        assertEquals(AppDataUsageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
