/*
 * Robolectric tests of the service that reports a newly installed app which resolves for the boot
 * broadcast. Setup installs two apps and registers a boot receiver for only one of them. Each test
 * starts the service with a package name, idles, and then checks notification 1003 and whether the
 * service stopped itself.
 */
package com.gn.droidoptimizer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.gn.codebase.appmanager.activity.AppDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gn.codebase.appmanager.AppManagerTests.app;
import static com.gn.codebase.appmanager.AppManagerTests.idle;
import static com.gn.codebase.appmanager.AppManagerTests.install;
import static com.gn.codebase.appmanager.AppManagerTests.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppAutoStartServiceTest {

    private NotificationManager notifications;

    @Before
    public void setUp() {
        reset();
        install("com.example.booter", "Booter", 0, 1, 0, 100);
        install("com.example.quiet", "Quiet", 0, 1, 0, 100);
        // The entry names a receiver in the booter package and is registered for a plain
        // boot-completed intent, so only that package resolves for it.
        ResolveInfo boot = new ResolveInfo();
        boot.activityInfo = new ActivityInfo();
        boot.activityInfo.packageName = "com.example.booter";
        boot.activityInfo.name = "com.example.booter.BootReceiver";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private InstalledAppAutoStartService start(String packageName) {
        Intent intent = new Intent(app(), InstalledAppAutoStartService.class).putExtra("PACKAGE_NAME", packageName);
        // Passes the intent through create and startCommand with flags 0 and start id 1; the idle
        // call afterwards runs posted work before any assertion.
        InstalledAppAutoStartService service = Robolectric.buildService(InstalledAppAutoStartService.class, intent)
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }

    @Test
    public void anAppWithABootReceiverIsReported() {
        InstalledAppAutoStartService service = start("com.example.booter");
        Notification notification = shadowOf(notifications).getNotification(1003);
        assertEquals("Booter starts at boot", shadowOf(notification).getContentTitle());
        // Tapping the notification is expected to open the app detail screen for the reported
        // package.
        Intent details = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.booter", details.getStringExtra("EXTRA_KEY_PACKAGE_ID"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anAppWithoutOneIsNot() {
        InstalledAppAutoStartService service = start("com.example.quiet");
        // The quiet app has no boot entry, so no notification 1003 is posted, yet the service
        // still stops itself.
        assertNull(shadowOf(notifications).getNotification(1003));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
