/*
 * Checks DataUsageSummaryActivity's stacked bar chart of mobile and Wi-Fi bytes per hour, weekday
 * or day of month, with totals for the range. It checks that the Wi-Fi checkbox affects the bars
 * but not the totals, the axis labels, and that an update broadcast reloads the chart only while
 * the screen is resumed. setUp seeds rows for the current hour and yesterday before building the
 * activity, and keeps the controller so a test can pause it. bar reads one stacked entry and
 * checks that its x equals the index asked for.
 */
package com.gn.codebase.datamonitor;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.gn.codebase.datamonitor.activity.DataUsageSummaryActivity;
import com.gn.codebase.datamonitor.format.ChartAxisFormatter;
import com.gn.codebase.datamonitor.format.TimeUtil;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.droidoptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataUsageSummaryTest {
    private ActivityController<DataUsageSummaryActivity> controller;
    private DataUsageSummaryActivity activity;
    private BarChart chart;
    private long now;
    private int hour;

    @Before
    public void setUp() throws Exception {
        UsageRows.resetCollector();
        now = TimeUtil.getCurrentHour();
        // The calendar field number passed to getCalendarField picks the unit: 1 gives the current
        // hour's bar index, and the week and month tests use 2 and 3.
        hour = TimeUtil.getCalendarField(now, 1);
        // Two apps in the current hour share one bar; an earlier day of the week another.
        UsageRows.hour("com.example.alpha", "Alpha", now, 1024, 1024, 2048, 0);
        UsageRows.hour("com.example.beta", "Beta", now, 0, 1024, 0, 1024);
        UsageRows.hour("com.example.gamma", "Gamma", TimeUtil.createRange(-1, 1).start, 512, 0, 0, 0);
        controller = Robolectric.buildActivity(DataUsageSummaryActivity.class).setup();
        activity = controller.get();
        chart = (BarChart) activity.findViewById(R.id.history_chart);
    }

    /**
     * The stacked values come back as mobile first and Wi-Fi second.
     */
    private float[] bar(int x) {
        IBarDataSet set = chart.getData().getDataSetByIndex(0);
        BarEntry e = set.getEntryForIndex(x);
        assertEquals(x, (int) e.getX());
        return e.getYVals();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dayViewStacksMobileAndWifiPerHourWithTotals() {
        assertEquals(24, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertArrayEquals(new float[] {3072, 3072}, bar(hour), 0);
        // When the current hour is 0, bar 0 holds the usage, so the empty-bar check is skipped.
        if (hour != 0) {
            assertArrayEquals(new float[] {0, 0}, bar(0), 0);
        }
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(3072), text(R.id.total_mobile));
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(3072), text(R.id.total_wifi));

        // Unchecking Wi-Fi drops it from the bars but not from the totals.
        ((CheckBox) activity.findViewById(R.id.wifi_check)).setChecked(false);
        // The Wi-Fi part of the bar drops to 0, while the Wi-Fi total above still shows 3072.
        assertArrayEquals(new float[] {3072, 0}, bar(hour), 0);
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(3072), text(R.id.total_wifi));

        // The hour axis names every third hour; the last slot has no name.
        ChartAxisFormatter axis = new ChartAxisFormatter(chart);
        // Hour labels appear at every third index, from 12AM at 0 to 9PM at 21, and index 23 gets
        // an empty label.
        assertEquals("12AM", axis.getFormattedValue(0, null));
        assertEquals("9PM", axis.getFormattedValue(21, null));
        assertEquals("", axis.getFormattedValue(23, null));
    }

    @Test
    public void weekAndMonthViewsPutUsageOnTheirDays() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.date_week));
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        int weekday = TimeUtil.getCalendarField(now, 2);
        // Gamma's 512 bytes count in the week only when yesterday falls in this week, which makes
        // the mobile total 3072 + 512 = 3584.
        boolean yesterdayThisWeek = TimeUtil.createRange(-1, 1).start >= TimeUtil.createRange(0, 2).start;
        assertArrayEquals(new float[] {3072, 3072}, bar(weekday), 0);
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(yesterdayThisWeek ? 3584 : 3072), text(R.id.total_mobile));
        // The week axis begins with Sunday at index 0.
        assertEquals("Sun", new ChartAxisFormatter(chart).getFormattedValue(0, null));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.date_month));
        // The month view has one bar per day of the current month.
        assertEquals(TimeUtil.getDaysInCurrentMonth(), chart.getData().getDataSetByIndex(0).getEntryCount());
        int day = TimeUtil.getCalendarField(now, 3);
        assertArrayEquals(new float[] {3072, 3072}, bar(day), 0);
        ChartAxisFormatter axis = new ChartAxisFormatter(chart);
        // The array is indexed by the 0-based Calendar.MONTH, and the labels show index 0 as day 1
        // and index 4 as day 5.
        String month = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}
                [Calendar.getInstance().get(Calendar.MONTH)];
        assertEquals("1 " + month, axis.getFormattedValue(0, null));
        assertEquals("5 " + month, axis.getFormattedValue(4, null));
    }

    @Test
    public void anUpdateBroadcastReloadsTheChart() {
        // Delta adds 1024 mobile bytes to the current hour, so the bar and total reach 4096 once
        // the broadcast reloads the chart.
        UsageRows.hour("com.example.delta", "Delta", now, 1024, 0, 0, 0);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.gn.datamonitor.updated"));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new float[] {4096, 3072}, bar(hour), 0);
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(4096), text(R.id.total_mobile));

        // Paused, the screen no longer listens.
        controller.pause();
        UsageRows.hour("com.example.delta", "Delta", now, 1024, 0, 0, 0);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.gn.datamonitor.updated"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(4096), text(R.id.total_mobile));
    }
}
