/*
 * Checks the history and bookmark drawers of DroidFilesActivity against rows put straight into the
 * provider's history and shortcut tables, plus bookmarking from FileActivity's action drawer.
 * insert writes name and path, and for history also an extension and time; count reads how many
 * rows a table holds. drawerList waits until a drawer's adapter reaches a given count and lays the
 * list out, and swipe fires a left swipe on one position through the list's ItemTouchHelper
 * callback, since Robolectric does not deliver the gesture.
 */
package com.gn.codebase.droidfiles;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.droidoptimizer.activity.tool.DroidFilesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.gn.codebase.droidfiles.FilesTestSupport.idle;
import static com.gn.codebase.droidfiles.FilesTestSupport.layout;
import static com.gn.codebase.droidfiles.FilesTestSupport.mountStorage;
import static com.gn.codebase.droidfiles.FilesTestSupport.texts;
import static com.gn.codebase.droidfiles.FilesTestSupport.waitFor;
import static com.gn.codebase.droidfiles.FilesTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The history and bookmark drawers over the provider, and "add bookmark" from the action drawer. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBookmarkTest {
    /**
     * Both tables sit under the same provider authority FileBrowseTest queries after opening a
     * file.
     */
    private static final Uri HISTORY = Uri.parse("content://com.gn.droidfiles.provider/history");
    private static final Uri SHORTCUT = Uri.parse("content://com.gn.droidfiles.provider/shortcut");
    private File root;

    @Before
    public void setUp() throws Exception {
        root = mountStorage();
    }

    private static int count(Uri uri) {
        // Null projection and selection read every row; only the count is used.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void insert(Uri uri, String name, String path, long time) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        // A time of 0 marks a bookmark row with only name and path; a positive time adds the
        // history fields.
        if (time > 0) {
            values.put("extension", "txt");
            values.put("time", time);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /** The drawer list in a container, once it shows the given number of rows. */
    private static RecyclerView drawerList(DroidFilesActivity activity, int container, final int rows) throws Exception {
        // Each drawer container has its own list under android.R.id.list, so the container id
        // picks history or bookmarks.
        final RecyclerView list = (RecyclerView) activity.findViewById(container).findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits on the adapter count rather than laid-out children, then lays out so row
                // views exist for clicks and texts.
                return list.getAdapter().getItemCount() == rows;
            }
        });
        layout(list);
        return list;
    }

    private static void swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper attaches itself as an item decoration, so it is found among them; its
        // callback comes from the private mCallback field and is called as if the row had been
        // swiped left.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
    }

    @Test
    public void historyRowsReopenTheirFileDropMissingOnesAndSwipeAway() throws Exception {
        File kept = write(root, "kept.txt", 5);
        // kept.txt gets the later time, 2000 against 1000, so it heads the list.
        insert(HISTORY, "kept.txt", kept.getAbsolutePath(), 2000L);
        // gone.txt is recorded but never written, so its row points at a missing file.
        insert(HISTORY, "gone.txt", root + "/gone.txt", 1000L);
        DroidFilesActivity activity = Robolectric.buildActivity(DroidFilesActivity.class).setup().get();
        RecyclerView list = drawerList(activity, R.id.history_list, 2);
        // Newest first.
        assertEquals(Arrays.asList("kept.txt", "gone.txt"), texts(list, R.id.list_item_primary_history));

        list.getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(kept), view.getData());

        list.getChildAt(1).performClick();
        // Tapping the missing file's row shows this toast and removes the row, so the count falls
        // to 1.
        assertEquals("File no longer exists", ShadowToast.getTextOfLatestToast());
        list = drawerList(activity, R.id.history_list, 1);

        // Swiping the last row deletes it from the provider as well, so list and table both reach
        // zero.
        swipe(list, 0);
        drawerList(activity, R.id.history_list, 0);
        assertEquals(0, count(HISTORY));
    }

    @Test
    public void bookmarksAreAddedFromTheActionDrawerReopenedAndSwipedAway() throws Exception {
        File docs = new File(root, "Docs");
        write(docs, "a.txt", 1);
        // The short name "My docs" becomes the bookmark's label, as the drawer shows below.
        FileActivity files = FileBrowseTest.open(docs, "My docs");
        RecyclerView actions = (RecyclerView) files.findViewById(R.id.menu_list);
        // The first action of the browsing menu is "add bookmark".
        assertEquals("Add bookmark", texts(actions, R.id.list_item_primary_storage).get(0));
        actions.getChildAt(0).performClick();
        idle();
        assertEquals(1, count(SHORTCUT));

        // Old gets time 0, so only name and path are stored, and its folder is never created.
        insert(SHORTCUT, "Old", root + "/Old", 0);
        DroidFilesActivity activity = Robolectric.buildActivity(DroidFilesActivity.class).setup().get();
        RecyclerView list = drawerList(activity, R.id.shortcut_list, 2);
        // My docs, added first, is row 0.
        assertEquals(Arrays.asList("My docs", "Old"), texts(list, R.id.list_item_primary_shortcut));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // A bookmark tap reopens FileActivity with the stored path and label in the same two
        // extras open uses.
        assertEquals(FileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(docs.getAbsolutePath(), open.getStringExtra("KEY_PATH"));
        assertEquals("My docs", open.getStringExtra("KEY_SHORT_NAME"));

        // A bookmark whose folder is gone is removed when tapped.
        list.getChildAt(1).performClick();
        assertEquals("Folder no longer exists", ShadowToast.getTextOfLatestToast());
        list = drawerList(activity, R.id.shortcut_list, 1);
        swipe(list, 0);
        drawerList(activity, R.id.shortcut_list, 0);
    }

    @Test
    public void aFolderDeletedMeanwhileIsNotBookmarked() throws Exception {
        File docs = new File(root, "Docs");
        write(docs, "a.txt", 1);
        FileActivity files = FileBrowseTest.open(docs, "Docs");
        // The file goes first because File.delete does not remove a non-empty directory; the
        // folder is gone while still shown.
        new File(docs, "a.txt").delete();
        docs.delete();
        RecyclerView actions = (RecyclerView) files.findViewById(R.id.menu_list);
        // No texts call has laid this list out yet, so layout is called directly to create the row
        // views.
        layout(actions);
        actions.getChildAt(0).performClick();
        idle();
        // Add bookmark on a vanished folder writes no row.
        assertEquals(0, count(SHORTCUT));
    }
}
