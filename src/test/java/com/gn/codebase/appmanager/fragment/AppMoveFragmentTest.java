/*
 * Checks the move-to-storage list that ContainerActivity shows when its fragment extra is 2, and
 * the notification PackageMoveReceiver posts after an install. setUp mounts an SD card and
 * installs three apps with different install locations and storage flags. It also registers a
 * local receiver that counts com.gn.apkmanager.install broadcasts. The added helper uses that
 * count to wait until the receiver's work has finished.
 */
package com.gn.codebase.appmanager.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.appmanager.adapter.AppFragmentAdapter;
import com.gn.codebase.appmanager.adapter.StorageSectionHeaders;
import com.gn.codebase.appmanager.receiver.PackageMoveReceiver;
import com.gn.codebase.core.ServiceLocator;
import com.gn.droidoptimizer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.gn.codebase.appmanager.AppManagerTests.app;
import static com.gn.codebase.appmanager.AppManagerTests.await;
import static com.gn.codebase.appmanager.AppManagerTests.install;
import static com.gn.codebase.appmanager.AppManagerTests.list;
import static com.gn.codebase.appmanager.AppManagerTests.mountSdCard;
import static com.gn.codebase.appmanager.AppManagerTests.reset;
import static com.gn.codebase.appmanager.AppManagerTests.row;
import static com.gn.codebase.appmanager.AppManagerTests.sync;
import static com.gn.codebase.appmanager.AppManagerTests.text;
import static com.gn.codebase.appmanager.AppManagerTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppMoveFragmentTest {

    private NotificationManager notifications;
    /**
     * Incremented by the local receiver registered in setUp; added compares it with its value from
     * before each call.
     */
    private int broadcasts;

    @Before
    public void setUp() {
        reset();
        mountSdCard();
        // The fifth install argument is the install location: AUTO can move, INTERNAL_ONLY cannot,
        // and the FLAG_EXTERNAL_STORAGE app already sits on the card.
        install("com.example.movable", "Movable", 0, 1, PackageInfo.INSTALL_LOCATION_AUTO, 100);
        install("com.example.fixed", "Fixed", 0, 2, PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 100);
        install("com.example.onsd", "On card", ApplicationInfo.FLAG_EXTERNAL_STORAGE, 3, PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 100);
        sync();
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered on the application context for the whole test; it only counts and does not
        // read the intent.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("com.gn.apkmanager.install"));
    }

    @After
    public void tearDown() {
        // Later tests must not find this card.
        reset();
    }

    @Test
    public void listsMovableAppsByStorageAndOpensTheirAppInfo() {
        Intent intent = new Intent(app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 2);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        RecyclerView list = list(activity.getWindow().getDecorView());
        // An internal-only app cannot move; phone storage comes first.
        assertEquals(Arrays.asList("Movable", "On card"), texts(list, AppIds.list_item_primary_app));
        // Movable is in phone storage, so its button offers the move to SD; On card offers the
        // move back.
        assertEquals("Move to SD", text(row(list, 0), AppIds.list_item_app_btn));
        assertEquals("Move to phone", text(row(list, 1), AppIds.list_item_app_btn));
        StorageSectionHeaders headers = new StorageSectionHeaders(activity, ((AppFragmentAdapter) list.getAdapter()).getApps());
        RecyclerView.ViewHolder header = headers.createHeaderViewHolder(list);
        // Position 1, the first app on the card, starts the SD card section.
        headers.bindHeaderView(header, 1);
        assertEquals("SD card", text(header.itemView, AppIds.list_header));

        // The move button opens the app's system details settings rather than moving the package
        // itself.
        row(list, 0).findViewById(AppIds.list_item_app_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.movable", settings.getDataString());
    }

    /**
     * Sends ACTION_PACKAGE_ADDED with a package: URI and EXTRA_REPLACING straight to a new
     * PackageMoveReceiver. It then waits until the counting receiver has seen one more install
     * broadcast, so the notification state has settled before the caller checks it.
     */
    private void added(String packageName, boolean replacing) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        // before is read once, so the lambda compares the live count against the count from before
        // this call.
        int before = broadcasts;
        new PackageMoveReceiver().onReceive(app(), intent);
        // The receiver's base records the package on a thread of its own, then tells the screens.
        await(() -> broadcasts > before);
    }

    @Test
    public void aFreshMovableInstallOffersTheMove() {
        // Neither an internal-only app nor a replacing install posts notification 1008.
        added("com.example.fixed", false);
        added("com.example.movable", true);
        assertNull(shadowOf(notifications).getNotification(1008));

        added("com.example.movable", false);
        Notification notification = shadowOf(notifications).getNotification(1008);
        assertEquals("Movable can be moved to the SD card", shadowOf(notification).getContentText());
        // The notification's PendingIntent opens ContainerActivity on fragment 2, the move list
        // tested above.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ContainerActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(2, target.getIntExtra("EXTRA_KEY_FRAGMENT", 0));

        // Cancelling first means the null check below sees only what the next install posts.
        notifications.cancelAll();
        // Turning off the move-to-SD preference stops the notification for the same fresh install
        // that posted one before.
        ServiceLocator.instance.getPreferenceStore().putBoolean(app().getString(R.string.pref_key_move_to_sd), false);
        added("com.example.movable", false);
        assertNull(shadowOf(notifications).getNotification(1008));
    }
}
