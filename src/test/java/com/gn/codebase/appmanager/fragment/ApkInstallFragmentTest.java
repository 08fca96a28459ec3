/*
 * Checks the APK file list that ContainerActivity shows when its fragment extra is 1. setUp grants
 * storage read permission and installs Notes at versionCode 7. It then writes three APK files and
 * one text file on external storage, registering archive info for each APK path. The tests check
 * the grouped default order and buttons, and the install intent. They also check the size and name
 * sorts with grouping turned off, and deleting a file through its row's dialog.
 */
package com.gn.codebase.appmanager.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.appmanager.adapter.HeaderAdapter;
import com.gn.codebase.appmanager.adapter.AppListAdapter;
import com.gn.droidoptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static com.gn.codebase.appmanager.AppManagerTests.app;
import static com.gn.codebase.appmanager.AppManagerTests.idle;
import static com.gn.codebase.appmanager.AppManagerTests.install;
import static com.gn.codebase.appmanager.AppManagerTests.list;
import static com.gn.codebase.appmanager.AppManagerTests.reset;
import static com.gn.codebase.appmanager.AppManagerTests.row;
import static com.gn.codebase.appmanager.AppManagerTests.text;
import static com.gn.codebase.appmanager.AppManagerTests.texts;
import static com.gn.codebase.appmanager.AppManagerTests.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallFragmentTest {

    /**
     * Kept so the install intent's path and the delete can be checked against this file.
     */
    private File zeta;
    private ContainerActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        reset();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Notes is installed at versionCode 7, the same as notes.apk below, so that file lands in
        // the installed group with an Uninstall button.
        install("com.example.notes", "Notes", 0, 7, 0, 100);
        File primary = Environment.getExternalStorageDirectory();
        apk(new File(primary, "Download/notes.apk"), 4096, "com.example.notes", "Notes", 7);
        zeta = apk(new File(primary, "Download/zeta.apk"), 9000, "com.example.zeta", "zeta", 1);
        apk(new File(primary, "big.apk"), 2048, "com.example.big", "Big", 2);
        // The .txt file is written but never appears in the list, which holds only the three APKs.
        write(new File(primary, "readme.txt"), 10);

        Intent intent = new Intent(app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 1);
        activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        list = list(activity.getWindow().getDecorView());
    }

    /**
     * Writes length bytes to the file and registers a PackageInfo for its absolute path. Archive
     * lookups for that path then return this package name, versionCode and nonLocalizedLabel as
     * the label. Returns the same file.
     */
    private File apk(File file, int length, String packageName, String label, int versionCode) {
        write(file, length);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
        return file;
    }

    @Test
    public void findsTheApkFilesGroupedAndInstallsOne() {
        // Not installed first, then the file whose package is installed at its versionCode.
        assertEquals(Arrays.asList("Big", "zeta", "Notes"), texts(list, AppIds.list_item_primary_app));
        assertEquals("Install", text(row(list, 1), AppIds.list_item_app_btn));
        assertEquals("Uninstall", text(row(list, 2), AppIds.list_item_app_btn));
        // Header position 2 is the first installed row, Notes.
        HeaderAdapter headers = new HeaderAdapter(activity, ((AppListAdapter) list.getAdapter()).getApps());
        RecyclerView.ViewHolder header = headers.createHeaderViewHolder(list);
        headers.bindHeaderView(header, 2);
        assertEquals("Installed", text(header.itemView, AppIds.list_header));

        // Row 1 is zeta, which is not installed, so its button starts ACTION_VIEW on the file with
        // the APK MIME type.
        row(list, 1).findViewById(AppIds.list_item_app_btn).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(zeta.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void sortsBySizeListsWithoutGroupsAndDeletesAFile() {
        shadowOf(activity).clickMenuItem(R.id.sort_by_size);
        list = list(activity.getWindow().getDecorView());
        // Sorted by size inside each group: zeta at 9000 and Big at 2048 bytes are not installed,
        // then the installed Notes at 4096.
        assertEquals(Arrays.asList("zeta", "Big", "Notes"), texts(list, AppIds.list_item_primary_app));
        // menu_group turns grouping off, so the size order runs over all files: 9000, 4096, 2048.
        shadowOf(activity).clickMenuItem(R.id.menu_group);
        list = list(activity.getWindow().getDecorView());
        assertEquals(Arrays.asList("zeta", "Notes", "Big"), texts(list, AppIds.list_item_primary_app));
        shadowOf(activity).clickMenuItem(R.id.sort_by_name);
        list = list(activity.getWindow().getDecorView());
        // Name order without groups; row 2 is now zeta.
        assertEquals(Arrays.asList("Big", "Notes", "zeta"), texts(list, AppIds.list_item_primary_app));

        row(list, 2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog, the negative button is the one that deletes the file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(zeta.exists());
        // idle lets the deletion finish, which leaves two rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
