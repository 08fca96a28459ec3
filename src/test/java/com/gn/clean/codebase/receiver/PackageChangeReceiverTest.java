/*
 * Drives PackageChangeReceiver.onReceive directly with package intents. It checks the rows left in
 * app_info and app_usage and the events reported through onPackageEvent. Removal is finished by
 * the time onReceive returns. Replacement and addition finish later, so their tests wait on the
 * latch or poll the tables. Rows are seeded with store, and packages are installed with
 * AppInfoSyncerTest's helpers.
 */
package com.gn.clean.codebase.receiver;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.gn.clean.codebase.appinfo.AppInfoSyncerTest.APPS;
import static com.gn.clean.codebase.appinfo.AppInfoSyncerTest.USAGE;
import static com.gn.clean.codebase.appinfo.AppInfoSyncerTest.install;
import static com.gn.clean.codebase.appinfo.AppInfoSyncerTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {
    private Application context;
    /**
     * A copy-on-write list because onPackageEvent may run on another thread while the test reads
     * events.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Released by the first report; the asynchronous tests wait on it.
     */
    private final CountDownLatch reported = new CountDownLatch(1);

    private final PackageChangeReceiver receiver = new PackageChangeReceiver() {
        @Override
        protected void onPackageEvent(Context context, String action) {
            // packageName is read from PackageChangeReceiver, giving entries such as
            // "android.intent.action.PACKAGE_REMOVED com.example.gone".
            events.add(action + " " + packageName);
            reported.countDown();
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Seeds one row in each table without installing anything, so the tables can differ from the
     * package manager.
     */
    private void store(String packageName, int versionCode) {
        ContentValues app = new ContentValues();
        app.put("package", packageName);
        app.put("ver_code", versionCode);
        context.getContentResolver().insert(APPS, app);
        ContentValues usage = new ContentValues();
        usage.put("package", packageName);
        context.getContentResolver().insert(USAGE, usage);
    }

    private static Intent event(String action, String packageName) {
        // Package broadcasts carry the package as "package:" URI data.
        return new Intent(action, Uri.parse("package:" + packageName));
    }

    @Test
    public void removalDropsTheRowsAndReportsAtOnce() {
        store("com.example.gone", 1);
        store("com.example.other", 1);

        // No waiting follows, so the removal's row deletes and its report must finish before
        // onReceive returns.
        receiver.onReceive(context, event(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone"));

        assertEquals("[android.intent.action.PACKAGE_REMOVED com.example.gone]", events.toString());
        assertEquals("[com.example.other]", rows(context, APPS).keySet().toString());
        assertEquals("[com.example.other]", rows(context, USAGE).keySet().toString());
    }

    @Test
    public void replacementRewritesTheRowsFromThePackageManager() throws InterruptedException {
        store("com.example.app", 1);
        // The stored row says version 1 and the package manager says 5; the replacement must
        // rewrite it to 5 with app_type 0.
        install(context, "com.example.app", 0, 5);

        receiver.onReceive(context, event(Intent.ACTION_PACKAGE_REPLACED, "com.example.app"));

        // Waits up to ten seconds for the report from the receiver's background work.
        assertTrue(reported.await(10, TimeUnit.SECONDS));
        assertEquals("[android.intent.action.PACKAGE_REPLACED com.example.app]", events.toString());
        assertEquals("5,0", rows(context, APPS, "ver_code", "app_type").get("com.example.app"));
        assertEquals(1, rows(context, USAGE).size());
    }

    @Test
    public void addedSystemAppIsRecordedButNotReported() throws InterruptedException {
        install(context, "com.example.preinstalled", ApplicationInfo.FLAG_SYSTEM, 1);

        receiver.onReceive(context, event(Intent.ACTION_PACKAGE_ADDED, "com.example.preinstalled"));

        Map<String, String> usage = rows(context, USAGE);
        // With no report to wait on, polls the usage table up to 100 times at 50 ms intervals.
        for (int i = 0; i < 100 && usage.isEmpty(); i++) {
            Thread.sleep(50);
            usage = rows(context, USAGE);
        }
        assertEquals("[com.example.preinstalled]", usage.keySet().toString());
        // A system flag gives app_type 2, as in the syncer test.
        assertEquals("2", rows(context, APPS, "app_type").get("com.example.preinstalled"));
        // The filter runs right after the usage row is written.
        assertTrue(!reported.await(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void ownPackageIsIgnored() {
        // Rows for the app's own package must survive its removal event, with nothing reported.
        store(context.getPackageName(), 1);

        receiver.onReceive(context, event(Intent.ACTION_PACKAGE_REMOVED, context.getPackageName()));

        assertTrue(events.isEmpty());
        assertEquals(1, rows(context, APPS).size());
    }
}
