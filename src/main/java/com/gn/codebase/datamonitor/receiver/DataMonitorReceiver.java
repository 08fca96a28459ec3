/*
 * Forwards each broadcast it receives to DataMonitorService by starting the service with the same
 * action. The service then dispatches on that action. Nothing is forwarded when the data-monitor
 * preference is off; it counts as on when it has never been set.
 */
package com.gn.codebase.datamonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.service.DataMonitorService;

/**
 * Broadcast receiver that receives connectivity status change.
 * It redirects the broadcast to the collection service.
 */
public class DataMonitorReceiver extends BroadcastReceiver {
    public DataMonitorReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ServiceLocator.instance.getPreferenceStore().getBoolean(context.getString(R.string.pref_data_monitor_enabled), true))
            return;

        // Only the action is set on the new intent.
        Intent serviceIntent = (new Intent(context, DataMonitorService.class));
        serviceIntent.setAction(intent.getAction());

        context.startService(serviceIntent);
    }
}
