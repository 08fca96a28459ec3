/*
 * Exercises the uninstall screen's app list against five packages installed in setUp: three user
 * apps, one updated system app and one stock system app. Each test starts from the activity and
 * RecyclerView built in setUp. It then drives menu sorts, row clicks and local broadcasts and
 * reads the list again from the decor view after each one. The assertions check row labels in
 * order, section headers, per-row and total sizes, and the intents started for uninstall and
 * details.
 */
package com.gn.codebase.appmanager.activity;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.adapter.AppTypeSectionHeaders;
import com.gn.codebase.appmanager.adapter.AppActivityAdapter;
import com.gn.codebase.core.ServiceLocator;
import com.gn.droidoptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;

import static com.gn.codebase.appmanager.AppManagerTests.app;
import static com.gn.codebase.appmanager.AppManagerTests.idle;
import static com.gn.codebase.appmanager.AppManagerTests.install;
import static com.gn.codebase.appmanager.AppManagerTests.list;
import static com.gn.codebase.appmanager.AppManagerTests.reset;
import static com.gn.codebase.appmanager.AppManagerTests.row;
import static com.gn.codebase.appmanager.AppManagerTests.sync;
import static com.gn.codebase.appmanager.AppManagerTests.text;
import static com.gn.codebase.appmanager.AppManagerTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallActivityTest {

    private AppUninstallActivity activity;
    /**
     * Read again from the decor view after every sort or broadcast rather than reused.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        reset();
        // Sizes of 3000, 1000, 2000 and 500 bytes give the user apps distinct size and name
        // orders. The lower-case label "alpha" sorting before "Beta" shows that the name order
        // ignores case.
        install("com.example.beta", "Beta", 0, 2, 0, 3000);
        install("com.example.alpha", "alpha", 0, 1, 0, 1000);
        install("com.example.gamma", "Gamma", 0, 3, 0, 2000);
        // FLAG_SYSTEM together with FLAG_UPDATED_SYSTEM_APP keeps this package in the list, under
        // the system section.
        install("com.example.updated", "Updated system", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 4, 0, 500);
        install("com.example.system", "Stock system", ApplicationInfo.FLAG_SYSTEM, 5, 0, 500);
        sync();
        activity = Robolectric.buildActivity(AppUninstallActivity.class).setup().get();
        list = list(activity.getWindow().getDecorView());
    }

    @Test
    public void listsUserThenSystemAppsAndUninstallsTheRowsPackage() {
        // app_type 2 (a system app never updated) is left out; user apps come before system ones.
        assertEquals(Arrays.asList("alpha", "Beta", "Gamma", "Updated system"), texts(list, AppIds.list_item_primary_app));
        // The header helper is built from the adapter's app list, so bindHeaderView takes a row
        // position: 0 is the first user app and 3 is the first system app.
        AppTypeSectionHeaders headers = new AppTypeSectionHeaders(activity, ((AppActivityAdapter) list.getAdapter()).getApps());
        RecyclerView.ViewHolder header = headers.createHeaderViewHolder(list);
        headers.bindHeaderView(header, 0);
        assertEquals("User apps (3)", text(header.itemView, AppIds.list_header));
        headers.bindHeaderView(header, 3);
        assertEquals("System apps (1)", text(header.itemView, AppIds.list_header));
        // The first row of each section is pushed down by its header.
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        // Row 3 opens the system section and row 2 sits inside the user section, so only row 3
        // gets the extra top decoration.
        assertTrue(layout.getTopDecorationHeight(row(list, 3)) > layout.getTopDecorationHeight(row(list, 2)));

        assertEquals("Uninstall", text(row(list, 1), AppIds.list_item_app_btn));
        // Row 1 is Beta in name order, so its button starts the delete for com.example.beta.
        row(list, 1).findViewById(AppIds.list_item_app_btn).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.beta", uninstall.intent.getDataString());

        // Clicking the row itself, not its button, opens the detail screen with the package name
        // as an extra.
        row(list, 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.alpha", details.getStringExtra("EXTRA_KEY_PACKAGE_ID"));
    }

    @Test
    public void sizesReachTheirRowsAndSortingKeepsSections() {
        // The package manager's sizes, stored by package name, show in each app's row and in the total.
        assertEquals("2.9 KB", text(row(list, 1), AppIds.list_item_secondary_app));
        // Sizes show in KB with one decimal. The total is 3000 + 1000 + 2000 + 500 = 6500 bytes,
        // and 6500 / 1024 = 6.35 shows as 6.3. Beta's 3000 bytes give 2.93, shown as 2.9 KB.
        assertEquals("6.3", text(activity.getWindow().getDecorView(), AppIds.apk_release));

        shadowOf(activity).clickMenuItem(R.id.sort_by_size);
        list = list(activity.getWindow().getDecorView());
        // Size order is largest first inside each section: Beta 3000, Gamma 2000, alpha 1000, with
        // the system app still after them.
        assertEquals(Arrays.asList("Beta", "Gamma", "alpha", "Updated system"), texts(list, AppIds.list_item_primary_app));
        // A size measured later reaches the row of its package and keeps the size order.
        Intent size = new Intent("APP_SIZE_ACTION").putExtra("APP_PACKAGE_EXTRA", "com.example.alpha").putExtra("APP_SIZE_EXTRA", 10240L);
        // The size broadcast carries the package name and a long byte count; alpha's 10240 bytes
        // replace its 1000.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(size);
        list = list(activity.getWindow().getDecorView());
        assertEquals(Arrays.asList("alpha", "Beta", "Gamma", "Updated system"), texts(list, AppIds.list_item_primary_app));
        assertEquals("10 KB", text(row(list, 0), AppIds.list_item_secondary_app));
        // The total is now 3000 + 10240 + 2000 + 500 = 15740 bytes, and 15740 / 1024 = 15.37 shows
        // as 15.4. The row's 10240 bytes are exactly 10 KB.
        assertEquals("15.4", text(activity.getWindow().getDecorView(), AppIds.apk_release));

        shadowOf(activity).clickMenuItem(R.id.sort_by_date);
        list = list(activity.getWindow().getDecorView());
        assertEquals(Arrays.asList("Gamma", "Beta", "alpha", "Updated system"), texts(list, AppIds.list_item_primary_app));
    }

    @Test
    public void sortingByLastUseAsksForUsageAccessThenUsesEachPackagesStats() {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        int uid = app().getApplicationInfo().uid;
        // MODE_IGNORED on this app's usage-stats op leaves usage access unavailable. Choosing
        // last-use order then keeps the size order picked just before, which the assertion checks.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app().getPackageName(), AppOpsManager.MODE_IGNORED);
        shadowOf(activity).clickMenuItem(R.id.sort_by_size);
        shadowOf(activity).clickMenuItem(R.id.sort_by_used);
        list = list(activity.getWindow().getDecorView());
        assertEquals(Arrays.asList("Beta", "Gamma", "alpha", "Updated system"), texts(list, AppIds.list_item_primary_app));

        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Only alpha and gamma get usage stats. Gamma's last use, now - 100, is newer than
        // alpha's, now - 200, so gamma comes first.
        for (String name : new String[] {"alpha", "gamma"}) {
            shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName("com.example." + name).setFirstTimeStamp(1).setLastTimeStamp(now - 10)
                    .setLastTimeUsed(name.equals("gamma") ? now - 100 : now - 200).build());
        }
        shadowOf(activity).clickMenuItem(R.id.sort_by_used);
        list = list(activity.getWindow().getDecorView());
        // Beta was never used: it goes last among the user apps, with the unknown text.
        assertEquals(Arrays.asList("Gamma", "alpha", "Beta", "Updated system"), texts(list, AppIds.list_item_primary_app));
        // Row 2 is Beta, which has no stats, so its secondary text is the platform's unknownName
        // string.
        assertEquals(app().getString(android.R.string.unknownName), text(row(list, 2), AppIds.list_item_secondary_app));
    }

    @Test
    public void packageBroadcastsRemoveAndAddRows() {
        Intent removed = new Intent("com.gn.apkmanager.remove").putExtra("com.gn.apkmanager.package", "com.example.beta");
        // The remove broadcast names the package in an extra; idle lets the adapter update before
        // it is checked.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(removed);
        idle();
        AppActivityAdapter adapter = (AppActivityAdapter) list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Without Beta's 3000 bytes, the total is 1000 + 2000 + 500 = 3500.
        assertEquals(3500, adapter.getTotalSize());

        install("com.example.delta", "Delta", 0, 6, 0, 1024);
        // Delta is installed and synced first, because the install broadcast carries only the
        // package name.
        sync();
        Intent added = new Intent("com.gn.apkmanager.install").putExtra("com.gn.apkmanager.package", "com.example.delta");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(added);
        idle();
        list = list(activity.getWindow().getDecorView());
        assertTrue(texts(list, AppIds.list_item_primary_app).contains("Delta"));
    }

    @Test
    public void withNoAppsListedSortingAndSizesWaitAndAnInstallFillsTheList() {
        // Deletes every row at the app content URI from the ServiceLocator's database map, so the
        // activity built next lists no apps.
        app().getContentResolver().delete(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), null, null);
        AppUninstallActivity empty = Robolectric.buildActivity(AppUninstallActivity.class).setup().get();
        // Sorting and a size broadcast reach the empty screen first; the test only needs the later
        // install broadcast to still fill the list.
        shadowOf(empty).clickMenuItem(R.id.sort_by_size);
        Intent size = new Intent("APP_SIZE_ACTION").putExtra("APP_PACKAGE_EXTRA", "com.example.beta").putExtra("APP_SIZE_EXTRA", 5L);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(size);
        sync();
        Intent added = new Intent("com.gn.apkmanager.install").putExtra("com.gn.apkmanager.package", "com.example.beta");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(added);
        idle();
        assertTrue(texts(list(empty.getWindow().getDecorView()), AppIds.list_item_primary_app).contains("Beta"));
    }
}
