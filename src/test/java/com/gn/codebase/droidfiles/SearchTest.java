/*
 * Runs SearchActivity over a small tree under the storage root, submitting queries through
 * onQueryTextSubmit and waiting for the progress view to become GONE as the sign the background
 * search is done. The tree mixes case, depth two levels below Docs, and a matching empty folder,
 * so the single query "rePORT" checks case-insensitive, recursive, substring matching over both
 * files and folders. Result order is not relied on: names are sorted before comparison and rows
 * are found by name before clicking.
 */
package com.gn.codebase.droidfiles;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.codebase.droidfiles.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.gn.codebase.droidfiles.FilesTestSupport.mountStorage;
import static com.gn.codebase.droidfiles.FilesTestSupport.texts;
import static com.gn.codebase.droidfiles.FilesTestSupport.waitFor;
import static com.gn.codebase.droidfiles.FilesTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SearchActivity: a recursive, case-insensitive name search under the folder it is given. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFindsNamesByAnyPartAndOpensFoldersAndFiles() throws Exception {
        File root = mountStorage();
        write(new File(root, "Docs"), "Report.PDF", 10);
        write(new File(root, "Docs/deep/deeper"), "my_report.txt", 10);
        write(new File(root, "Music"), "song.mp3", 10);
        // Old reports is an empty folder whose name matches; song.mp3 must not appear for the
        // first query.
        new File(root, "Old reports").mkdirs();

        Intent intent = new Intent().putExtra("KEY_PATH", root.getAbsolutePath());
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_result_list);
        activity.onQueryTextSubmit("rePORT");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.search_progress).getVisibility() == View.GONE;
            }
        });
        List<String> names = texts(results, R.id.list_item_primary_file);
        // String order puts uppercase letters before lowercase, so "Old reports" and "Report.PDF"
        // precede "my_report.txt".
        Collections.sort(names);
        assertEquals(Arrays.asList("Old reports", "Report.PDF", "my_report.txt"), names);

        // A folder opens in the file browser, a file in its viewer.
        names = texts(results, R.id.list_item_primary_file);
        results.getChildAt(names.indexOf("Old reports")).performClick();
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(root, "Old reports").getAbsolutePath(), folder.getStringExtra("KEY_PATH"));
        results.getChildAt(names.indexOf("my_report.txt")).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // A new query starts from an empty list.
        activity.onQueryTextSubmit("song");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.search_progress).getVisibility() == View.GONE;
            }
        });
        // Exactly one row, so none of the three earlier results remain.
        assertEquals(Arrays.asList("song.mp3"), texts(results, R.id.list_item_primary_file));
    }
}
