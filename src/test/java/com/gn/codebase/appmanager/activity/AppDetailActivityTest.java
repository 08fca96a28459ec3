/*
 * Drives the app detail screen under Robolectric against one package set up in the shadow package
 * manager. setUp resets shared state, then installs the package with a permission, two activities,
 * a service and a boot-completed resolve entry, and calls sync before any activity starts. The
 * first test waits for the detail list to load and reads its values by position. It then follows
 * the uninstall button, the settings menu and the uninstall result. The second test opens the
 * screen for a package that is not installed.
 */
package com.gn.codebase.appmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.droidoptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.gn.codebase.appmanager.AppManagerTests.app;
import static com.gn.codebase.appmanager.AppManagerTests.idle;
import static com.gn.codebase.appmanager.AppManagerTests.install;
import static com.gn.codebase.appmanager.AppManagerTests.list;
import static com.gn.codebase.appmanager.AppManagerTests.reset;
import static com.gn.codebase.appmanager.AppManagerTests.sync;
import static com.gn.codebase.appmanager.AppManagerTests.text;
import static com.gn.codebase.appmanager.AppManagerTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Before
    public void setUp() {
        reset();
        // The install arguments are package, label, flags, versionCode 7 (shown later as "7"),
        // install location and size. The returned PackageInfo gets its components and is installed
        // again below so the package manager sees them.
        PackageInfo info = install("com.example.notes", "Notes", 0, 7, 0, 2048);
        info.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        info.activities = new ActivityInfo[] {component(new ActivityInfo(), "com.example.notes.Main"),
                component(new ActivityInfo(), "com.example.notes.Settings")};
        info.services = new ServiceInfo[] {component(new ServiceInfo(), "com.example.notes.Sync")};
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo boot = new ResolveInfo();
        boot.activityInfo = component(new ActivityInfo(), "com.example.notes.Boot");
        // Registers the Boot activity as a match for ACTION_BOOT_COMPLETED intents, so queries for
        // that action find a component of this package.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);
        // sync comes last so it sees the package with all its components and the boot entry.
        sync();
    }

    /**
     * Sets the owning package and class name and returns the same object typed as T. That lets it
     * sit directly in the ActivityInfo and ServiceInfo array initializers.
     */
    private static <T extends android.content.pm.ComponentInfo> T component(T info, String name) {
        info.packageName = "com.example.notes";
        info.name = name;
        return info;
    }

    @Test
    public void showsThePackagesDataAndUninstallsIt() throws InterruptedException {
        Intent intent = new Intent(app(), AppDetailActivity.class).putExtra("EXTRA_KEY_PACKAGE_ID", "com.example.notes");
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // The details load on a worker thread and reach the list through the main looper.
        RecyclerView list = null;
        // Polls at most 500 times with 20 ms sleeps, about 10 seconds, until the RecyclerView
        // exists and has an adapter. The list is looked up again on each pass because it may not
        // be in the view tree yet.
        for (int i = 0; i < 500 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(20);
            list = list(activity.getWindow().getDecorView());
        }
        assertEquals("Notes", text(activity.getWindow().getDecorView(), AppIds.app_title));
        // The secondary spec texts come in list order, so each index below is one fixed row of the
        // details. Index 12 joins the two activity names with a comma and newline.
        List<String> values = texts(list, AppIds.list_item_secondary_spec);
        assertEquals("com.example.notes", values.get(1));
        assertEquals("7", values.get(2));
        assertEquals("User apps", values.get(5));
        assertEquals("Yes", values.get(6));
        assertEquals("com.example.notes.Main,\ncom.example.notes.Settings", values.get(12));
        assertEquals("com.example.notes.Sync", values.get(13));
        assertEquals("N/A", values.get(14));

        activity.findViewById(AppIds.uninstall_fab).performClick();
        // The uninstall is started for a result, so it is read from the for-result queue and kept
        // to feed back later.
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_app_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.notes", settings.getDataString());

        // Once the package is gone, the result of the uninstall screen closes the details.
        shadowOf(app().getPackageManager()).removePackage("com.example.notes");
        // receiveResult gets the same intent that was started for result, which Robolectric uses
        // to match the request code.
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPackageThatIsNotInstalledClosesTheScreen() {
        Intent intent = new Intent(app(), AppDetailActivity.class).putExtra("EXTRA_KEY_PACKAGE_ID", "com.example.gone");
        // Only create is run rather than the full setup. idle then lets queued main-looper work
        // run before the finishing state and the toast are checked.
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).create().get();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
    }
}
