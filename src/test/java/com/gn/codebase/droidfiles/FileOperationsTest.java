/*
 * Exercises the action drawer's operations on a Docs folder holding two small text files and a sub
 * folder with binaries of 1000 and 2000 bytes. Each test opens the folder, picks an action by
 * tapping the drawer row whose label matches, and answers the dialog that follows, which dialog
 * returns as the latest one shown. A long click picks the entry that Rename and Details then act
 * on. Results are checked both on disk and in the list, which waitForNames polls because refreshes
 * arrive from background work.
 */
package com.gn.codebase.droidfiles;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.codebase.droidfiles.activity.FileDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.gn.codebase.droidfiles.FileBrowseTest.list;
import static com.gn.codebase.droidfiles.FileBrowseTest.names;
import static com.gn.codebase.droidfiles.FileBrowseTest.open;
import static com.gn.codebase.droidfiles.FilesTestSupport.idle;
import static com.gn.codebase.droidfiles.FilesTestSupport.layout;
import static com.gn.codebase.droidfiles.FilesTestSupport.mountStorage;
import static com.gn.codebase.droidfiles.FilesTestSupport.texts;
import static com.gn.codebase.droidfiles.FilesTestSupport.waitFor;
import static com.gn.codebase.droidfiles.FilesTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The action drawer's file operations and their dialogs, on the test's own files. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    private File folder;
    private FileActivity activity;

    @Before
    public void setUp() throws Exception {
        folder = new File(mountStorage(), "Docs");
        write(folder, "a.txt", 10);
        write(folder, "b.txt", 20);
        // sub holds 3000 bytes in all, the figure the details test expects to see formatted.
        write(new File(folder, "sub"), "one.bin", 1000);
        write(new File(folder, "sub"), "two.bin", 2000);
        // open waits for four rows, so every test starts from a fully listed folder.
        activity = open(folder, "Docs");
    }

    /** Taps the action drawer's row with this label. */
    private void action(String label) {
        RecyclerView actions = (RecyclerView) activity.findViewById(R.id.menu_list);
        // texts lays the list out first, so every row exists as a child even while the drawer is
        // closed, and the label's index is also the child's index.
        List<String> labels = texts(actions, R.id.list_item_primary_storage);
        // An unknown label gives index -1, getChildAt returns null for it and the click fails with
        // a NullPointerException.
        actions.getChildAt(labels.indexOf(label)).performClick();
        idle();
    }

    private void longClick(String name) {
        RecyclerView rows = list(activity, folder);
        // The long click picks the entry that the next action acts on.
        rows.getChildAt(names(activity, folder).indexOf(name)).performLongClick();
        idle();
    }

    /**
     * Compares the whole ordered list, polling because the listing refreshes after work off the
     * main thread.
     */
    private void waitForNames(final List<String> expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(names(activity, folder));
            }
        });
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newFolderIsCreatedUnderAFreeDefaultName() throws Exception {
        // Creating "new folder" by hand first makes the default name taken; waiting for it in the
        // list ensures the action sees it.
        new File(folder, "new folder").mkdir();
        waitForNames(Arrays.asList("new folder", "sub", "a.txt", "b.txt"));
        action("New folder");
        EditText name = (EditText) dialog().findViewById(R.id.folder_name);
        // A taken default gets a counter appended: "new folder" becomes "new folder 1".
        assertEquals("new folder 1", name.getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(folder, "new folder 1").isDirectory());
        // Folders sort by name before files, so the new one sits between "new folder" and sub.
        waitForNames(Arrays.asList("new folder", "new folder 1", "sub", "a.txt", "b.txt"));
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesAnUnchangedOrTakenName() throws Exception {
        longClick("a.txt");
        action("Rename");
        EditText name = (EditText) dialog().findViewById(R.id.folder_rename);
        // The field holds the name without its extension: a.txt gives "a".
        assertEquals("a", name.getText().toString());
        // "A" differs from "a" only in case, and the dialog staying open shows such a change
        // counts as unchanged.
        name.setText("A");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A refused name leaves the dialog showing and nothing renamed.
        assertTrue(dialog().isShowing());
        // "b" with the kept extension is b.txt, which exists and stays as it was.
        name.setText("b");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog().isShowing());
        // b.txt still has its 20 bytes, so a.txt's 10 did not overwrite it.
        assertEquals(20, new File(folder, "b.txt").length());

        name.setText("notes");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The kept extension is added back, so "notes" becomes notes.txt and a.txt is gone.
        assertFalse(new File(folder, "a.txt").exists());
        assertTrue(new File(folder, "notes.txt").isFile());
        assertEquals("File renamed", ShadowToast.getTextOfLatestToast());
        // notes.txt now sorts after b.txt.
        waitForNames(Arrays.asList("sub", "b.txt", "notes.txt"));
    }

    @Test
    public void selectAllThenDeleteRemovesEveryEntry() throws Exception {
        // Select switches the drawer into selection mode, whose rows include Select all and
        // Delete, so the three taps must come in this order.
        action("Select");
        action("Select all");
        action("Delete");
        // Delete asks for confirmation before touching the disk.
        assertTrue(dialog().isShowing());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both disk and adapter must be empty, as the deletion and the list refresh
                // complete at different times.
                return folder.list().length == 0 && list(activity, folder).getAdapter().getItemCount() == 0;
            }
        });
        // Only the entries are removed; the shown folder itself stays.
        assertTrue(folder.isDirectory());
    }

    @Test
    public void detailsShowSixRowsAndTheFolderSize() throws Exception {
        longClick("sub");
        action("Details");
        // Robolectric only records the start, so the same intent is used below to build
        // FileDetailActivity directly.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(folder, "sub").getAbsolutePath(), intent.getStringExtra("KEY_PATH"));

        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
        final RecyclerView rows = (RecyclerView) detail.findViewById(android.R.id.list);
        // The six labels come in fixed order, so index 2 is Size and index 4 is Path.
        assertEquals(Arrays.asList("Name", "Type", "Size", "Modified", "Path", "Access"),
                texts(rows, R.id.list_item_primary));
        // The size is filled in after start-up: 1000 + 2000 = 3000 bytes, and 3000 / 1024 = 2.93,
        // shown as 2.9 KB.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2.9 KB".equals(texts(rows, R.id.list_item_secondary).get(2));
            }
        });
        List<String> values = texts(rows, R.id.list_item_secondary);
        // A directory's type reads Folder.
        assertEquals(Arrays.asList("sub", "Folder"), values.subList(0, 2));
        assertEquals(new File(folder, "sub").getAbsolutePath(), values.get(4));
    }
}
