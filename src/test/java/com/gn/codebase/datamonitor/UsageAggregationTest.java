/*
 * Writes hourly usage rows through the data monitor's content provider with the UsageRows helpers,
 * then checks what TrafficStatsCollector reads back. It covers per-package totals for a period,
 * per-hour totals for a day, and the first record time kept in the preference store. The collector
 * singleton is cleared before each test, so it is built on that test's application. Every case
 * works on yesterday's day range.
 */
package com.gn.codebase.datamonitor;

import android.content.ContentValues;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.format.TimeUtil;
import com.gn.codebase.datamonitor.format.TrafficStatsCollector;
import com.gn.codebase.datamonitor.stats.DailyUsage;
import com.gn.codebase.datamonitor.stats.TrafficStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UsageAggregationTest {
    private TrafficStatsCollector collector;
    private TimeUtil.Period yesterday;

    @Before
    public void setUp() throws Exception {
        // This must run before getInstance, or the instance left by an earlier test would be
        // returned.
        UsageRows.resetCollector();
        collector = TrafficStatsCollector.getInstance(RuntimeEnvironment.getApplication());
        yesterday = TimeUtil.createRange(-1, 1);
    }

    /**
     * Arguments alternate between a column name and its value text, and each value is parsed to a
     * long. An odd count throws at the missing value.
     */
    private static ContentValues bytes(String... columnsAndValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            v.put(columnsAndValues[i], Long.parseLong(columnsAndValues[i + 1]));
        }
        return v;
    }

    @Test
    public void perAppListSumsEachPackagesHoursInsideThePeriod() {
        long h0 = yesterday.start, h5 = yesterday.start + 5 * 3600000L;
        UsageRows.insert("com.example.a", "A", h0, bytes("mobile_rx_fg", "1", "mobile_tx_fg", "2", "mobile_rx_bg", "3", "mobile_tx_bg", "4"));
        UsageRows.insert("com.example.a", "A", h5, bytes("wifi_rx_fg", "5", "wifi_tx_fg", "6", "wifi_rx_bg", "7", "wifi_tx_bg", "8", "mobile_rx_fg", "10"));
        UsageRows.insert("com.example.b", "B", h5, bytes("mobile_rx_fg", "100"));
        // The first hour of today belongs to the next period.
        UsageRows.insert("com.example.a", "A", TimeUtil.createRange(0, 1).start, bytes("mobile_rx_fg", "1000"));

        ArrayList<TrafficStats> list = collector.getUsageList(-1, 1);
        // Only packages a and b had rows in the period, and their order is not fixed, hence the
        // lookup by name.
        assertEquals(2, list.size());
        TrafficStats a = list.get(0).packageName.equals("com.example.a") ? list.get(0) : list.get(1);
        assertEquals("A", a.label);
        // Columns map onto the fields the adapter splits by: mobile fg, mobile bg, Wi-Fi fg, Wi-Fi bg.
        assertEquals(11, a.mobileRxBytes);
        // The 11 above is mobile_rx_fg 1 + 10 across both hours, with today's 1000 left out. Each
        // of the other fields takes one column once.
        assertEquals(2, a.mobileTxBytes);
        assertEquals(3, a.wifiRxBytes);
        assertEquals(4, a.wifiTxBytes);
        assertEquals(5, a.roamingRxBytes);
        assertEquals(6, a.roamingTxBytes);
        assertEquals(7, a.backgroundRxBytes);
        assertEquals(8, a.backgroundTxBytes);

        // A period with no rows yields null, not an empty list.
        assertNull(collector.getUsageList(-2, 1));
    }

    @Test
    public void dailyUsageGroupsRowsByTheirHour() {
        long h1 = yesterday.start + 3600000L;
        UsageRows.hour("com.example.a", "A", h1, 10, 20, 30, 0);
        UsageRows.hour("com.example.b", "B", h1, 1, 0, 0, 2);
        // end - 3599999 is the start of yesterday's last hour, since end is the period's final
        // millisecond.
        UsageRows.hour("com.example.a", "A", yesterday.end - 3599999L, 5, 0, 0, 0);

        HashMap<Long, DailyUsage> days = collector.getDailyUsage(-1, 1);
        // Entries are keyed by the row's hour timestamp, one per distinct hour.
        assertEquals(2, days.size());
        // Hour h1 adds up both packages: mobile 10 + 20 + 1 + 0 = 31 and Wi-Fi 30 + 0 + 0 + 2 =
        // 32.
        assertEquals(31, days.get(h1).mobileTotal);
        assertEquals(32, days.get(h1).wifiTotal);
        assertEquals(h1, days.get(h1).timestamp);
        assertEquals(5, days.get(yesterday.end - 3599999L).mobileTotal);
        // Three days back has no rows, which again gives null.
        assertNull(collector.getDailyUsage(-3, 1));
    }

    @Test
    public void firstRecordTimeIsTheOldestRowButNoMoreThanSixMonthsBack() {
        // Without rows it is the current hour, and then it is kept.
        assertEquals(TimeUtil.getCurrentHour(), collector.getFirstRecordTime());
        // Overwrites the value cached by the call above with -1, so the next call recomputes it
        // from the rows.
        ServiceLocator.instance.getPreferenceStore().putLong("KEY_FIRST_RECORD_TIME", -1L);

        UsageRows.hour("com.example.a", "A", yesterday.start, 1, 0, 0, 0);
        assertEquals(yesterday.start, collector.getFirstRecordTime());
        UsageRows.hour("com.example.a", "A", yesterday.start - 3600000L, 1, 0, 0, 0);
        // An older row added afterwards does not move the result, because the earlier result is
        // now stored.
        assertEquals(yesterday.start, collector.getFirstRecordTime());

        // A stored time 1000 ms after the epoch is more than six months old, so it is clamped to
        // the start of the month six back.
        ServiceLocator.instance.getPreferenceStore().putLong("KEY_FIRST_RECORD_TIME", 1000L);
        assertEquals(TimeUtil.createRange(-6, 3).start, collector.getFirstRecordTime());
    }
}
