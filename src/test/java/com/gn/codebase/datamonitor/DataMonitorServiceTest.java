/*
 * Checks DataMonitorService and its receiver. A collect request sends an update broadcast, polls
 * again while the screen is on and arms an hourly alarm; destroying the service cancels the alarm
 * and stops the polling. The collector turns cumulative per-package counters into hourly delta
 * rows over a stored base, and an uninstall drops the package's base. setUp makes AsyncTask work
 * run inline and counts the local update broadcasts, and save calls the collector's private delta
 * step directly so the tests can feed their own counters.
 */
package com.gn.codebase.datamonitor;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.format.TimeUtil;
import com.gn.codebase.datamonitor.format.TrafficStatsCollector;
import com.gn.codebase.datamonitor.receiver.DataMonitorReceiver;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.datamonitor.stats.TrafficStats;
import com.gn.droidoptimizer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataMonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The number of update broadcasts received since setUp.
     */
    private int updates;

    @Before
    public void setUp() throws Exception {
        UsageRows.resetCollector();
        // Running each AsyncTask body on the calling thread makes collector work finish before the
        // next line. tearDown restores the shadow, so other tests keep the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates++;
            }
        }, new IntentFilter("com.gn.datamonitor.updated"));
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private ServiceController<DataMonitorService> start(String action) {
        Intent i = new Intent(app, DataMonitorService.class).setAction(action);
        // create runs first, then one start command with flags 0 and start id 1 delivers the
        // intent.
        return Robolectric.buildService(DataMonitorService.class, i).create().startCommand(0, 1);
    }

    /** The collector's delta step for one package's counters (its readers take fixed /proc paths). */
    private void save(TrafficStats usage, long timestamp, int phase) throws Exception {
        Method m = TrafficStatsCollector.class.getDeclaredMethod("saveAppUsage", int.class, TrafficStats.class, long.class, int.class);
        m.setAccessible(true);
        m.invoke(TrafficStatsCollector.getInstance(app), 10001, usage, timestamp, phase);
    }

    private long[] hourRow(String pkg, long timestamp) {
        Cursor c = app.getContentResolver().query(UsageRows.APP_DATA, null,
                "package_name=? AND timestamp=?", new String[] {pkg, timestamp + ""}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The columns are read in this fixed order, so the arrays in the assertions are laid out
        // as mobile_rx_fg, mobile_tx_fg, wifi_rx_bg, total_mobile and total_wifi.
        long[] row = {c.getLong(c.getColumnIndex("mobile_rx_fg")), c.getLong(c.getColumnIndex("mobile_tx_fg")),
                c.getLong(c.getColumnIndex("wifi_rx_bg")), c.getLong(c.getColumnIndex("total_mobile")),
                c.getLong(c.getColumnIndex("total_wifi"))};
        c.close();
        return row;
    }

    /**
     * This reads the first matching row; the package must already have a base row, or reading the
     * column fails.
     */
    private long base(String pkg, String column) {
        Cursor c = app.getContentResolver().query(UsageRows.BASE_DATA, null, "package_name=?", new String[] {pkg}, null);
        c.moveToFirst();
        long v = c.getLong(c.getColumnIndex(column));
        c.close();
        return v;
    }

    @Test
    public void collectBroadcastsTheUpdatePollsWhileTheScreenIsOnAndArmsTheHourlyAlarm() {
        ServiceController<DataMonitorService> service = start("com.gn.datamonitor.collect");
        shadowOf(Looper.getMainLooper()).idle();
        // The first run's collect from onCreate, then the requested one.
        assertEquals(2, updates);

        // Eight more seconds of the main looper bring one more poll while the screen is on, for a
        // total of three.
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
        assertEquals(3, updates);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set for the start of the next hour, to the millisecond.
        assertEquals(TimeUtil.getNextHour(), alarm.getTriggerAtMs());
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DataMonitorReceiver.class.getName(), timer.getComponent().getClassName());
        assertEquals("com.gn.datamonitor.timer", timer.getAction());

        service.destroy();
        // Destroying the service cancels the alarm, and 16 more seconds pass without a fourth
        // broadcast, so polling has stopped too.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        assertEquals(3, updates);
    }

    @Test
    public void countersBecomeHourlyDeltaRowsOverTheStoredBase() throws Exception {
        long hour = TimeUtil.getCurrentHour();
        TrafficStats usage = new TrafficStats();
        usage.packageName = "com.example.alpha";
        usage.label = "Alpha";
        usage.mobileRxBytes = 1000;
        usage.mobileTxBytes = 100;

        // First sighting on the first run: the counters only become the base.
        save(usage, hour, 0);
        assertEquals(0, UsageRows.count(UsageRows.APP_DATA, null));
        assertEquals(1000, base("com.example.alpha", "base_moblie_rx_fg"));

        usage.mobileRxBytes = 1250;
        usage.backgroundRxBytes = 40;
        // The delta is 1250 - 1000 = 250 for mobile receive, and the background 40 appears in
        // wifi_rx_bg and total_wifi. The base then moves to 1250.
        save(usage, hour, 2);
        assertTrue(java.util.Arrays.equals(new long[] {250, 0, 40, 250, 40}, hourRow("com.example.alpha", hour)));
        assertEquals(1250, base("com.example.alpha", "base_moblie_rx_fg"));

        // The same hour adds up; the next hour starts a row of its own.
        usage.mobileRxBytes = 1300;
        // The counter rises to 1300, so 50 more bytes are added to the same hour's 250, giving
        // 300.
        save(usage, hour, 2);
        assertEquals(300, hourRow("com.example.alpha", hour)[0]);
        usage.mobileRxBytes = 1400;
        usage.mobileTxBytes = 150;
        // In the next hour, receive rises by 100 and send by 50 over the stored bases, so the new
        // row totals 150 mobile.
        save(usage, hour + AlarmManager.INTERVAL_HOUR, 2);
        assertTrue(java.util.Arrays.equals(new long[] {100, 50, 0, 150, 0}, hourRow("com.example.alpha", hour + AlarmManager.INTERVAL_HOUR)));

        // Counters that fell (a restart) book nothing.
        usage.mobileRxBytes = 10;
        usage.mobileTxBytes = 10;
        // Counters below the base add nothing, so the next-hour row keeps its 100.
        save(usage, hour + AlarmManager.INTERVAL_HOUR, 2);
        assertEquals(100, hourRow("com.example.alpha", hour + AlarmManager.INTERVAL_HOUR)[0]);

        // A package first seen after the first run books its whole counter.
        TrafficStats beta = new TrafficStats();
        beta.packageName = "com.example.beta";
        beta.label = "Beta";
        beta.mobileTxBytes = 70;
        // Beta has no base and this is not the first run, so its whole 70-byte send counter is
        // booked.
        save(beta, hour, 2);
        assertEquals(70, hourRow("com.example.beta", hour)[3]);
    }

    @Test
    public void uninstallDropsThePackagesBase() throws Exception {
        TrafficStats usage = new TrafficStats();
        usage.packageName = "com.example.gone";
        usage.mobileRxBytes = 5;
        save(usage, TimeUtil.getCurrentHour(), 0);
        // The first-run flag is turned off before the service is built for the uninstall.
        ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_FIRST_RUN", false);

        Intent i = new Intent(app, DataMonitorService.class).setAction("com.gn.datamonitor.uninstall")
                .putExtra("com.gn.datamonitor.extra.package", "com.example.gone");
        Robolectric.buildService(DataMonitorService.class, i).create().startCommand(0, 1);
        // Idles until the base row for the package is gone.
        UsageRows.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UsageRows.count(UsageRows.BASE_DATA, "package_name=?", "com.example.gone") == 0;
            }
        });
        assertEquals(0, UsageRows.count(UsageRows.BASE_DATA, "package_name=?", "com.example.gone"));
    }

    @Test
    public void theReceiverForwardsToTheServiceOnlyWhileTheMonitorIsOn() {
        // A connectivity change is forwarded to the service with the same action.
        new DataMonitorReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(DataMonitorService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, forwarded.getAction());

        ServiceLocator.instance.getPreferenceStore().putBoolean(app.getString(R.string.pref_data_monitor_enabled), false);
        // With the monitor preference off, even the timer action starts nothing.
        new DataMonitorReceiver().onReceive(app, new Intent("com.gn.datamonitor.timer"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
