/*
 * Robolectric tests of two result screens. CleanTrashActivity gets six trash sizes, draws them as
 * bars with their total in the title, and then closes. LargeFileActivity lists the given paths,
 * deletes the selected one after a confirmation dialog, and returns the deleted paths to its
 * caller.
 */
package com.gn.codebase.trashcleaner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.gn.codebase.trashcleaner.activity.CleanTrashActivity;
import com.gn.codebase.trashcleaner.activity.LargeFileActivity;
import com.gn.codebase.util.FileSizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.gn.codebase.trashcleaner.TrashTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanResultAndLargeFileTest {

    @Test
    public void resultChartShowsTheSixGroupSizesAndTheTotalThenCloses() {
        // Six byte sizes, one per bar, summing to 2048+4096+0+1024+4096+8192 = 19456, the total
        // expected in the title. The zero checks that an empty group still gets its own bar.
        long[] amounts = {2048, 4096, 0, 1024, 4096, 8192};
        Intent intent = new Intent(app(), CleanTrashActivity.class).putExtra("EXTRA_KEY_TRASH_AMOUNT", amounts);
        CleanTrashActivity activity = Robolectric.buildActivity(CleanTrashActivity.class, intent).setup().get();
        BarChart chart = activity.findViewById(R.id.clean_result);

        // After the ripple the chart fills; 3 s later the screen moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(String.format(activity.getString(R.string.activity_title_clean_done),
                FileSizeFormatter.formatSizeOneDecimal(19456)), activity.getTitle().toString());
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        assertEquals(6, bars.getEntryCount());
        // Bars keep the array's order, and each Y value is compared as a whole byte count.
        for (int i = 0; i < 6; i++) assertEquals(amounts[i], (long) bars.getEntryForIndex(i).getY());
        // Run as com.gn.droidoptimizer, the screen closes without the promotion.
        assertTrue(activity.isFinishing());
        // No fragment with the FRAGMENT_PROMOTION tag may have been added before closing.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROMOTION"));
    }

    @Test
    public void largeFileDeleteRemovesOnlyTheChosenFileAndReturnsItsPath() throws Exception {
        File root = storageRoot();
        // Two real files of 2000 and 3000 bytes under the storage root; only the first is selected
        // for deletion.
        File chosen = file(root, "big/one.bin", 2000);
        File kept = file(root, "big/two.bin", 3000);
        Intent intent = new Intent(app(), LargeFileActivity.class)
                .putExtra("SCANNED_LARGE_FILES_PATHS", new String[]{chosen.getAbsolutePath(), kept.getAbsolutePath()});
        final LargeFileActivity activity = Robolectric.buildActivity(LargeFileActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter() != null);

        // Tapping a row selects it, and delete then acts only on selected rows, behind a
        // confirmation dialog.
        row(list, chosen.getAbsolutePath()).performClick();
        activity.findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Deletion runs asynchronously, and the list shrinking to one row marks it as done.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(chosen.exists());
        assertTrue(kept.exists());

        // Leaving by back must set RESULT_OK with exactly the deleted path in
        // DELETED_LARGE_FILES_PATHS.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(chosen.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("DELETED_LARGE_FILES_PATHS"));
    }
}
