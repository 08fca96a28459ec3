/*
 * Runs copy and move operations of FileProcessService on a temporary storage tree and checks the
 * resulting files. setUp writes src/a.txt (300 bytes), src/dir/child.txt (40 bytes) and a clashing
 * dst/a.txt (7 bytes). It then creates one service instance and registers its binder for
 * bindService, so the activities and the test drive the same service. One test goes through the
 * FileActivity screens: it selects in the source folder, pastes in the target and answers the
 * conflict dialog. The others fill SelectionHolder and call startOperation directly with a
 * ProcessCallback. Completion is polled with waitFor on file state or on reported events.
 */
package com.gn.codebase.droidfiles;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.codebase.droidfiles.event.ProcessCallback;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.droidfiles.search.SelectionHolder;
import com.gn.codebase.droidfiles.service.FileProcessService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.gn.codebase.droidfiles.FileBrowseTest.list;
import static com.gn.codebase.droidfiles.FileBrowseTest.loaded;
import static com.gn.codebase.droidfiles.FileBrowseTest.names;
import static com.gn.codebase.droidfiles.FilesTestSupport.idle;
import static com.gn.codebase.droidfiles.FilesTestSupport.mountStorage;
import static com.gn.codebase.droidfiles.FilesTestSupport.waitFor;
import static com.gn.codebase.droidfiles.FilesTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copy and move through FileProcessService, with conflicts answered skip or replace. */
@RunWith(RobolectricTestRunner.class)
public class CopyMoveTest {
    /**
     * The Robolectric application serves as the binding context and also sends the conflict answer
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File source;
    private File target;
    /**
     * Created once per test. Its isRunning and listener are observed while activities bind to it.
     */
    private FileProcessService service;

    @Before
    public void setUp() throws Exception {
        File root = mountStorage();
        source = new File(root, "src");
        target = new File(root, "dst");
        write(source, "a.txt", 300);
        write(new File(source, "dir"), "child.txt", 40);
        write(target, "a.txt", 7);
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        service = Robolectric.buildService(FileProcessService.class).create().get();
        // Any bindService for this component receives this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileProcessService.class),
                service.onBind(null));
    }

    private ActivityController<FileActivity> open(File folder) throws Exception {
        // The folder to show and its title are passed as the KEY_PATH and KEY_SHORT_NAME extras.
        Intent intent = new Intent().putExtra("KEY_PATH", folder.getAbsolutePath()).putExtra("KEY_SHORT_NAME", folder.getName());
        ActivityController<FileActivity> controller = Robolectric.buildActivity(FileActivity.class, intent).setup();
        // Waits until the folder's listing is on screen so its rows can be clicked.
        loaded(controller.get(), folder);
        return controller;
    }

    @Test
    public void pasteCopiesTheSelectionAndAConflictAnsweredReplaceOverwrites() throws Exception {
        ActivityController<FileActivity> from = open(source);
        FileActivity activity = from.get();
        // Multi-select both entries, then the bottom toolbar's copy.
        RecyclerView actions = (RecyclerView) activity.findViewById(R.id.menu_list);
        // Lays the menu list out so its action rows exist as children before the click.
        FilesTestSupport.layout(actions);
        actions.getChildAt(4).performClick();
        idle();
        RecyclerView rows = list(activity, source);
        // Rows 0 and 1 are the two entries of src, in whatever order the list shows them.
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        idle();
        activity.findViewById(R.id.bottom_copy).performClick();
        // The selection lives in the SelectionHolder singleton, so it outlives this activity and
        // is seen by the target screen.
        assertEquals(2, SelectionHolder.getInstance().getItems().size());
        // The source screen is paused and stopped before the target opens, as when navigating
        // away.
        from.pause().stop();

        final FileActivity to = open(target).get();
        ViewGroup progress = (ViewGroup) to.findViewById(R.id.file_operation_status_area);
        // Cancel, the progress area, then the paste button.
        progress.getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return to.getSupportFragmentManager().findFragmentByTag("conflict_dialog") != null;
            }
        });
        // The positive button answers the a.txt conflict with replace.
        DialogFragment conflict = (DialogFragment) to.getSupportFragmentManager().findFragmentByTag("conflict_dialog");
        ((AlertDialog) conflict.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait covers both the service going idle and the nested file, because the
                // copy finishes after the click returns.
                return !service.isRunning() && new File(target, "dir/child.txt").isFile();
            }
        });
        // Replace overwrote the 7-byte file with the 300-byte source.
        assertEquals(300, new File(target, "a.txt").length());
        assertEquals(40, new File(target, "dir/child.txt").length());
        // A copy leaves the source in place.
        assertTrue(new File(source, "a.txt").isFile());
        // A finished paste empties the selection.
        assertTrue(SelectionHolder.getInstance().getItems().isEmpty());
        // The target listing refreshes afterwards to show the copied folder.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(to, target).contains("dir");
            }
        });
    }

    @Test
    public void moveTakesFilesAcrossAndAConflictAnsweredSkipLeavesBothSides() throws Exception {
        // A second file with no counterpart in dst, so it moves without a conflict.
        write(source, "b.txt", 5);
        // Another installed app's broadcast of an answer is not taken as the user's.
        PackageInfo other = new PackageInfo();
        // A second installed package, whose context is used to send a broadcast from another app.
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        final Context otherApp = app.createPackageContext("com.example.other", 0);
        SparseArray<FileItem> selection = new SparseArray<>();
        selection.put(0, FileItem.fromFile(new File(source, "a.txt")));
        selection.put(1, FileItem.fromFile(new File(source, "b.txt")));
        selection.put(2, FileItem.fromFile(new File(source, "dir")));
        // With 2 as the second argument the entries are moved: the assertions below find the
        // sources gone.
        SelectionHolder.getInstance().setSelection(selection, 2);

        // Collects conflict reports and the final result, which arrives through onError as
        // RESULT_SUCCESS.
        final List<String> events = new ArrayList<>();
        service.setListener(new ProcessCallback() {
            public void onProgress(int currentIndex, long diff) {
            }

            public void onError(String error) {
                events.add(error);
            }

            public void onFileProcessed(FileProcessService.ConflictInfo info) {
                // Each conflict is recorded with its proposed action and target name, then
                // answered twice: replace from the other package and skip from this app.
                events.add(info.action + " " + new File(info.target).getName());
                otherApp.sendBroadcast(new Intent("ACTION_REPLACE"));
                app.sendBroadcast(new Intent("ACTION_SKIP"));
            }
        });
        // Takes the target folder and its display name; progress and results come back through the
        // listener.
        service.startOperation(FileItem.fromFile(target), "dst");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("RESULT_SUCCESS");
            }
        });
        // The first event is the a.txt conflict, reported with ACTION_REPLACE.
        assertEquals("ACTION_REPLACE a.txt", events.get(0));
        // One conflict plus the result, so b.txt and dir raised no conflict.
        assertEquals(2, events.size());
        // a.txt kept its 7 bytes and its source remains, so the skip from this app was applied,
        // not the other package's replace.
        assertEquals(7, new File(target, "a.txt").length());
        assertTrue(new File(source, "a.txt").isFile());
        assertEquals(5, new File(target, "b.txt").length());
        // A move removes the moved sources.
        assertFalse(new File(source, "b.txt").exists());
        assertEquals(40, new File(target, "dir/child.txt").length());
        assertFalse(new File(source, "dir").exists());
    }

    @Test
    public void aFolderCopiesIntoAFolderWhosePathItsNameBegins() throws Exception {
        // The path of src2/in begins with the text of src's path but lies outside src, so this is
        // not a copy into its own subtree.
        File sibling = new File(source.getParentFile(), "src2/in");
        sibling.mkdirs();
        SparseArray<FileItem> selection = new SparseArray<>();
        selection.put(0, FileItem.fromFile(source));
        // Selects the whole src folder with 1 as the second argument, where the move test passes
        // 2.
        SelectionHolder.getInstance().setSelection(selection, 1);
        final List<String> errors = new ArrayList<>();
        service.setListener(new ProcessCallback() {
            public void onProgress(int currentIndex, long diff) {
            }

            public void onError(String error) {
                errors.add(error);
            }

            public void onFileProcessed(FileProcessService.ConflictInfo info) {
            }
        });
        service.startOperation(FileItem.fromFile(sibling), "in");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first reported message is the operation's result, so any entry ends the
                // wait.
                return !errors.isEmpty();
            }
        });
        // Success is delivered through onError as RESULT_SUCCESS.
        assertEquals("RESULT_SUCCESS", errors.get(0));
        // The folder lands as in/src, together with its nested file.
        assertEquals(300, new File(sibling, "src/a.txt").length());
        assertEquals(40, new File(sibling, "src/dir/child.txt").length());
    }
}
