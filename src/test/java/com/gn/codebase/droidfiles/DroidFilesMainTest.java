/*
 * Starts DroidFilesActivity on a temporary storage root and checks the storage overview,
 * read-permission handling, toolbar menus, cancelling a pending copy and the history drawer's
 * clear action. setUp puts a 3000-byte Pictures/a.jpg under the root and registers StatFs figures
 * for it, which the overview shows as used and total size. Category sizes come from
 * StorageSizeService starts that the test replays itself. Results are read from the list texts,
 * the preference store and the history content provider.
 */
package com.gn.codebase.droidfiles;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.activity.SearchActivity;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.droidfiles.search.SelectionHolder;
import com.gn.codebase.droidfiles.service.FileProcessService;
import com.gn.codebase.droidfiles.service.StorageSizeService;
import com.gn.codebase.droidfiles.view.WidthDrawerLayout;
import com.gn.droidoptimizer.activity.tool.DroidFilesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.gn.codebase.droidfiles.FilesTestSupport.idle;
import static com.gn.codebase.droidfiles.FilesTestSupport.mountStorage;
import static com.gn.codebase.droidfiles.FilesTestSupport.texts;
import static com.gn.codebase.droidfiles.FilesTestSupport.waitFor;
import static com.gn.codebase.droidfiles.FilesTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The storage overview and its menus, started as the side menu and the shortcut start it. */
@RunWith(RobolectricTestRunner.class)
public class DroidFilesMainTest {
    /**
     * The history table of the content provider. Rows are inserted here directly and counted after
     * the clear.
     */
    private static final Uri HISTORY = Uri.parse("content://com.gn.droidfiles.provider/history");
    private File root;

    @Before
    public void setUp() throws Exception {
        root = mountStorage();
        write(new File(root, "Pictures"), "a.jpg", 3000);
        // 1024 blocks of 4 KB with 256 free: 4 MB in all, 3 MB used.
        ShadowStatFs.registerStats(root, 1024, 256, 256);
    }

    private DroidFilesActivity start() {
        // setup drives the activity through create to resume, so the overview is built before any
        // assertion.
        return Robolectric.buildActivity(DroidFilesActivity.class).setup().get();
    }

    @Test
    public void overviewListsTheVolumeAndTheCategorySizes() throws Exception {
        DroidFilesActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // A single volume, the mounted root, gives one page.
        assertEquals(1, pager.getAdapter().getCount());
        final RecyclerView list = (RecyclerView) pager.findViewById(R.id.storage_list);
        assertEquals(Arrays.asList("Phone storage", "Camera", "Pictures", "Music", "Movies", "Documents", "Download"),
                texts(list, R.id.list_item_primary_storage));
        // Row 0 is the volume: 3 MB used of 4 MB.
        assertEquals("3 MB / 4 MB", texts(list, R.id.list_item_secondary_storage).get(0));

        // Each category folder is sized by the service the fragment started, then cached by path.
        Intent intent;
        int started = 0;
        // Robolectric only records service starts. Each one is replayed here with a rising start
        // id.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(StorageSizeService.class, intent).create().startCommand(0, ++started);
        }
        // One start for each of the six category folders after the volume row.
        assertEquals(6, started);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Row 2 is Pictures: 3000 bytes / 1024 is about 2.93, shown as 2.9 KB.
                return "2.9 KB".equals(texts(list, R.id.list_item_secondary_storage).get(2));
            }
        });
        // The size is cached in the preference store under the folder's absolute path.
        assertEquals(3000L, ServiceLocator.instance.getPreferenceStore().getLong(root + "/Pictures", 0L));
        assertTrue(new File(root, "Download").isDirectory());
    }

    @Test
    public void storageIsListedOnlyOnceReadAccessIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DroidFilesActivity activity = start();
        // Without read access no pager adapter is set, and the permission is requested with code
        // 102.
        assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Refused: a dialog offers the app settings or leaving.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button leaves, so the activity finishes.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // A new activity: granting access and reporting the result fills the pager without a
        // restart.
        activity = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void mainMenuSearchesTheTabRootAndFlipsHiddenFiles() throws Exception {
        DroidFilesActivity activity = start();
        // Lets the toolbar's options menu be built before its items are looked up.
        idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_search));
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_show_hidden));

        shadowOf(activity).clickMenuItem(R.id.menu_search);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Search starts at the tab's root folder, passed as KEY_PATH.
        assertEquals(root.getAbsolutePath(), search.getStringExtra("KEY_PATH"));

        shadowOf(activity).clickMenuItem(R.id.menu_show_hidden);
        assertTrue(ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_SHOW_HIDDEN_FILES", false));
        shadowOf(activity).clickMenuItem(R.id.menu_show_hidden);
        // The second click turns it off. Reading with default true shows that false was stored,
        // not just absent.
        assertFalse(ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_SHOW_HIDDEN_FILES", true));
    }

    @Test
    public void cancelOnTheOverviewDropsAPendingCopy() throws Exception {
        SparseArray<FileItem> selection = new SparseArray<>();
        // A one-file pending selection, with the service binder mapped as in setUp of the copy
        // tests, makes the screen show its progress area on start.
        selection.put(0, FileItem.fromFile(write(root, "a.txt", 1)));
        SelectionHolder.getInstance().setSelection(selection, 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileProcessService.class),
                Robolectric.buildService(FileProcessService.class).create().get().onBind(null));
        DroidFilesActivity activity = start();
        ViewGroup progress = (ViewGroup) activity.findViewById(R.id.file_operation_status_area);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The cancel button reaches the screen through the bus.
        progress.getChildAt(0).performClick();
        // Cancel hides the area and clears the selection.
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(SelectionHolder.getInstance().getItems().isEmpty());
    }

    @Test
    public void historyDrawerMenuClearsAllHistory() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt"}) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("path", root + "/" + name);
            values.put("time", 1L);
            // Two history rows are inserted straight into the provider before the activity starts.
            RuntimeEnvironment.getApplication().getContentResolver().insert(HISTORY, values);
        }
        DroidFilesActivity activity = start();
        WidthDrawerLayout drawer = (WidthDrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer state is set at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Rebuilding the menu with the drawer open swaps in the history menu: clear is shown and
        // search is gone.
        activity.invalidateOptionsMenu();
        idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_clear).isVisible());
        assertNull(toolbar.getMenu().findItem(R.id.menu_search));

        shadowOf(activity).clickMenuItem(R.id.action_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the clear, and idle lets it run before the query.
        idle();
        Cursor cursor = activity.getContentResolver().query(HISTORY, null, null, null, null);
        // The provider holds no rows after the clear.
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
