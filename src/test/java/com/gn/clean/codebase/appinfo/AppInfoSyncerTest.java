/*
 * Checks how AppInfoSyncer mirrors the packages in Robolectric's package manager into the app_info
 * and app_usage tables behind the provider's content URIs. Each test installs packages with
 * install, then runs a sync in one of three ways: at application start, through startSync, or per
 * package through recordAppUsage. It then reads the tables back with rows, which maps each row's
 * package to the chosen column values. PackageChangeReceiverTest imports the URIs and both static
 * helpers, so changing their signatures or output format affects that file as well.
 */
package com.gn.clean.codebase.appinfo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInfoSyncerTest {
    /**
     * Table URIs built from the provider authority plus a table name, the same form
     * AppDataProviderTest builds from its BASE.
     */
    public static final Uri APPS = Uri.parse("content://com.gn.appmanager.provider/app_info");
    public static final Uri USAGE = Uri.parse("content://com.gn.appmanager.provider/app_usage");

    private Application context;

    @Before
    public void setUp() {
        // A fresh Robolectric application per test; appStartUpRunsTheFirstSync calls its onCreate
        // again to trigger the start-up sync.
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The version name is "v" plus the code, so version 3 reads back as "3,v3" in
     * ver_code,ver_name, and the label is "Label " plus the package; flags set the system state
     * that the syncer turns into app_type.
     */
    public static void install(Context context, String packageName, int flags, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = "v" + versionCode;
        info.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = "Label " + packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** package -> the row's values of the given columns, joined by commas. */
    public static Map<String, String> rows(Context context, Uri uri, String... columns) {
        Map<String, String> rows = new HashMap<>();
        // A null projection returns every column, so any column the caller names can be looked up
        // by name.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            StringBuilder values = new StringBuilder();
            for (String column : columns) {
                // Commas go only between values: columns ver_code,ver_name of a row holding 2 and
                // v2 give "2,v2"; with no columns the value is an empty string and only the keys
                // matter.
                values.append(values.length() > 0 ? "," : "").append(cursor.getString(cursor.getColumnIndex(column)));
            }
            // Every test that reads a table through rows therefore also checks that no package has
            // two rows.
            assertFalse("one row per package", rows.containsKey(cursor.getString(cursor.getColumnIndex("package"))));
            // A HashMap, so keySet order is unspecified; tests compare keySet strings only when a
            // single key is expected.
            rows.put(cursor.getString(cursor.getColumnIndex("package")), values.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void appStartUpRunsTheFirstSync() {
        install(context, "com.example.user", 0, 1);

        // No looper idle follows, so both tables must be filled by the time onCreate returns.
        context.onCreate();

        assertEquals("[com.example.user]", rows(context, APPS).keySet().toString());
        assertEquals("[com.example.user]", rows(context, USAGE).keySet().toString());
    }

    @Test
    public void firstSyncMirrorsInstalledAppsAndSkipsTheExcludedOnes() {
        install(context, "com.example.user", 0, 3);
        // Of the five packages, the media provider and "android" must be skipped, leaving three
        // rows; this one is a system app that has been updated.
        install(context, "com.example.updated", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 1);
        install(context, "com.android.contacts", ApplicationInfo.FLAG_SYSTEM, 1);
        install(context, "com.android.providers.media", ApplicationInfo.FLAG_SYSTEM, 1);
        install(context, "android", ApplicationInfo.FLAG_SYSTEM, 1);
        // A usage row left from before is cleared when the app table is empty.
        ContentValues stale = new ContentValues();
        stale.put("package", "com.example.stale");
        // Written straight into app_usage while app_info is empty; the usage count of three below
        // holds only if the sync removes this row.
        context.getContentResolver().insert(USAGE, stale);

        // A one-element array lets the anonymous receiver set a flag that the test can read
        // afterwards.
        final boolean[] announced = new boolean[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                announced[0] = true;
            }
        }, new IntentFilter("com.gn.apk.appupdate"));

        new AppInfoSyncer(context).startSync();
        // Local broadcasts are delivered through the main looper, so the announcement is only seen
        // after idling it.
        shadowOf(getMainLooper()).idle();

        Map<String, String> apps = rows(context, APPS, "app_type", "ver_code", "ver_name", "app_name", "app_size", "install_location");
        assertEquals(3, apps.size());
        // Reading the expected row: app_type 0 for a plain user app, ver_code 3, ver_name v3, the
        // label, app_size -1 and install_location 1; the updated system app gets type 1 and the
        // plain system app type 2.
        assertEquals("0,3,v3,Label com.example.user,-1,1", apps.get("com.example.user"));
        assertEquals("1,1,v1,Label com.example.updated,-1,0", apps.get("com.example.updated"));
        assertEquals("2,1,v1,Label com.android.contacts,-1,0", apps.get("com.android.contacts"));

        Map<String, String> usage = rows(context, USAGE, "retain");
        assertEquals(3, usage.size());
        // retain is 0 for the user app and 1 for the system contacts app; the updated system app's
        // value is not checked.
        assertEquals("0", usage.get("com.example.user"));
        assertEquals("1", usage.get("com.android.contacts"));
        assertTrue(announced[0]);
    }

    @Test
    public void laterSyncAddsNewAppsUpdatesChangedOnesAndDropsRemovedOnes() {
        install(context, "com.example.kept", 0, 1);
        install(context, "com.example.changed", 0, 1);
        install(context, "com.example.gone", 0, 1);
        AppInfoSyncer syncer = new AppInfoSyncer(context);
        // No idle here: the kept app's usage row must already exist for the update below to change
        // it.
        syncer.startSync();
        // Measured usage of a kept app survives later syncs.
        ContentValues measured = new ContentValues();
        // The second sync must leave this measured value on the kept app, while the new app's
        // usage row starts with memory 0.
        measured.put("memory", 2048L);
        context.getContentResolver().update(USAGE, measured, "package=?", new String[] {"com.example.kept"});

        // One app removed, one reinstalled at version 2 and one added, covering the three cases of
        // a later sync.
        shadowOf(context.getPackageManager()).removePackage("com.example.gone");
        install(context, "com.example.changed", 0, 2);
        install(context, "com.example.new", 0, 1);
        syncer.startSync();

        Map<String, String> apps = rows(context, APPS, "ver_code", "ver_name");
        assertEquals(3, apps.size());
        assertFalse(apps.containsKey("com.example.gone"));
        assertEquals("1,v1", apps.get("com.example.kept"));
        assertEquals("2,v2", apps.get("com.example.changed"));
        assertEquals("1,v1", apps.get("com.example.new"));

        Map<String, String> usage = rows(context, USAGE, "memory");
        assertEquals(3, usage.size());
        assertFalse(usage.containsKey("com.example.gone"));
        assertEquals("2048", usage.get("com.example.kept"));
        assertEquals("0", usage.get("com.example.new"));
    }

    @Test
    public void recordAppUsageAddsMissingRowsOnlyOnce() {
        install(context, "com.example.one", 0, 1);
        AppInfoSyncer syncer = new AppInfoSyncer(context);

        // Recording the same installed package twice adds one row per table, and a package the
        // package manager does not know adds none.
        syncer.recordAppUsage("com.example.one");
        syncer.recordAppUsage("com.example.one");
        syncer.recordAppUsage("com.example.not_installed");

        assertEquals("1", rows(context, APPS, "ver_code").get("com.example.one"));
        assertEquals(1, rows(context, APPS).size());
        assertEquals(1, rows(context, USAGE).size());
    }
}
