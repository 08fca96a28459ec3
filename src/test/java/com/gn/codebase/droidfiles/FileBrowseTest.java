/*
 * Drives FileActivity under Robolectric against a real folder tree on the mounted external
 * storage. setUp builds Docs with three files of differing sizes and modification times plus a sub
 * folder, and each test opens it through open. open starts the activity with the path and short
 * name extras, then blocks in loaded until the folder's fragment, found by its absolute path as
 * tag, shows one row per directory entry. names reads the primary text of every row, so assertions
 * compare display order directly, and sort drives the sort dialog's two radio groups and confirms
 * it.
 */
package com.gn.codebase.droidfiles;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.gn.codebase.droidfiles.activity.FileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.gn.codebase.droidfiles.FilesTestSupport.idle;
import static com.gn.codebase.droidfiles.FilesTestSupport.mountStorage;
import static com.gn.codebase.droidfiles.FilesTestSupport.texts;
import static com.gn.codebase.droidfiles.FilesTestSupport.waitFor;
import static com.gn.codebase.droidfiles.FilesTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Browsing a folder in FileActivity: the listing, folders, files and history, filter and sort. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowseTest {
    private File folder;
    private FileActivity activity;

    @Before
    public void setUp() throws Exception {
        // mountStorage resets permissions, storage state and cached storage paths before any file
        // is written, so every test starts from the same tree.
        folder = new File(mountStorage(), "Docs");
        // The times are 1000000 for a.pdf, 2000000 for c.mp3 and 3000000 for b.txt, an order
        // unlike name order, so a date sort gives a distinct result; the sizes 10, 300 and 5000 do
        // the same for a size sort.
        write(folder, "b.txt", 10).setLastModified(3000000L);
        write(folder, "a.pdf", 300).setLastModified(1000000L);
        write(folder, "c.mp3", 5000).setLastModified(2000000L);
        // write creates the sub folder through mkdirs, so Docs ends up with four entries, one of
        // them a directory.
        write(new File(folder, "sub"), "inner.txt", 1);
    }

    /**
     * The other file tests share this; the two extras give the folder to show and its label in the
     * path bar, and setup runs the activity through create, start and resume before the wait for
     * the listing.
     */
    static FileActivity open(File folder, String shortName) throws Exception {
        Intent intent = new Intent().putExtra("KEY_PATH", folder.getAbsolutePath()).putExtra("KEY_SHORT_NAME", shortName);
        FileActivity activity = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
        loaded(activity, folder);
        return activity;
    }

    /** Waits until the fragment of the folder has listed it. */
    static RecyclerView loaded(final FileActivity activity, final File folder) throws Exception {
        // The expected count is the number of entries at call time, 4 for Docs, so a file added
        // afterwards is not waited for here.
        final int count = folder.list().length;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: the fragment or its view may not exist yet, and rows
                // arrive only after the listing finishes.
                return list(activity, folder) != null && names(activity, folder).size() == count;
            }
        });
        return list(activity, folder);
    }

    static RecyclerView list(FileActivity activity, File folder) {
        // Each folder's fragment is tagged with its absolute path, so the parent and a pushed
        // subfolder can be told apart; the fragment's root view is the list itself.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(folder.getAbsolutePath());
        return fragment == null || fragment.getView() == null ? null : (RecyclerView) fragment.getView();
    }

    static List<String> names(FileActivity activity, File folder) {
        return texts(list(activity, folder), R.id.list_item_primary_file);
    }

    /**
     * type and order are radio button ids from the sort dialog, which is taken as the latest shown
     * dialog once the menu click has run on the main looper.
     */
    private void sort(int type, int order) {
        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.sort_type_group)).check(type);
        ((RadioGroup) dialog.findViewById(R.id.sort_order_group)).check(order);
        // Confirming applies the choice, and idle lets the resort finish before callers read the
        // names.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void browsingShowsEntriesOpensFoldersAndRecordsOpenedFiles() throws Exception {
        activity = open(folder, "Docs");
        // Default order puts folders first, then files by name ascending.
        assertEquals(Arrays.asList("sub", "a.pdf", "b.txt", "c.mp3"), names(activity, folder));

        // A folder pushes its own fragment and path segment.
        RecyclerView rows = list(activity, folder);
        // Row 0 is sub, per the default order just asserted.
        rows.getChildAt(0).performClick();
        idle();
        final File sub = new File(folder, "sub");
        RecyclerView subRows = loaded(activity, sub);
        assertEquals(Arrays.asList("inner.txt"), names(activity, sub));
        // The path bar starts from the short name passed in, not the folder's own name, and adds
        // one segment per opened level.
        RecyclerView path = (RecyclerView) activity.findViewById(R.id.file_path);
        assertEquals(Arrays.asList("Docs", "sub"), texts(path, R.id.folder_name));

        // A file opens through its viewer and goes into history.
        subRows.getChildAt(0).performClick();
        // Robolectric records the started intent instead of resolving a viewer, so the file's URI
        // can be checked on it.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(sub, "inner.txt")), view.getData());
        // With a fresh provider the only history row is the file just opened; index 1 is path
        // because of the projection's order.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.gn.droidfiles.provider/history"),
                new String[]{"name", "path"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals(new File(sub, "inner.txt").getAbsolutePath(), cursor.getString(1));
        cursor.close();

        // A file written later joins the shown folder; back returns to the parent.
        write(sub, "later.txt", 1);
        // loaded counted entries before later.txt existed, so this polls until the shown list
        // picks up the new name without any refresh call.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(activity, sub).contains("later.txt");
            }
        });
        // Back pops the sub fragment, leaving only the Docs segment.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Docs"), texts(path, R.id.folder_name));
    }

    @Test
    public void sortDialogOrdersBySizeAndByDate() throws Exception {
        activity = open(folder, "Docs");
        sort(R.id.sort_by_size, R.id.sort_by_descending);
        // Descending size gives 5000, 300 and 10 bytes, with sub last.
        assertEquals(Arrays.asList("c.mp3", "a.pdf", "b.txt", "sub"), names(activity, folder));
        sort(R.id.sort_by_date, R.id.sort_by_ascending);
        // Ascending date puts a.pdf at 1000000 first, then c.mp3 at 2000000 and b.txt at 3000000;
        // only these positions are checked, so where sub falls is left open.
        assertEquals("a.pdf", names(activity, folder).get(0));
        assertEquals(Arrays.asList("c.mp3", "b.txt"), names(activity, folder).subList(1, 3));
        sort(R.id.sort_by_type, R.id.sort_by_ascending);
        // Under the type sort the files come first in a.pdf, b.txt, c.mp3 order and the folder
        // last.
        assertEquals(Arrays.asList("a.pdf", "b.txt", "c.mp3", "sub"), names(activity, folder));
    }

    @Test
    public void filterBoxNarrowsTheFolderAndFollowsEachNewQuery() throws Exception {
        activity = open(folder, "Docs");
        // The filter item is looked up by id 0, and expanding it creates its SearchView.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        MenuItem filterItem = toolbar.getMenu().findItem(0);
        filterItem.expandActionView();
        SearchView box = (SearchView) filterItem.getActionView();
        // "A.P" matching a.pdf shows the match ignores case and may span the dot.
        filter(box, "A.P", Arrays.asList("a.pdf"));
        // Same count, other row.
        filter(box, "b.t", Arrays.asList("b.txt"));
        // An empty query brings back every entry in default order.
        filter(box, "", Arrays.asList("sub", "a.pdf", "b.txt", "c.mp3"));
    }

    private void filter(SearchView box, String query, final List<String> expected) throws Exception {
        // Passing false only sets the text, so the list must react to text changes alone; waitFor
        // polls because filtering completes after the call.
        box.setQuery(query, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(names(activity, folder));
            }
        });
    }
}
