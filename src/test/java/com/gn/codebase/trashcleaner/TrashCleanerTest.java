/*
 * Robolectric tests for the junk scanner, the cleaner and the white list. Before each test, a file
 * tree is built on the emptied primary storage root: app cache, leftover app data, a temp file, an
 * empty folder, a white-listed folder, an archive apk and a 10 MB file. One installed package is
 * also given cache stats. The scan helper binds the analysing service first, then opens the detail
 * screen and waits for its total line. The tests then read the adapter's groups and paths, run the
 * clean service by hand from the intent the screen started, and edit the white list from both
 * screens. The last test uses the scanner and the cleaner database without any screen. Judging by
 * the size assertions, group indices 0 to 5 are app cache, residual, ad, temp, empty folder and
 * apk.
 */
package com.gn.codebase.trashcleaner;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.activity.CleanTrashActivity;
import com.gn.codebase.trashcleaner.activity.TrashDetailActivity;
import com.gn.codebase.trashcleaner.activity.WhiteListActivity;
import com.gn.codebase.trashcleaner.adapter.TrashListAdapter;
import com.gn.codebase.trashcleaner.database.CleanerDatabase;
import com.gn.codebase.trashcleaner.junk.JunkItem;
import com.gn.codebase.trashcleaner.junk.SystemJunkItem;
import com.gn.codebase.trashcleaner.scan.TrashScanner;
import com.gn.codebase.trashcleaner.service.AnalysisListener;
import com.gn.codebase.trashcleaner.service.TrashAnalysingService;
import com.gn.codebase.trashcleaner.service.TrashCleanService;
import com.gn.codebase.util.CryptoUtils;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.gn.codebase.trashcleaner.TrashTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * All fields are rebuilt by makeTree before each test, since every test starts from a new
 * application and an emptied storage root.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashCleanerTest {

    /**
     * The white-list content uri, read from the service locator under its key.
     */
    private Uri whiteList;
    private File root, appCache, goneApp, temp, empty, kept, apk, movie;

    @Before
    public void makeTree() throws Exception {
        // Storage permissions are granted before any scan, because the scanner walks external
        // storage.
        grantStorage();
        whiteList = Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_TRASH_CLEANER"));
        root = storageRoot();
        // An installed package with 200 KB (204800 bytes) of cache in its stats becomes the one
        // deep-cache item, shown with this label.
        PackageInfo cached = installApp("com.example.cached", "Cached App");
        PackageStats stats = new PackageStats("com.example.cached");
        stats.cacheSize = 200 * 1024;
        shadowOf(app().getPackageManager()).addPackage(cached, stats);
        // A 3000-byte file inside the installed package's external cache folder.
        appCache = dir(root, "Android/data/com.example.cached/cache");
        file(appCache, "a.bin", 3000);
        // Data left by a package that is not installed; the scan reports it as residual.
        goneApp = dir(root, "Android/data/com.example.gone");
        file(goneApp, "files/left.bin", 5000);
        temp = file(root, "notes.tmp", 700);
        empty = dir(root, "EmptyDir");
        kept = dir(root, "KeptDir");
        // The archive info names a package that is not installed. The apk is found but starts
        // unchecked, which is why its group shows 0/1.
        apk = file(root, "old.apk", 900);
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.old";
        archive.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        movie = new File(root, "movie.mkv");
        // setLength makes a 10 MiB (10485760-byte) file without writing its content; it is the
        // only file big enough for the large-file group.
        try (RandomAccessFile out = new RandomAccessFile(movie, "rw")) {
            out.setLength(10L * 1024 * 1024);
        }
        // The white-list stores the folder's absolute path in the package column, and the scan
        // must skip that folder.
        ContentValues row = new ContentValues();
        row.put("name", "KeptDir");
        row.put("package", kept.getAbsolutePath());
        row.put("trash_group", 5);
        app().getContentResolver().insert(whiteList, row);
    }

    private TrashDetailActivity scan() throws Exception {
        // The binder must be registered before the activity binds in onCreate; otherwise the scan
        // would never start.
        bindAnalysingService();
        final TrashDetailActivity activity = Robolectric.buildActivity(TrashDetailActivity.class).setup().get();
        // Formatting with an empty argument leaves only the fixed part of the total line, so
        // endsWith matches whatever size is shown.
        final String done = String.format(activity.getString(R.string.total_potential_clean), "");
        waitUntil(() -> ((TextView) activity.findViewById(R.id.trash_progress)).getText().toString().endsWith(done));
        return activity;
    }

    private static TrashListAdapter adapter(TrashDetailActivity activity) {
        return (TrashListAdapter) ((RecyclerView) activity.findViewById(R.id.trash_list)).getAdapter();
    }

    @Test
    public void scanSortsTheTreeIntoGroupsAndSkipsTheWhiteListedFolder() throws Exception {
        TrashDetailActivity activity = scan();
        TrashListAdapter adapter = adapter(activity);

        // Selected at the start: app cache, residual, temp and empty-folder groups, by absolute path.
        assertEquals(Arrays.asList(appCache.getAbsolutePath(), goneApp.getAbsolutePath(), temp.getAbsolutePath(), empty.getAbsolutePath()),
                adapter.getSelectedPaths());
        // Deep-cache items keep the package name in systemPath and the app label in path.
        assertEquals(1, adapter.getDeepCacheItems().size());
        assertEquals("com.example.cached", ((SystemJunkItem) adapter.getDeepCacheItems().get(0)).systemPath);
        assertEquals("Cached App", adapter.getDeepCacheItems().get(0).path);
        assertEquals(1, adapter.getLargeFileItems().size());
        assertEquals(movie.getAbsolutePath(), ((com.gn.codebase.trashcleaner.junk.JunkNamedItem) adapter.getLargeFileItems().get(0)).label);

        RecyclerView list = activity.findViewById(R.id.trash_list);
        // These rows work as assertions. The group headers show checked/total counts for checkable
        // groups and a single total for the big-file group.
        row(list, activity.getString(R.string.group_redundant_apk) + " (0/1)");
        row(list, activity.getString(R.string.group_big_file) + " (1)");
        // The deep-cache row counts the cache of the package that answered last.
        assertTrue(texts(row(list, activity.getString(R.string.group_deep_cache) + " (1)"))
                .contains(FileSizeFormatter.formatSizeOneDecimal(200 * 1024)));
        assertFalse(adapter.getSelectedPaths().contains(kept.getAbsolutePath()));
    }

    @Test
    public void cleaningDeletesExactlyTheSelectedPathsAndOpensTheResult() throws Exception {
        // Two folders of one ad type form one group, counted once.
        File adOne = dir(root, ".chartboost"), adTwo = dir(root, "__chartboost");
        file(adOne, "ad.bin", 2500);
        file(adTwo, "ad.bin", 1000);
        TrashDetailActivity activity = scan();
        // Sizes are captured before cleaning; the result screen should receive this same array.
        long[] amounts = adapter(activity).getGroupSizes();
        // The size of an empty folder is whatever the file system reports for the directory entry,
        // so it is read rather than written as a constant.
        long emptySize = empty.length();
        activity.findViewById(R.id.fab).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        // The analysing service may come first in the started-services queue, so it is skipped to
        // reach the clean service.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service.getComponent().getClassName().equals(TrashAnalysingService.class.getName())) {
            service = shadowOf(activity).getNextStartedService();
        }
        assertEquals(TrashCleanService.class.getName(), service.getComponent().getClassName());
        // With a default of true, this passes only if the extra is present and set to false.
        assertFalse(service.getBooleanExtra("TRASH_APP_CACHE", true));
        // Runs the intent service synchronously on this thread, so the files are gone by the next
        // line.
        Robolectric.buildIntentService(TrashCleanService.class, service).create().handleIntent();
        // The static list of paths for the service is cleared once the service has run.
        assertEquals(null, TrashCleanService.pendingPaths);
        for (File gone : new File[]{appCache, goneApp, temp, empty, adOne, adTwo}) assertFalse(gone.getPath(), gone.exists());
        for (File stays : new File[]{kept, apk, movie}) assertTrue(stays.getPath(), stays.exists());

        // The result screen opens after the list's exit animation.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanTrashActivity.class.getName(), result.getComponent().getClassName());
        assertArrayEquals(amounts, result.getLongArrayExtra("EXTRA_KEY_TRASH_AMOUNT"));
        // The starting selection adds up to 3000 + 5000 + 700 plus the empty folder, spread over
        // groups 0, 1, 3 and 4.
        assertEquals(3000 + 5000 + 700 + emptySize, amounts[0] + amounts[1] + amounts[3] + amounts[4]);
        assertEquals(2500 + 1000, amounts[2]);
        // The stored cleaned total is the sum of all six group sizes; its -1 default would show
        // that nothing was stored.
        assertEquals(amounts[0] + amounts[1] + amounts[2] + amounts[3] + amounts[4] + amounts[5],
                ServiceLocator.instance.getPreferenceStore().getLong("KEY_CLEANED_TRASH", -1));
    }

    @Test
    public void whiteListGainsALongPressedItemAndLosesTheCheckedRow() throws Exception {
        TrashDetailActivity activity = scan();
        RecyclerView list = activity.findViewById(R.id.trash_list);
        // Clicking a group header expands it, so its children become rows.
        row(list, activity.getString(R.string.group_temp) + " (1/1)").performClick();
        // A long press on a child opens the add-to-white-list dialog.
        row(list, "notes.tmp").performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(adapter(activity).getSelectedPaths().contains(temp.getAbsolutePath()));

        Map<String, String> rows = whiteListRows();
        // The cursor returns the group as a string; "3" is the temp group, matching index 3 in the
        // group sizes.
        assertEquals("3", rows.get(temp.getAbsolutePath()));

        final WhiteListActivity screen = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        final RecyclerView shown = screen.findViewById(R.id.list);
        // The white-list screen lists KeptDir and notes.tmp; the wait covers its background load.
        waitUntil(() -> shown.getAdapter().getItemCount() == 2);
        // Clicking a row checks it, and the clean button deletes only the checked rows from the
        // white list.
        row(shown, "notes.tmp").performClick();
        screen.findViewById(R.id.clean_button).performClick();
        rows = whiteListRows();
        assertEquals(1, rows.size());
        assertTrue(rows.containsKey(kept.getAbsolutePath()));
    }

    /**
     * Maps each white-listed path to its group as a string; if a path appeared twice, the later
     * row would replace the earlier one.
     */
    private Map<String, String> whiteListRows() {
        Map<String, String> rows = new HashMap<>();
        try (Cursor c = app().getContentResolver().query(whiteList, new String[]{"package", "trash_group"}, null, null, null)) {
            while (c.moveToNext()) rows.put(c.getString(0), c.getString(1));
        }
        return rows;
    }

    @Test
    public void groupSizesFollowTheCheckedChildren() throws Exception {
        TrashDetailActivity activity = scan();
        TrashListAdapter adapter = adapter(activity);
        RecyclerView list = activity.findViewById(R.id.trash_list);
        long total = adapter.getTotalSize();
        // The temp group holds only notes.tmp, so its size is its 700 bytes.
        assertEquals(700, adapter.getGroupSizes()[3]);

        row(list, activity.getString(R.string.group_temp) + " (1/1)").performClick();
        // Unchecking the only temp child brings the group size to zero and lowers the total by
        // 700.
        row(list, "notes.tmp").performClick();
        assertEquals(0, adapter.getGroupSizes()[3]);
        assertEquals(total - 700, adapter.getTotalSize());

        row(list, activity.getString(R.string.group_redundant_apk) + " (0/1)").performClick();
        // Checking the apk adds its 900 bytes to group 5, adds it to the selected paths and adds
        // 900 to the total.
        row(list, "old.apk").performClick();
        assertEquals(900, adapter.getGroupSizes()[5]);
        assertTrue(adapter.getSelectedPaths().contains(apk.getAbsolutePath()));
        assertEquals(total - 700 + 900, adapter.getTotalSize());
    }

    @Test
    public void residualFolderIsFoundThroughARowOfTheCleanerDatabase() throws Exception {
        // This folder is not under Android/data, so the scan can report it only through a database
        // row.
        File folder = dir(root, "OldGameData");
        file(folder, "save.dat", 4000);
        ContentValues row = new ContentValues();
        // The n and p columns hold encrypted name and package. The f column holds the SHA-1 of the
        // folder name joined to a fixed suffix. The assertion below shows the scanner matched the
        // folder this way and reported the decrypted name.
        row.put("n", CryptoUtils.encrypt("Old Game"));
        row.put("p", CryptoUtils.encrypt("com.example.oldgame"));
        row.put("f", CryptoUtils.sha1("OldGameData" + "gun"));
        new CleanerDatabase(app()).getWritableDatabase().insert("t", null, row);

        // Results are keyed by task name, so a task reporting twice would keep only its last list.
        final Map<String, ArrayList<JunkItem>> results = new HashMap<>();
        new TrashScanner(app()).startWithListener(new AnalysisListener() {
            @Override
            public void onScanProgress(String taskName, String currentCount, String scannedPackage) {
            }

            @Override
            public void onScanResult(String taskName, ArrayList<JunkItem> junks) {
                results.put(taskName, junks);
            }
        });
        // The scan is finished once seven tasks have reported.
        waitUntil(() -> results.size() == 7);
        List<String> titles = new ArrayList<>();
        for (JunkItem item : results.get(app().getString(R.string.group_residual_junk))) titles.add(item.path);
        // The residual group reports the missing package by its name first, then the database
        // match by its decrypted name.
        assertEquals(Arrays.asList("com.example.gone", "Old Game"), titles);
    }
}
