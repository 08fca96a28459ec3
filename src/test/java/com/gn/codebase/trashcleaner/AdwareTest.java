/*
 * Robolectric tests of the adware feature. setUp installs two fake apps into the shadow package
 * manager and writes one database row that ties an activity class name to a network name. Each
 * test then drives a different consumer of that row. The list screen should show only the matching
 * app, open details and uninstall intents from it, and drop it once the package is removed and the
 * screen resumes. The detail screen, the install broadcast into InstalledAppAdsService, and a
 * service given two start commands at once are checked through intents and the notification with
 * id 1002.
 */
package com.gn.codebase.trashcleaner;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.gn.codebase.trashcleaner.activity.AdWareDetailActivity;
import com.gn.codebase.trashcleaner.database.CleanerDatabase;
import com.gn.codebase.trashcleaner.service.InstalledAppAdsService;
import com.gn.codebase.util.CryptoUtils;
import com.gn.droidoptimizer.activity.AdWareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.gn.codebase.trashcleaner.TrashTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdwareTest {

    /**
     * Activity class name given only to the ad app. The same name is hashed into the row setUp
     * writes, and the tests expect that match to tie the app to AdNet.
     */
    private static final String AD_ACTIVITY = "com.adnet.sdk.AdActivity";

    @Before
    public void setUp() throws Exception {
        // The clean app has only activities under its own package name, so it is expected never to
        // be listed or warned about.
        install("com.example.adapp", "Ad App", AD_ACTIVITY);
        install("com.example.clean", "Clean App", "com.example.clean.Main");
        ContentValues row = new ContentValues();
        // Column n holds the network name passed through CryptoUtils.encrypt, yet the intents
        // below must carry plain "AdNet", so the reading side has to turn it back into text.
        row.put("n", CryptoUtils.encrypt("AdNet"));
        // Column a holds CryptoUtils.sha1 of the activity name with a fixed suffix appended, and
        // every assertion about the ad app depends on a scan matching exactly this value.
        row.put("a", CryptoUtils.sha1(AD_ACTIVITY + "gun"));
        // The row is written before any screen or service is built, so their first scan already
        // sees it.
        new CleanerDatabase(app()).getWritableDatabase().insert("a", null, row);
    }

    /**
     * Registers an app with two activities: an ordinary Main entry and the given class. A scan
     * must look past the first entry to find the listed one.
     */
    private static void install(String packageName, String label, String activity) {
        PackageInfo info = installApp(packageName, label);
        ActivityInfo main = new ActivityInfo();
        main.packageName = packageName;
        main.name = packageName + ".Main";
        ActivityInfo other = new ActivityInfo();
        other.packageName = packageName;
        other.name = activity;
        info.activities = new ActivityInfo[]{main, other};
        info.firstInstallTime = 1500000000000L;
        // The package and its activities become visible to the code under test only once they are
        // installed into the shadow package manager.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void scanListsTheAppWithItsAdNetworksAndDropsItOnceUninstalled() throws Exception {
        ActivityController<AdWareActivity> controller = Robolectric.buildActivity(AdWareActivity.class).setup();
        AdWareActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(android.R.id.list);
        // The adapter is set only when the scan completes, so the test polls instead of asserting
        // at once.
        waitUntil(() -> list.getAdapter() != null);
        // Only one item appears, because none of the clean app's activities match a stored hash.
        assertEquals(1, list.getAdapter().getItemCount());
        // The row text is the network count followed by the localized R.string.ad, here "1" for
        // the single AdNet match.
        assertTrue(texts(row(list, "Ad App")).contains("1" + activity.getString(R.string.ad)));

        // Tapping the row itself opens the detail screen with the package and the matched network
        // names as extras.
        row(list, "Ad App").performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdWareDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.adapp", details.getStringExtra("EXTRA_KEY_PACKAGE_ID"));
        assertEquals(Arrays.asList("AdNet"), details.getStringArrayListExtra("EXTRA_KEY_ADWARE"));

        // The button inside the row does not uninstall directly; it starts an ACTION_DELETE intent
        // with a package: URI for the system to handle.
        row(list, "Ad App").findViewById(R.id.list_item_app_btn).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.adapp", uninstall.getDataString());
        // The shadow package manager does not act on that intent, so the removal is done by hand.
        shadowOf(app().getPackageManager()).removePackage("com.example.adapp");
        // The list must refresh on resume; with the package gone, it ends empty.
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void detailsShowTheAppAndItsNetworks() throws Exception {
        // Starts the screen directly with the two extras the list sends, using two networks to
        // check how several are shown together.
        Intent intent = new Intent(app(), AdWareDetailActivity.class)
                .putExtra("EXTRA_KEY_PACKAGE_ID", "com.example.adapp")
                .putExtra("EXTRA_KEY_ADWARE", new ArrayList<>(Arrays.asList("AdNet", "OtherNet")));
        AdWareDetailActivity activity = Robolectric.buildActivity(AdWareDetailActivity.class, intent).setup().get();
        List<String> shown = shown((RecyclerView) activity.findViewById(android.R.id.list));
        assertTrue(texts(activity.findViewById(R.id.app_title)).contains("Ad App"));
        // Expected values are the package name, version "1.0", the phone storage label, and both
        // networks joined by a newline into one text.
        for (String value : new String[]{"com.example.adapp", "1.0", activity.getString(R.string.app_detail_phone_storage), "AdNet\nOtherNet"}) {
            assertTrue(value + " in " + shown, shown.contains(value));
        }
    }

    @Test
    public void newInstallWarningOnlyForAnAppWithAdNetworks() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The clean app goes first, so the absence of notification 1002 after its scan can be
        // checked before the ad app posts under that id.
        for (String packageName : new String[]{"com.example.clean", "com.example.adapp"}) {
            // The system hands the new install to the receiver the manifest declares for it.
            Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
            // Exactly one manifest receiver must match ACTION_PACKAGE_ADDED with a package URI.
            List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(added);
            assertEquals(1, receivers.size());
            receivers.get(0).onReceive(app(), added);
            Intent scan = shadowOf(app()).getNextStartedService();
            // Other services may be started along the way; skip ahead to the
            // InstalledAppAdsService intent.
            while (!scan.getComponent().getClassName().equals(InstalledAppAdsService.class.getName())) {
                scan = shadowOf(app()).getNextStartedService();
            }
            assertEquals(packageName, scan.getStringExtra("PACKAGE_NAME"));
            // A started service intent is only recorded, not run, so the service is built and
            // given start id 1 by hand.
            final InstalledAppAdsService service = Robolectric.buildService(InstalledAppAdsService.class, scan)
                    .create().startCommand(0, 1).get();
            // The service stops itself when its scan ends, which is the point where any warning
            // has been posted.
            waitUntil(() -> shadowOf(service).isStoppedBySelf());
            if (packageName.equals("com.example.clean")) assertNull(shadowOf(notifications).getNotification(1002));
        }
        Notification warning = shadowOf(notifications).getNotification(1002);
        // The notification's PendingIntent saves the intent it will launch; it must open the
        // detail screen with the same extras the list screen uses.
        Intent opens = shadowOf(warning.contentIntent).getSavedIntents()[0];
        assertEquals(AdWareDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("com.example.adapp", opens.getStringExtra("EXTRA_KEY_PACKAGE_ID"));
        assertEquals(Arrays.asList("AdNet"), opens.getStringArrayListExtra("EXTRA_KEY_ADWARE"));
    }

    @Test
    public void aSecondScanStartedMeanwhileLeavesTheWarningOnTheAdApp() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        InstalledAppAdsService service = Robolectric.buildService(InstalledAppAdsService.class,
                new Intent().putExtra("PACKAGE_NAME", "com.example.adapp")).create().startCommand(0, 1).get();
        // A second command with start id 2, for the clean app, arrives before the first scan can
        // finish.
        service.onStartCommand(new Intent().putExtra("PACKAGE_NAME", "com.example.clean"), 0, 2);
        waitUntil(() -> shadowOf(notifications).getNotification(1002) != null);
        Intent opens = shadowOf(shadowOf(notifications).getNotification(1002).contentIntent).getSavedIntents()[0];
        // The clean scan must neither clear nor replace the warning, which must still open the ad
        // app's details.
        assertEquals("com.example.adapp", opens.getStringExtra("EXTRA_KEY_PACKAGE_ID"));
    }
}
