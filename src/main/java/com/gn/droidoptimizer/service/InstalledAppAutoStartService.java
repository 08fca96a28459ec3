/*
 * For one newly installed package, checks whether AppInfoSyncer.hasBootReceiver reports true and,
 * if so, posts a notification that opens that app's detail screen. onStartCommand takes the
 * package name from the PACKAGE_NAME extra, confirms the package is installed and launches
 * AutoStartCheckTask. The task loads the label and queries AppInfoSyncer off the main thread. Back
 * on the main thread, it copies its results into the packageName and appLabel fields before
 * showNotification reads them. The service stops itself once the task finishes, whether or not a
 * notification was posted.
 */
package com.gn.droidoptimizer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.gn.clean.codebase.appinfo.AppInfoSyncer;
import com.gn.codebase.appmanager.activity.AppDetailActivity;
import com.gn.droidoptimizer.R;

public class InstalledAppAutoStartService extends Service {

    /**
     * Package name of detected app
     */
    private String packageName;

    /**
     * App label
     */
    private String appLabel;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @CallSuper
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        packageName = intent.getStringExtra("PACKAGE_NAME");
        if (packageName == null) {
            stopSelf();
        }

        // if app is not installed, exit service
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, so
            // the check task runs only for a package present at this moment.
            getPackageManager().getPackageInfo(packageName, 0);
            new AutoStartCheckTask().execute(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            stopSelf();
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    @CallSuper
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a notification that the installed app starts automatically.
     */
    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_auto_start)
                .setContentTitle(appLabel + getString(R.string.auto_start_detected))
                .setContentText(getString(R.string.auto_start_touch)).setOngoing(false)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(this, AppDetailActivity.class);
        resultIntent.putExtra("EXTRA_KEY_PACKAGE_ID", packageName);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Builds the back stack from AppDetailActivity's declared parent, so Back from the detail
        // screen goes to that parent rather than leaving the app.
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the notification opens the most recently detected package.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // A fixed id means a later detection replaces the earlier notification instead of adding
        // another.
        int mNotificationId = 1003;
        NotificationManager mNotifyMgr = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, builder.build());
    }

    /**
     * Task that checks whether the installed app starts automatically,
     * and posts a notification if it does.
     */
    private class AutoStartCheckTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Task-local copies, written on the background thread so that the service fields are only
         * assigned on the main thread in handleResult.
         */
        private String taskPackageName;

        private String taskAppLabel;

        @Override
        protected Boolean doInBackground(String... params) {
            return checkAutoStart(params);
        }

        /**
         * Checks target app auto start.
         *
         * @param targetApps targetApps
         */
        protected Boolean checkAutoStart(String... targetApps) {

            PackageManager mPackageManager = getApplicationContext().getPackageManager();
            ApplicationInfo targetAppInfo = null;
            try {
                taskPackageName = targetApps[0];
                targetAppInfo = mPackageManager.getApplicationInfo(targetApps[0], 0);
                // The label is kept with this task and copied to appLabel on the main thread in
                // handleResult, just before showNotification reads it.
                taskAppLabel = targetAppInfo.loadLabel(mPackageManager).toString();
                AppInfoSyncer appInfoManager = new AppInfoSyncer(InstalledAppAutoStartService.this);
                return appInfoManager.hasBootReceiver(targetApps[0]);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Reached when the package disappears between the check in onStartCommand and this
            // lookup; handleResult treats null like false.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean hasBootReceiver) {
            handleResult(hasBootReceiver);
        }

        private void handleResult(Boolean hasBootReceiver) {
            if (hasBootReceiver != null && hasBootReceiver) {
                // has auto start;
                packageName = taskPackageName;
                appLabel = taskAppLabel;
                showNotification();
            }
            stopSelf();
        }
    }
}
