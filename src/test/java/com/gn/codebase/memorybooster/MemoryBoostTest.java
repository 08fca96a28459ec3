/*
 * Robolectric tests that drive the memory-booster screens against the fake device that
 * MemoryTestSupport sets up. setUp first resets shared state, then installs four packages, adds
 * their usage rows and one white-list row, and gives each running service's pid a memory size.
 * Each test opens an activity and uses waitFor until its list is filled, because rows are built
 * off the main thread. It then clicks, long-presses or presses Back, and checks the rows, the
 * database, the recorded kills, the preferences and the next started activity.
 * RecordingActivityManager is installed as the ActivityManager shadow, so memory readings and
 * kills come from its static maps.
 */
package com.gn.codebase.memorybooster;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.activity.CleanMemoryActivity;
import com.gn.codebase.memorybooster.activity.MemoryDetailActivity;
import com.gn.codebase.memorybooster.activity.NoCleanActivity;
import com.gn.codebase.memorybooster.activity.WhiteListActivity;
import com.gn.codebase.memorybooster.fragment.BoostMemoryFragment;
import com.gn.codebase.memorybooster.fragment.NoCleanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.gn.codebase.memorybooster.MemoryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryTestSupport.RecordingActivityManager.class)
public class MemoryBoostTest {

    /**
     * Bytes in a megabyte: memoryOf returns bytes, so Beta's 300 * 1024 kB of private dirty memory
     * is expected back as 300 * MB.
     */
    private static final long MB = 1024 * 1024;

    @Before
    public void setUp() throws Exception {
        // Must run first: reset() points MemoryMonitor back at /proc/meminfo and clears the pid
        // maps, so meminfo() and the privateDirtyKb entries below would be undone if they came
        // before it.
        reset();
        // 3 GB in all; MemAvailable stands third, as on the kernels here.
        meminfo(3 * 1024 * 1024, 512 * 1024, 2048 * 1024, 64 * 1024, 1024 * 1024);
        // Flags 0 sets no ApplicationInfo flag bits on any of the four packages.
        installPackage("com.example.alpha", "Alpha", 0);
        installPackage("com.example.beta", "Beta", 0);
        installPackage("com.example.gamma", "Gamma", 0);
        installPackage("com.example.delta", "Delta", 0);
        // Alpha, Beta and Gamma start with retain 0 and memory 0; the test expects the app to
        // write the measured size into the memory column.
        for (String p : Arrays.asList("alpha", "beta", "gamma")) {
            insert("CONTENT_URI_KEY_APP_USAGE", "package", "com.example." + p, "retain", 0, "memory", 0L);
        }
        // Delta is the only row with retain 1, which the first test expects to show last and
        // unchecked.
        insert("CONTENT_URI_KEY_APP_USAGE", "package", "com.example.delta", "retain", 1, "memory", 0L);
        // gamma is white-listed, so its memory is never recorded.
        insert("CONTENT_URI_KEY_WHITE_LIST", "package", "com.example.gamma");
        // The pids tie each package to its privateDirtyKb entry below, which is given in kB.
        setRunningServices(runningService("com.example.alpha", 11), runningService("com.example.beta", 12),
                runningService("com.example.gamma", 13), runningService("com.example.delta", 14));
        RecordingActivityManager.privateDirtyKb.put(11, 100 * 1024);
        RecordingActivityManager.privateDirtyKb.put(12, 300 * 1024);
        // Gamma is the largest at 700 MB, so if the white list were ignored it would head the
        // list; the test checks that it is absent and that its memory stays 0.
        RecordingActivityManager.privateDirtyKb.put(13, 700 * 1024);
        RecordingActivityManager.privateDirtyKb.put(14, 500 * 1024);
    }

    /**
     * setup() runs create, start and resume. The list fills asynchronously, so this waits for
     * three rows: Alpha, Beta and Delta, with the white-listed Gamma left out.
     */
    private ActivityController<MemoryDetailActivity> openMemoryScreen() throws Exception {
        ActivityController<MemoryDetailActivity> controller = Robolectric.buildActivity(MemoryDetailActivity.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.memory_list);
        waitFor(() -> list.getChildCount() == 3);
        return controller;
    }

    /**
     * Reads the given view's text from each attached child in layout order; rows not yet laid out
     * are not counted.
     */
    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listShowsAppsByMemoryAndTheFabKillsOnlyTheCheckedOnes() throws Exception {
        MemoryDetailActivity activity = openMemoryScreen().get();
        RecyclerView list = activity.findViewById(R.id.memory_list);

        // Not retained first, largest first; the retained app last and unchecked.
        assertEquals(Arrays.asList("Beta", "Alpha", "Delta"), rowTexts(list, R.id.list_item_primary_memory));
        // Row order follows retain, then size: Beta 300 MB and Alpha 100 MB (retain 0, largest
        // first), then Delta 500 MB (retain 1).
        assertEquals(Arrays.asList("300 MB", "100 MB", "500 MB"), rowTexts(list, R.id.list_item_secondary_memory));
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.list_item_checkbox_memory)).isChecked());
        // 400 is 300 + 100 from the two checked rows; unchecked Delta's 500 MB is not counted.
        assertEquals("400", ((TextView) activity.findViewById(R.id.memory_release)).getText().toString());
        assertEquals(300 * MB, memoryOf("com.example.beta"));
        assertEquals(0, memoryOf("com.example.gamma"));

        // Uncheck Alpha: only Beta is left to free.
        list.getChildAt(1).performClick();
        assertEquals("300", ((TextView) activity.findViewById(R.id.memory_release)).getText().toString());
        // The FAB starts the kill of the checked rows and a clean-up.
        activity.findViewById(R.id.fab).performClick();

        // The cleaning happens off the main thread, so the test polls until Beta's stored memory
        // is zeroed.
        waitFor(() -> memoryOf("com.example.beta") == 0);
        // Only the checked Beta is killed; unchecked Alpha keeps its 100 MB row.
        assertEquals(Arrays.asList("com.example.beta"), RecordingActivityManager.killed);
        assertEquals(100 * MB, memoryOf("com.example.alpha"));
        // The preference holds the freed amount in bytes, the same unit as the usage rows.
        assertEquals(300 * MB, ServiceLocator.instance.getPreferenceStore().getLong("KEY_CLEANED_MEMORY", 0));
        assertTrue(ServiceLocator.instance.getPreferenceStore().getLong("KEY_CLEAN_TIMESTAMP", 0) > 0);

        // Advances the main looper's clock by 1.5 s, so that work posted with a delay up to that
        // runs and starts the result screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), result.getComponent().getClassName());
        // The percent checked next is 300 / 3072 MB = 9.77, rounded down to 9.
        assertEquals(300 * MB, result.getLongExtra("extra_key_free_memory", 0));
        // 300 MB of 3 GB.
        assertEquals(9, result.getIntExtra("extra_key_percent", 0));
        // The memory screen finishes itself once it has handed over to the result screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOffersForceCloseAndTheWhiteListGainsAndLosesThePackage() throws Exception {
        MemoryDetailActivity activity = openMemoryScreen().get();
        RecyclerView list = activity.findViewById(R.id.memory_list);

        // Row 0 is Beta, the largest row that is not retained.
        list.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler run before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The Settings intent carries the package as a package: URI.
        assertEquals("package:com.example.beta", settings.getDataString());

        // Row 1 is Alpha; the negative button of the same dialog adds the package to the white
        // list.
        list.getChildAt(1).performLongClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // packages() sorts by name, so Alpha precedes the Gamma row from setUp.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.gamma"), packages("CONTENT_URI_KEY_WHITE_LIST"));
        assertEquals(Arrays.asList("Beta", "Delta"), rowTexts(list, R.id.list_item_primary_memory));
        // The whitelisted app no longer counts toward the figure to free.
        assertEquals("300", ((TextView) activity.findViewById(R.id.memory_release)).getText().toString());

        // The white-list screen reads the same table, so it shows both entries.
        WhiteListActivity whiteList = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        final RecyclerView rows = whiteList.findViewById(R.id.list);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("Alpha", "Gamma"), rowTexts(rows, R.id.list_item_primary_wl));
        // Clicking a row marks Alpha for removal; the clean button then deletes the marked rows,
        // which happens asynchronously, hence the wait for a single row.
        rows.getChildAt(0).performClick();
        whiteList.findViewById(R.id.clean_button).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(Arrays.asList("com.example.gamma"), packages("CONTENT_URI_KEY_WHITE_LIST"));
        assertEquals(Arrays.asList("Gamma"), rowTexts(rows, R.id.list_item_primary_wl));
    }

    @Test
    public void boostResultCountsUpThenBackSetsTheFlagAndFinishes() {
        // Builds the same extras that the memory screen passes on after a clean.
        Intent intent = new Intent(app(), CleanMemoryActivity.class)
                .putExtra("extra_key_free_memory", 300 * MB).putExtra("extra_key_percent", 9);
        CleanMemoryActivity activity = Robolectric.buildActivity(CleanMemoryActivity.class, intent).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CLEAN_MEMORY") instanceof BoostMemoryFragment);
        // The result text has no space before MB, unlike the list rows' "300 MB".
        assertEquals("Freed 300MB of memory", ((TextView) activity.findViewById(R.id.boost_memory)).getText().toString());
        assertEquals("Your phone is 9% faster", ((TextView) activity.findViewById(R.id.boost_percent)).getText().toString());

        // The package is com.gn.droidoptimizer: no promotion screen, Back closes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Pressing Back records in preferences that a boost happened before the activity finishes.
        assertTrue(ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_MEMORY_BOOSTER_N", false));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROMOTION"));
    }

    @Test
    public void noCleanScreenHostsItsFragment() {
        // The no-clean screen needs no extras; setup() alone builds its fragment.
        Activity activity = Robolectric.buildActivity(NoCleanActivity.class).setup().get();
        View content = activity.findViewById(R.id.content);
        // The fragment sits in R.id.container, while R.id.content is visible.
        assertTrue(((NoCleanActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container) instanceof NoCleanFragment);
        assertEquals(View.VISIBLE, content.getVisibility());
        // The action bar title comes from the string resource, not from a literal.
        assertEquals(activity.getString(R.string.activity_title_no_boost), ((NoCleanActivity) activity).getSupportActionBar().getTitle());
    }
}
