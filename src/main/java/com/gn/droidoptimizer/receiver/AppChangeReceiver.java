/*
 * Reacts to package broadcasts after the parent receiver's own handling, and skips any event whose
 * inherited packageName field equals this app's own package. A removal that is not part of an
 * update sends the removed package name to DataMonitorService under an uninstall action. An
 * install starts InstalledAppAdsService and InstalledAppAutoStartService, each gated by its own
 * preference that defaults to on, and each gets the package name in a PACKAGE_NAME extra.
 */
package com.gn.droidoptimizer.receiver;

import android.content.Context;
import android.content.Intent;

import com.gn.codebase.appmanager.receiver.PackageMoveReceiver;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.trashcleaner.service.InstalledAppAdsService;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.service.InstalledAppAutoStartService;

public class AppChangeReceiver extends PackageMoveReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (!packageName.equals(context.getPackageName())) {
            final String action = intent.getAction();
            // Intents without an action are ignored.
            if (action != null) {
                if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // Data monitor is enabled and package is not updating.
                    if (ServiceLocator.instance.getPreferenceStore()
                            .getBoolean(context.getString(R.string.pref_data_monitor_enabled), true)
                            && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        // get package name from uri string.
                        String uninstalled = intent.getDataString().substring(
                                "package:".length(), intent.getDataString().length());
                        if (uninstalled != null) {
                            Intent dataIntent = new Intent(context, DataMonitorService.class);
                            dataIntent.setAction("com.gn.datamonitor.uninstall");
                            dataIntent.putExtra("com.gn.datamonitor.extra.package", uninstalled);
                            context.startService(dataIntent);
                        }
                    }
                } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    if (ServiceLocator.instance.getPreferenceStore().getBoolean(
                            context.getString(R.string.pref_key_adware_remind), true)) {
                        // start adware scan service.
                        Intent serviceIntent = new Intent(context,
                                InstalledAppAdsService.class);
                        serviceIntent.putExtra("PACKAGE_NAME", packageName);
                        context.startService(serviceIntent);
                    }
                    if (ServiceLocator.instance.getPreferenceStore().getBoolean(
                            context.getString(R.string.pref_key_auto_start_remind), true)) {
                        // start auto start check service.
                        Intent serviceIntent = new Intent(context,
                                InstalledAppAutoStartService.class);
                        // InstalledAppAutoStartService reads this same PACKAGE_NAME key in
                        // onStartCommand.
                        serviceIntent.putExtra("PACKAGE_NAME", packageName);
                        context.startService(serviceIntent);
                    }
                }
            }
        }
    }
}
