/*
 * Checks AppDataUsageActivity, which lists each app's usage for the selected period with its share
 * of the total. The same screen steps between days with arrows, filters networks with checkboxes,
 * switches the period from the menu and opens a detail dialog for a row. setUp clears the
 * collector, seeds hour rows through UsageRows, and only then builds the activity, so the first
 * load sees them. awaitRows idles until the adapter holds the expected count and then measures and
 * lays out the list, which lets rowText read the bound row views.
 */
package com.gn.codebase.datamonitor;

import android.content.ContentValues;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gn.codebase.datamonitor.activity.AppDataUsageActivity;
import com.gn.codebase.datamonitor.format.TimeUtil;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.droidoptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDataUsageTest {
    private AppDataUsageActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        UsageRows.resetCollector();
        long now = TimeUtil.getCurrentHour();
        // The start of today's range gives Alpha a second timestamp within today, besides the
        // current hour.
        long today = TimeUtil.createRange(0, 1).start;
        // Alpha: two hours today, summed into one row of the list.
        UsageRows.hour("com.example.alpha", "Alpha", now, 2048, 1024, 0, 1024);
        UsageRows.hour("com.example.alpha", "Alpha", today, 1024, 0, 0, 0);
        // Beta: Wi-Fi only today; Gamma: yesterday only.
        UsageRows.hour("com.example.beta", "Beta", now, 0, 0, 3072, 3072);
        // Gamma's only row falls in yesterday's range, so today's list holds two apps.
        UsageRows.hour("com.example.gamma", "Gamma", TimeUtil.createRange(-1, 1).start, 4096, 0, 0, 0);
        activity = Robolectric.buildActivity(AppDataUsageActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(android.R.id.list);
    }

    private void awaitRows(final int n) throws Exception {
        UsageRows.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may not be set while loading is still in progress, so a null adapter
                // counts as not ready rather than failing.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == n;
            }
        });
        // Without an explicit measure and layout, the RecyclerView has no children, and
        // findViewHolderForAdapterPosition would return null in rowText.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(n, list.getAdapter().getItemCount());
    }

    private String rowText(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAppsOfTheDayWithTheirSumsAndOpensTheDetail() throws Exception {
        awaitRows(2);
        // Sorted by usage: Beta 6 KB, then Alpha 5 KB; each with its share of the 11 KB.
        assertEquals("Beta", rowText(0, R.id.list_item_primary_app_name));
        // The total is 6144 + 5120 = 11264 bytes. Beta's share is 6144 / 11264 = 54.5% and Alpha's
        // is 45.45%, shown as 54 and 45, so the fraction is dropped rather than rounded up.
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(6144) + " - 54%", rowText(0, R.id.list_item_secondary_data));
        assertEquals("Alpha", rowText(1, R.id.list_item_primary_app_name));
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(5120) + " - 45%", rowText(1, R.id.list_item_secondary_data));
        assertEquals(TimeUtil.createRange(0, 1).getLabel(activity),
                ((TextView) activity.findViewById(R.id.date_range_text)).getText().toString());
        // Today is the latest range, so there is no later day to step to.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.date_next).getVisibility());

        // Position 1 is Alpha after the sort by usage.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        UsageRows.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("app_data_detail_dialog") != null;
            }
        });
        DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("app_data_detail_dialog");
        assertNotNull(detail);
        assertTrue(detail.getDialog().isShowing());
        // First panel mobile (3 KB down, 1 KB up), second Wi-Fi (1 KB up).
        View mobile = detail.getDialog().findViewById(R.id.data_detail_total);
        // The mobile total is 3072 down plus 1024 up, which is 4096.
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(4096), ((TextView) mobile).getText().toString());
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(3072),
                ((TextView) detail.getDialog().findViewById(R.id.data_download)).getText().toString());
    }

    @Test
    public void arrowsStepThroughDaysAndTheCheckboxesFilterTheNetworks() throws Exception {
        awaitRows(2);
        // Yesterday holds a record, so the previous arrow is offered.
        View last = activity.findViewById(R.id.date_last);
        assertEquals(View.VISIBLE, last.getVisibility());
        last.performClick();
        // Only Gamma has a row yesterday, so the list shrinks to one app and the next arrow
        // becomes visible.
        awaitRows(1);
        assertEquals("Gamma", rowText(0, R.id.list_item_primary_app_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.date_next).getVisibility());

        activity.findViewById(R.id.date_next).performClick();
        awaitRows(2);
        ((CheckBox) activity.findViewById(R.id.wifi_check)).setChecked(false);
        awaitRows(1);
        assertEquals("Alpha", rowText(0, R.id.list_item_primary_app_name));
        assertEquals(FileSizeFormatter.formatSizeTwoDecimals(4096) + " - 100%", rowText(0, R.id.list_item_secondary_data));
    }

    @Test
    public void theMenuChoosesThePeriod() throws Exception {
        awaitRows(2);
        // An hour row from two months back shows only in that month's window.
        ContentValues v = new ContentValues();
        v.put("mobile_rx_bg", 1024L);
        // Only one column is set, so Delta's row carries 1024 bytes in total.
        UsageRows.insert("com.example.delta", "Delta", TimeUtil.createRange(-2, 3).start, v);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.date_month));
        // Switching to the month view counts Alpha and Beta, plus Gamma when yesterday still falls
        // in the current month, as it does on any day but the 1st.
        awaitRows(TimeUtil.createRange(-1, 1).start >= TimeUtil.createRange(0, 3).start ? 3 : 2);
        assertEquals(TimeUtil.createRange(0, 3).getLabel(activity),
                ((TextView) activity.findViewById(R.id.date_range_text)).getText().toString());
        // Two steps back reach Delta's month, where Delta's is the only row.
        activity.findViewById(R.id.date_last).performClick();
        activity.findViewById(R.id.date_last).performClick();
        awaitRows(1);
        assertEquals("Delta", rowText(0, R.id.list_item_primary_app_name));
    }
}
