package com.gn.droidoptimizer.activity.tool;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.activity.BaseDataMonitorActivity;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.droidoptimizer.R;

/**
 * The app's data monitor home. While monitoring is off, the usage buttons ask whether to turn it
 * on.
 */
public class DataMonitorActivity extends BaseDataMonitorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "shortcut" extra counts as false, so home-up is shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra("shortcut", false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turning the monitor on stores the same preference the settings switch writes and starts the
     * collector, whose update broadcast then refreshes the totals.
     */
    @Override
    protected void showMonitorDisabledPrompt() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.data_monitor_disabled_prompt)
                .setPositiveButton(R.string.data_monitor_turn_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServiceLocator.instance.getPreferenceStore().putBoolean(getString(R.string.pref_data_monitor_enabled), true);
                        Intent i = new Intent(DataMonitorActivity.this, DataMonitorService.class);
                        i.setAction("com.gn.datamonitor.collect");
                        startService(i);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
