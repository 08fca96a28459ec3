/*
 * Shows today's and this month's mobile data usage on the main monitor screen, and routes its
 * buttons to the system data usage settings, the per-app usage screen and the usage history
 * screen. The pref_data_monitor_enabled preference, read with a default of true, gates everything
 * that touches collected data. When it is on, onCreate prunes old records and fills in the totals,
 * and onResume starts DataMonitorService with a collect action. The two usage buttons either open
 * their screens or call the subclass's showMonitorDisabledPrompt, and reloadData, inherited from
 * DataUpdateActivity, repeats the refresh of the totals.
 */
package com.gn.codebase.datamonitor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gn.clean.codebase.view.CircleButton;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.DataMonitorResources;
import com.gn.codebase.datamonitor.format.TrafficStatsCollector;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.datamonitor.stats.DailyUsage;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseDataMonitorActivity extends DataUpdateActivity {
    private TextView mobileTitle;
    private TextView todayUsageValue;
    private TextView todayUsageUnit;
    private TextView monthUsageValue;
    private TextView monthUsageUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DataMonitorResources.LayoutRes.activity_data_monitor_main);
        setSupportActionBar((Toolbar) findViewById(DataMonitorResources.IdRes.toolbar));
        mobileTitle = (TextView) findViewById(DataMonitorResources.IdRes.mobile_title);
        // The mobile_only string is shown upper-cased as the section title.
        mobileTitle.setText(getString(DataMonitorResources.StringRes.mobile_only).toUpperCase());
        todayUsageValue = (TextView) findViewById(DataMonitorResources.IdRes.today_usage_value);
        todayUsageUnit = (TextView) findViewById(DataMonitorResources.IdRes.today_usage_unit);
        monthUsageValue = (TextView) findViewById(DataMonitorResources.IdRes.month_usage_value);
        monthUsageUnit = (TextView) findViewById(DataMonitorResources.IdRes.month_usage_unit);
        Button dataPlan = (Button) findViewById(DataMonitorResources.IdRes.data_plan);
        assert dataPlan != null;
        dataPlan.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Settings app's data usage screen through an explicit component
                // name. Any exception from starting it is caught, so on a device without that
                // component the button does nothing.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        CircleButton appUsage = (CircleButton) findViewById(DataMonitorResources.IdRes.app_usage);
        assert appUsage != null;
        appUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unset preference counts as enabled, so on a first launch the button opens the
                // per-app screen.
                if (ServiceLocator.instance.getPreferenceStore().getBoolean(getString(DataMonitorResources.StringRes.pref_data_monitor_enabled), true)) {
                    startActivity(new Intent(BaseDataMonitorActivity.this, AppDataUsageActivity.class));
                } else {
                    showMonitorDisabledPrompt();
                }
            }
        });
        CircleButton historyUsage = (CircleButton) findViewById(DataMonitorResources.IdRes.history_usage);
        assert historyUsage != null;
        historyUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServiceLocator.instance.getPreferenceStore().getBoolean(getString(DataMonitorResources.StringRes.pref_data_monitor_enabled), true)) {
                    startActivity(new Intent(BaseDataMonitorActivity.this, DataUsageSummaryActivity.class));
                } else {
                    showMonitorDisabledPrompt();
                }
            }
        });
        // Old records are deleted before the first refresh, so the totals are read after pruning.
        // When monitoring is off neither step runs, and the four usage text views keep the text
        // from the layout.
        if (ServiceLocator.instance.getPreferenceStore().getBoolean(getString(DataMonitorResources.StringRes.pref_data_monitor_enabled), true)) {
            TrafficStatsCollector.getInstance(getApplicationContext()).deleteOldRecords();
            refreshUsageViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ServiceLocator.instance.getPreferenceStore().getBoolean(getString(DataMonitorResources.StringRes.pref_data_monitor_enabled), true)) {
            // Runs on each resume, including a return from the usage screens, so collection is
            // requested again whenever the screen becomes visible while monitoring is enabled.
            Intent i = new Intent(this, DataMonitorService.class);
            i.setAction("com.gn.datamonitor.collect");
            startService(i);
        }
    }

    /**
     * Called instead of opening the app usage or history screen when monitoring is disabled; each
     * subclass decides what to show.
     */
    protected abstract void showMonitorDisabledPrompt();

    @Override
    protected void reloadData() {
        // Recomputes both totals from the collector, by the same path onCreate uses.
        refreshUsageViews();
    }

    /**
     * Sums mobileTotal over every entry returned for a period. A null or empty result shows as zero
     * through splitSize(0).
     */
    private void refreshUsageViews() {
        // period type 1: today
        HashMap<Long, DailyUsage> data = TrafficStatsCollector.getInstance(getApplicationContext()).getDailyUsage(0, 1);
        // Offset 0 with type 1 asks for the current day. Values are summed as a long, so entries
        // of 300000 and 200000 give 500000 before splitSize turns the total into a value and unit
        // pair.
        long dailyUsage = 0;
        if (data != null && data.size() != 0) {
            DailyUsage usage;
            for (Map.Entry<Long, DailyUsage> collection : data.entrySet()) {
                usage = collection.getValue();
                dailyUsage = (long) (dailyUsage + usage.mobileTotal);
            }
        }
        FileSizeFormatter.FormattedSize size = FileSizeFormatter.splitSize(dailyUsage);
        todayUsageValue.setText(size.value);
        todayUsageUnit.setText(size.unit);
        // period type 3: this month
        HashMap<Long, DailyUsage> dataM = TrafficStatsCollector.getInstance(getApplicationContext()).getDailyUsage(0, 3);
        // Same summing as the daily total, over the entries returned for the current month.
        long monthlyUsage = 0;
        if (dataM != null && dataM.size() != 0) {
            DailyUsage usage;
            for (Map.Entry<Long, DailyUsage> collection : dataM.entrySet()) {
                usage = collection.getValue();
                monthlyUsage = (long) (monthlyUsage + usage.mobileTotal);
            }
        }
        FileSizeFormatter.FormattedSize sizeM = FileSizeFormatter.splitSize(monthlyUsage);
        monthUsageValue.setText(sizeM.value);
        monthUsageUnit.setText(sizeM.unit);
    }
}
