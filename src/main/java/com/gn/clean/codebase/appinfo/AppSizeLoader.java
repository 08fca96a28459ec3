/*
 * Fetches each package's size in the background, writes it into the app table's app_size column
 * and announces it with a local broadcast. loadAppSize is the only entry point. A set of pending
 * package names, guarded by the instance lock, makes repeated requests for one package start a
 * single task until its result or failure clears the name. The task calls the package manager's
 * size query through reflection, and the result arrives in a stats callback that does the write
 * and the broadcast.
 */
package com.gn.clean.codebase.appinfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.core.ServiceLocator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public class AppSizeLoader {

    private static AppSizeLoader instance;
    private PackageManager packageManager;
    private Context context;
    /**
     * Names with a request in flight. A name is added before its task starts and removed on start
     * failure, on a reflection error or when the callback runs.
     */
    private Set<String> pendingPackages = new HashSet<>();

    private AppSizeLoader(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public static synchronized AppSizeLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppSizeLoader(context);
        }

        return instance;
    }

    public synchronized void loadAppSize(String packageName) {
        if (!this.pendingPackages.contains(packageName)) {
            AppSizeTask task;

            pendingPackages.add(packageName);
            task = new AppSizeTask(packageName);

            try {
                // The pool runs tasks in parallel, so several packages can be measured at once.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (OutOfMemoryError e) {
                pendingPackages.remove(packageName);
            }
            catch (RejectedExecutionException e) {
                pendingPackages.remove(packageName);
            }
        }
    }

    private synchronized void removePending(String packageName) {
        pendingPackages.remove(packageName);
    }

    private class AppSizeTask extends AsyncTask<Void, Void, Long> {

        private final String packageName;

        public AppSizeTask(String packageName) {
            this.packageName = packageName;
        }

        protected Long fetchSize(Void... params) {
            try {
                // If the reflective call throws, the package is removed from
                // pendingPackages, so a later call can retry.
                Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                // Now we are going to ask PackageManager for extra information about disk usage.
                getPackageSizeInfo.invoke(packageManager, this.packageName, new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                        ContentValues cv = new ContentValues();
                        long appSize;

                        // Cleared first, so a new request for this package can start even if the
                        // write below fails.
                        removePending(packageName);
                        // A failed request carries no stats (newer platforms pass null), so it
                        // reports no size.
                        appSize = succeeded ? stats.codeSize : 0;

                        // A zero size, whether from failure or a reported code size of 0, falls
                        // back to the APK file length. If the package is gone, the size stays 0
                        // and is still written. Example: a failed query for an app with a
                        // 5,000,000 byte APK stores 5,000,000.
                        if (appSize == 0) {
                            try {
                                appSize = new File(packageManager.getApplicationInfo(packageName, 0).publicSourceDir).length();
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        cv.put("app_size", appSize);
                        // Written by package selection rather than by row id.
                        context.getContentResolver().update(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), cv, "package=?", new String[] {packageName});

                        // Receivers get the package name and the size as extras, and the broadcast
                        // stays within this app.
                        Intent intent = new Intent("APP_SIZE_ACTION");
                        intent.putExtra("APP_PACKAGE_EXTRA", packageName);
                        intent.putExtra("APP_SIZE_EXTRA", appSize);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
                removePending(packageName);
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                removePending(packageName);
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
                removePending(packageName);
            }

            // Always null, because the size is delivered by the callback rather than by the task
            // result.
            return null;
        }

        @Override
        protected Long doInBackground(Void... params) {
            return fetchSize(params);
        }

    }

}
