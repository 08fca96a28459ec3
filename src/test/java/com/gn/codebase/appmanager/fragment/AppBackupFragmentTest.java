/*
 * Checks the backup list that ContainerActivity shows when its fragment extra is 0. setUp installs
 * three apps with sizes 2048, 1024 and 512. It also writes two earlier backup archives into
 * MyAppBackup on external storage, each with archive info for its path. The test checks which rows
 * count as archived, backs up the selected apps, and then checks the new files, the marks and the
 * button text.
 */
package com.gn.codebase.appmanager.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.activity.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static com.gn.codebase.appmanager.AppManagerTests.app;
import static com.gn.codebase.appmanager.AppManagerTests.idle;
import static com.gn.codebase.appmanager.AppManagerTests.install;
import static com.gn.codebase.appmanager.AppManagerTests.list;
import static com.gn.codebase.appmanager.AppManagerTests.reset;
import static com.gn.codebase.appmanager.AppManagerTests.row;
import static com.gn.codebase.appmanager.AppManagerTests.sync;
import static com.gn.codebase.appmanager.AppManagerTests.texts;
import static com.gn.codebase.appmanager.AppManagerTests.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppBackupFragmentTest {

    /**
     * The MyAppBackup folder on external storage that holds both the earlier archives and the new
     * backups.
     */
    private File backupDir;

    @Before
    public void setUp() {
        reset();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        install("com.example.notes", "Notes", 0, 7, 0, 2048);
        install("com.example.maps", "Maps", 0, 3, 0, 1024);
        install("com.example.clock", "Clock", 0, 5, 0, 512);
        sync();
        backupDir = new File(Environment.getExternalStorageDirectory(), "MyAppBackup");
        // Earlier backups: Maps at its installed version, Clock at an older one.
        archive("Maps_com.example.maps_3_v3.0.apk", "com.example.maps", 3);
        archive("Clock_com.example.clock_4_v4.0.apk", "com.example.clock", 4);
    }

    /**
     * Writes a 100-byte file under backupDir and registers a PackageInfo with only the package
     * name and versionCode for its path. The file names follow the same pattern the new backups
     * are checked against later.
     */
    private void archive(String name, String packageName, int versionCode) {
        File file = new File(backupDir, name);
        write(file, 100);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
    }

    private View archived(RecyclerView list, int position) {
        return row(list, position).findViewById(AppIds.list_item_archived);
    }

    @Test
    public void backsUpTheSelectedAppsAndMarksThemArchived() {
        Intent intent = new Intent(app(), ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 0);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = list(root);
        assertEquals(Arrays.asList("Clock", "Maps", "Notes"), texts(list, AppIds.list_item_primary_app));
        // Only a backup at the installed versionCode counts as archived.
        assertEquals(View.GONE, archived(list, 0).getVisibility());
        assertEquals(View.VISIBLE, archived(list, 1).getVisibility());

        root.findViewById(AppIds.select_all).performClick();
        Button backup = (Button) root.findViewById(AppIds.backup);
        // After select all, the button counts 2 rather than 3, matching the two apps without a
        // current backup, Clock and Notes.
        assertEquals("Back up 2", backup.getText().toString());
        backup.performClick();
        idle();

        File notes = new File(backupDir, "Notes_com.example.notes_7_v7.0.apk");
        // Each new file's length equals the size given to install, 2048 for Notes and 512 for
        // Clock, and its name carries the installed versionCode.
        assertEquals(2048, notes.length());
        assertEquals(512, new File(backupDir, "Clock_com.example.clock_5_v5.0.apk").length());
        list = list(root);
        assertEquals(View.VISIBLE, archived(list, 0).getVisibility());
        assertEquals(View.VISIBLE, archived(list, 2).getVisibility());
        // Once the backup is done, the button text drops its count.
        assertEquals("Back up", backup.getText().toString());
    }
}
