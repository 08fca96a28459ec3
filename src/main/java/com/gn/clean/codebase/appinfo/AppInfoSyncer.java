/*
 * Keeps a content-provider table of installed applications in step with the package manager. It
 * also keeps an optional usage table; when that table's URI is missing from the service locator's
 * map, all usage work is skipped. startSync runs a full pass that compares stored version codes
 * with installed packages: it updates changed rows, bulk inserts new ones and deletes rows for
 * packages no longer installed, then sends the app-update broadcast. recordAppUsage refreshes one
 * package's row and adds its usage row if it is absent. Each inserted or version-changed row also
 * asks AppSizeLoader for the package size, since rows start with app_size -1.
 */
package com.gn.clean.codebase.appinfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.gn.codebase.core.PackageBaseService;
import com.gn.codebase.core.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AppInfoSyncer extends PackageBaseService {

    /**
     * Usage rows for these four packages get retain set to true; every other package gets false.
     */
    private static List<String> retainedPackages = Arrays.asList(
            "com.android.mms",
            "com.android.contacts",
            "com.android.defcontainer",
            "com.sonyericsson.textinput.uxp"
    );

    private Context context;

    public AppInfoSyncer(Context context) {
        super(context);
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    private void insertOrUpdateApp(ApplicationInfo appInfo) {
        Cursor cursor = null;
        String packageName = appInfo.packageName;
        // app_type is 0 for a non-system app, 1 for a system app that has been updated and 2 for
        // an unmodified system app. For example, flags carrying both FLAG_SYSTEM and
        // FLAG_UPDATED_SYSTEM_APP give 1.
        int appType = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? 0 :
                (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ? 1 : 2;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            ContentValues cv;
            String[] projection = {"_id", "package", "ver_code"};

            // Looks up the stored row by package; only _id and ver_code are read from it.
            cursor = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), projection, "package=?", new String[] {appInfo.packageName}, null);

            // No stored row means a full insert. An existing row is touched only when its version
            // code differs.
            if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
                cv = new ContentValues();
                cv.put("package", packageName);
                cv.put("install_time", packageInfo.firstInstallTime);
                cv.put("last_update_time", packageInfo.lastUpdateTime);
                cv.put("app_name", appInfo.loadLabel(packageManager).toString());
                cv.put("app_type", appType);
                cv.put("ver_name", packageInfo.versionName);
                cv.put("ver_code", packageInfo.versionCode);
                cv.put("app_size", -1);

                //install location from the system flag, the manifest setting and the external storage flag
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || packageInfo.installLocation == 1 || packageInfo.installLocation == -1) {
                    cv.put("install_location", 0);
                }
                else if (packageInfo.installLocation == 1 || (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    // Worked case: a non-system app with installLocation 0 and
                    // FLAG_EXTERNAL_STORAGE set gets 2 here; without that flag it falls through to
                    // 1.
                    cv.put("install_location", 2);
                }
                else {
                    cv.put("install_location", 1);
                }

                // The row is written with app_size -1, and the size task later updates that column
                // by package name.
                AppSizeLoader.getInstance(context).loadAppSize(packageName);
                context.getContentResolver().insert(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), cv);
            }
            else {
                if (packageInfo.versionCode != cursor.getInt(cursor.getColumnIndex("ver_code"))) {
                    cv = new ContentValues();
                    // A null version name keeps the stored one instead of blanking it.
                    if (packageInfo.versionName != null) {
                        cv.put("ver_name", packageInfo.versionName);
                    }
                    cv.put("ver_code", packageInfo.versionCode);
                    cv.put("last_update_time", packageInfo.lastUpdateTime);

                    AppSizeLoader.getInstance(context).loadAppSize(appInfo.packageName);
                    // Updates through the row's own _id URI rather than a package selection.
                    context.getContentResolver().update(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP") + "/" + cursor.getInt(cursor.getColumnIndex("_id"))), cv, null, null);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        finally {
            // Also reached when the package vanished before getPackageInfo, in which case nothing
            // was written.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the same full row that insertOrUpdateApp inserts, but queues it for one bulkInsert. A
     * package that has vanished is left out of the list.
     */
    private void addAppValues(ApplicationInfo appInfo, ArrayList<ContentValues> appInsertList) {
        String packageName = appInfo.packageName;
        // Same 0/1/2 mapping as insertOrUpdateApp, with the conditions nested the other way.
        int appType = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ? 1 : 2 : 0;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            ContentValues cv = new ContentValues();
            cv.put("package", packageName);
            cv.put("install_time", packageInfo.firstInstallTime);
            cv.put("last_update_time", packageInfo.lastUpdateTime);
            cv.put("app_name", appInfo.loadLabel(packageManager).toString());
            cv.put("app_type", appType);
            cv.put("ver_name", packageInfo.versionName);
            cv.put("ver_code", packageInfo.versionCode);
            cv.put("app_size", -1);

            //install location from the system flag, the manifest setting and the external storage flag
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || packageInfo.installLocation == 1 || packageInfo.installLocation == -1) {
                cv.put("install_location", 0);
            }
            else if (packageInfo.installLocation == 1 || (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                cv.put("install_location", 2);
            }
            else {
                cv.put("install_location", 1);
            }

            appInsertList.add(cv);
        }
        catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * A usage row holds only the package and its retain flag.
     */
    private void buildUsageValues(ApplicationInfo appInfo, ArrayList<ContentValues> appUsageInsertList) {
        ContentValues cv = new ContentValues();
        cv.put("package", appInfo.packageName);
        cv.put("retain", retainedPackages.contains(appInfo.packageName));
        appUsageInsertList.add(cv);
    }

    /**
     * The broadcast goes out only after syncAllApps has finished its writes.
     */
    private void runSync() {
        Intent intent = new Intent("com.gn.apk.appupdate");

        this.syncAllApps();
        this.broadcast(intent);
    }

    private void syncAllApps() {
        String appContentUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP");
        String appUsageContentUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE");
        String[] projection;
        // Flags 0 list all installed applications, system ones included; isExcluded then drops the
        // platform package, provider packages and this app.
        List<ApplicationInfo> installedApps = this.packageManager.getInstalledApplications(0);
        ContentValues[] appValueArrays;
        ContentValues[] appUsageValueArrays;
        ArrayList<ContentValues> appInsertList = new ArrayList<>();
        // Null when the usage URI is not registered; each use below is guarded by the same URI
        // check.
        ArrayList<ContentValues> appUsageInsertList = appUsageContentUri != null ? new ArrayList<ContentValues>() : null;
        ContentValues cv;
        Cursor cursor = null;

        projection = new String[] {
            "_id", "package", "ver_code"
        };

        cursor = this.context.getContentResolver().query(Uri.parse(appContentUri), projection, null, null, null);

        // A null or empty app table sends every installed app to the insert lists in the else
        // branch.
        if (cursor != null && cursor.getCount() != 0) {
            // Maps each stored package to its stored version code. Entries are removed as
            // installed packages are matched, so whatever remains afterwards belongs to
            // uninstalled packages.
            HashMap<String, Integer> map = new HashMap<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                map.put(cursor.getString(cursor.getColumnIndex("package")), cursor.getInt(cursor.getColumnIndex("ver_code")));

                cursor.moveToNext();
            }

            for (ApplicationInfo appInfo : installedApps) {
                if (this.isExcluded(appInfo.packageName)) {
                    continue;
                }

                Integer versionCode = map.get(appInfo.packageName);

                if (versionCode != null) {
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);

                        // Compares after unboxing the Integer, so equal codes leave the row
                        // untouched.
                        if (packageInfo.versionCode != versionCode) {
                            cv = new ContentValues();

                            if (packageInfo.versionName != null) {
                                cv.put("ver_name", packageInfo.versionName);
                            }
                            cv.put("ver_code", packageInfo.versionCode);
                            cv.put("last_update_time", packageInfo.lastUpdateTime);

                            AppSizeLoader.getInstance(this.context).loadAppSize(appInfo.packageName);
                            // Updates by package selection; app_size is not reset here, but a
                            // fresh size is requested.
                            context.getContentResolver().update(Uri.parse(appContentUri), cv, "package=?", new String[] {appInfo.packageName});
                        }
                    }
                    catch (PackageManager.NameNotFoundException e) {
                    }
                    catch (RuntimeException e) {
                    }
                    finally {
                        // Removal runs even when the lookup or update fails, so a package that is
                        // still installed is never deleted below, even if its row could not be
                        // refreshed.
                        map.remove(appInfo.packageName);
                    }
                }
                else {
                    // The package is not stored yet, so it is queued for the bulk insert together
                    // with a usage row.
                    this.addAppValues(appInfo, appInsertList);

                    if (appUsageContentUri != null) {
                        this.buildUsageValues(appInfo, appUsageInsertList);
                    }
                }
            }

            cursor.close();

            // Example: stored {a:3, b:1} and installed {a:4, c} update a to 4 and queue c for
            // insert; b is left here and deleted from both tables.
            if (map.size() != 0) {
                for (String packageName : map.keySet()) {
                    context.getContentResolver().delete(Uri.parse(appContentUri), "package=?", new String[] {packageName});

                    if (appUsageContentUri != null) {
                        context.getContentResolver().delete(Uri.parse(appUsageContentUri), "package=?", new String[] {packageName});
                    }
                }
            }
        }
        else {
            if (cursor != null) {
                cursor.close();
            }

            if (appUsageContentUri != null) {
                // Emptied so that the loop below can add one usage row per installed app without
                // meeting old rows.
                context.getContentResolver().delete(Uri.parse(appUsageContentUri), null, null);
            }

            for (ApplicationInfo appInfo : installedApps) {
                if (this.isExcluded(appInfo.packageName)) {
                    continue;
                }

                this.addAppValues(appInfo, appInsertList);

                if (appUsageContentUri != null) {
                    this.buildUsageValues(appInfo, appUsageInsertList);
                }
            }
        }

        // Each table gets a single bulkInsert, so new rows arrive together rather than as one
        // change per package.
        if (appInsertList.size() > 0) {
            appValueArrays = new ContentValues[appInsertList.size()];
            appValueArrays = appInsertList.toArray(appValueArrays);
            context.getContentResolver().bulkInsert(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), appValueArrays);
        }

        if (appUsageContentUri != null && appUsageInsertList.size() > 0) {
            appUsageValueArrays = new ContentValues[appUsageInsertList.size()];
            appUsageValueArrays = appUsageInsertList.toArray(appUsageValueArrays);
            context.getContentResolver().bulkInsert(Uri.parse(appUsageContentUri), appUsageValueArrays);
        }
    }

    private boolean isExcluded(String packageName) {
        // Skips this app, the core platform package and every package whose name starts with
        // com.android.providers.
        return packageName.equals(this.context.getPackageName()) || packageName.equals("android") || packageName.startsWith("com.android.providers");
    }

    public void startSync() {
        this.runSync();
    }

    /**
     * An unknown package skips both writes, because getApplicationInfo throws before
     * insertOrUpdateApp runs.
     */
    public void recordAppUsage(String packageName) {
        Cursor cursor = null;

        try {
            insertOrUpdateApp(packageManager.getApplicationInfo(packageName, 0));
            String appUsageContentUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE");

            if (appUsageContentUri != null) {
                String[] projection = {"_id", "package"};
                ContentValues cv;
                cursor = this.context.getContentResolver().query(Uri.parse(appUsageContentUri), projection, "package=?", new String[] {packageName}, null);

                // An existing usage row is left as it is; only a missing one is created.
                if (cursor == null || cursor.getCount() == 0) {
                    cv = new ContentValues();
                    cv.put("package", packageName);
                    cv.put("retain", retainedPackages.contains(packageName));

                    this.context.getContentResolver().insert(Uri.parse(appUsageContentUri), cv);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Answers false when no receiver matches or when the query fails in any way.
     */
    public boolean hasBootReceiver(String packageName) {
        Intent bootIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);

        try {
            List<ResolveInfo> resolveInfo = this.packageManager.queryBroadcastReceivers(bootIntent, 0);

            for (ResolveInfo info : resolveInfo) {
                if (info.activityInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        catch (Exception e) {

        }

        return false;
    }

    /**
     * Same check as hasBootReceiver, applied to receivers of this action string.
     */
    public boolean hasC2dmReceiver(String packageName) {
        Intent c2dmIntent = new Intent("com.google.android.c2dm.intent.RECEIVE");

        try {
            List<ResolveInfo> resolveInfo = this.packageManager.queryBroadcastReceivers(c2dmIntent, 0);

            for (ResolveInfo info : resolveInfo) {
                if (info.activityInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        catch (Exception e) {

        }

        return false;
    }


}
