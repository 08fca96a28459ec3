/*
 * Checks that package-added and package-removed events passed to PackageMoveReceiver keep the app
 * and app-usage provider tables in step and send a local install or remove broadcast naming the
 * package. setUp resets shared state and registers a local receiver that records every such
 * broadcast as "action package". receive calls the receiver directly with a "package:" data URI
 * and blocks until at least one broadcast is recorded, and rows counts the provider rows for a
 * package. The test clears the recorded list between events, because receive only waits for the
 * list to become non-empty.
 */
package com.gn.codebase.appmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.core.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.gn.codebase.appmanager.AppManagerTests.app;
import static com.gn.codebase.appmanager.AppManagerTests.await;
import static com.gn.codebase.appmanager.AppManagerTests.install;
import static com.gn.codebase.appmanager.AppManagerTests.reset;
import static com.gn.codebase.appmanager.AppManagerTests.sync;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Package events as the app's receiver gets them (AppChangeReceiver extends this class and adds
 * the services it starts).
 */
@RunWith(RobolectricTestRunner.class)
public class PackageMoveReceiverTest {

    /**
     * Filled by the local receiver in arrival order; the test compares its toString, so a second
     * or duplicate broadcast shows up as an extra entry.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        reset();
        IntentFilter filter = new IntentFilter("com.gn.apkmanager.install");
        filter.addAction("com.gn.apkmanager.remove");
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + " " + intent.getStringExtra("com.gn.apkmanager.package"));
            }
        }, filter);
    }

    private int rows(String key, String packageName) {
        // The URI string comes from the ServiceLocator's database URI map under the given key, and
        // the selection matches the package column exactly, so the result is the number of rows
        // for that one package.
        Cursor cursor = app().getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get(key)),
                null, "package=?", new String[] {packageName}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void receive(String action, String packageName) {
        new PackageMoveReceiver().onReceive(app(), new Intent(action, Uri.parse("package:" + packageName)));
        // The wait ends as soon as any broadcast is present, so a caller that left old entries in
        // the list would return before this event's broadcast arrived.
        await(() -> !broadcasts.isEmpty());
    }

    @Test
    public void packageEventsKeepTheTablesInStepAndTellTheScreens() {
        sync();
        install("com.example.fresh", "Fresh", 0, 1, 0, 100);
        receive(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");
        assertEquals("[com.gn.apkmanager.install com.example.fresh]", broadcasts.toString());
        assertEquals(1, rows("CONTENT_URI_KEY_APP", "com.example.fresh"));
        assertEquals(1, rows("CONTENT_URI_KEY_APP_USAGE", "com.example.fresh"));

        // Without this clear, the second receive would return at once, and the assertion would see
        // both broadcasts.
        broadcasts.clear();
        // The package is taken out of the shadow package manager before the REMOVED event, so the
        // receiver sees it as gone when it handles the event.
        shadowOf(app().getPackageManager()).removePackage("com.example.fresh");
        receive(Intent.ACTION_PACKAGE_REMOVED, "com.example.fresh");
        assertEquals("[com.gn.apkmanager.remove com.example.fresh]", broadcasts.toString());
        assertEquals(0, rows("CONTENT_URI_KEY_APP", "com.example.fresh"));
        assertEquals(0, rows("CONTENT_URI_KEY_APP_USAGE", "com.example.fresh"));
    }
}
