/*
 * Reacts to package broadcasts by deleting the package's rows from the app and app usage content
 * URIs and then passing the event to a subclass through onPackageEvent. Removal events reach the
 * subclass directly on the receiving thread. Every other action first records the package's usage
 * on a new background thread, and for additions it stops early for preinstalled system apps that
 * were never updated. The package name is kept in a field that onReceive sets and the background
 * runnable reads.
 */
package com.gn.clean.codebase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.gn.clean.codebase.appinfo.AppInfoSyncer;
import com.gn.codebase.core.ServiceLocator;

public abstract class PackageChangeReceiver extends BroadcastReceiver {
    protected String packageName;

    protected abstract void onPackageEvent(Context context, String action);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (intent.getDataString() != null) {
            // The data string has the form "package:<name>". For "package:com.example.app", the
            // 8-character prefix is cut, and packageName becomes "com.example.app".
            packageName = intent.getDataString().substring("package:".length(), intent.getDataString().length());
        }

        // Both URIs come from the string map ServiceLocator supplies. The usage URI can be null,
        // so its delete runs only when it is present.
        String appContentUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP");
        String appUsageContentUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE");

        // Changes to this app's own package are ignored
        if (packageName.equals(context.getPackageName())) {
            return;
        }

        context.getContentResolver().delete(Uri.parse(appContentUri), "package=?", new String[] {packageName});
        if (appUsageContentUri != null) {
            context.getContentResolver().delete(Uri.parse(appUsageContentUri), "package=?", new String[] {packageName});
        }

        // For a removal the subclass is called at once. Other actions run the usage recording and
        // the system-app check on a new thread before calling it.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            onPackageEvent(context, action);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppInfoSyncer syncer = new AppInfoSyncer(context);
                    syncer.recordAppUsage(packageName);

                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                        // If the package cannot be found, the exception is ignored and
                        // onPackageEvent still runs.
                        try {
                            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                            // Preinstalled system apps that were never updated are skipped
                            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException e) {}
                    }

                    onPackageEvent(context, action);
                }
            }).start();
        }
    }
}
