/*
 * Drives the scan-and-clean screen: it binds to TrashAnalysingService, takes per-group sizes and
 * item lists through the AnalysisListener callbacks, and feeds them into a TrashListAdapter. Each
 * finished group sets one bit in loadedGroups, and only when the mask is full does the list become
 * selectable and the clean button appear. Cleaning passes the selected paths to TrashCleanService
 * through its static pendingPaths field and starts that service. It then plays a timed clearing
 * animation before handing the group sizes to CleanTrashActivity. Back navigation, dismissing
 * dialogs and results from child screens all depend on the scan mask and the cleaning flag.
 */
package com.gn.codebase.trashcleaner.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gn.codebase.adapter.animator.EntranceItemAnimator;
import com.gn.codebase.adapter.animator.MemoryItemAnimator;
import com.gn.codebase.core.ServiceLocator;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.adapter.OnCleanActionListener;
import com.gn.codebase.trashcleaner.adapter.TrashListAdapter;
import com.gn.codebase.trashcleaner.junk.JunkItem;
import com.gn.codebase.trashcleaner.scan.CleanReminderScheduler;
import com.gn.codebase.trashcleaner.service.AnalysisListener;
import com.gn.codebase.trashcleaner.service.TrashAnalysingService;
import com.gn.codebase.trashcleaner.service.TrashCleanService;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.PermissionHelper;

import java.util.ArrayList;

public class TrashDetailActivity extends AppCompatActivity implements OnCleanActionListener, AnalysisListener
{
    /**
     * One per instance. onBackPressed clears every callback on it, which cancels the delayed
     * steps of startCleaning.
     */
    private final Handler               handler             = new Handler();
    /**
     * Assigned in onServiceConnected and reset to null on disconnect or in onDestroy, so it is
     * non-null only while bound.
     */
    private TrashAnalysingService       analysingService    = null;
    /**
     * Set only by startCleaning. Once true, onBackPressed skips the animation and opens the clean
     * page at once.
     */
    private boolean                     cleaning            = false;
    /**
     * Bitmask of groups whose items have arrived. Before Android 6.0, onCreate presets the
     * deep-cache bit.
     */
    private long                        loadedGroups        = 0;
    /**
     * Always kept equal to internalCacheSize + externalCacheSize wherever either part changes.
     */
    private long                        cacheSize           = 0;
    private long                        internalCacheSize   = 0;
    private long                        externalCacheSize   = 0;
    private long                        residualJunkSize    = 0;
    private long                        adJunkSize          = 0;
    private long                        tempSize            = 0;
    private long                        emptyFolderSize     = 0;
    private long                        redundantApkSize    = 0;
    private long                        bigFileSize         = 0;
    /**
     * Last total read from the adapter by updateTotals. startCleaning stores it as the cleaned
     * amount without reading the adapter again.
     */
    private long                        selectedSize        = 0;
    /**
     * Bit 0 is not used; the eight groups use bits 1 to 8.
     */
    private long                        flagCache           = 1 << 1;
    private long                        flagResidualJunk    = 1 << 2;
    private long                        flagAdJunk          = 1 << 3;
    private long                        flagTemp            = 1 << 4;
    private long                        flagEmptyFolder     = 1 << 5;
    private long                        flagRedundantApk    = 1 << 6;
    private long                        flagBigFile         = 1 << 7;
    private long                        flagDeepCache       = 1 << 8;
    /**
     * Sum of the eight flags: 2+4+8+16+32+64+128+256 = 510. The scan counts as complete only when
     * loadedGroups equals this exactly.
     */
    private long                        allGroupsMask       = flagCache | flagResidualJunk | flagAdJunk | flagTemp | flagEmptyFolder | flagRedundantApk | flagBigFile | flagDeepCache;

    private CollapsingToolbarLayout     collapsingToolbar   = null;
    private AppBarLayout                appBarLayout        = null;
    private RecyclerView                trashList           = null;
    private TextView                    totalSizeText       = null;
    private TextView                    totalUnitText       = null;
    private TextView                    progressText        = null;
    private FloatingActionButton        fab                 = null;
    private TrashListAdapter            adapter             = null;
    /**
     * Before Android 6.0, internal and external cache lists are held here until both arrive, then
     * merged into internalCacheItems.
     */
    private ArrayList<JunkItem>         externalCacheItems  = null;
    private ArrayList<JunkItem>         internalCacheItems  = null;
    /**
     * The most recent confirm or quit-scan dialog. checkScanComplete dismisses it if it is still
     * open when the scan ends.
     */
    private AlertDialog                 dialog              = null;

    /**
     * Hides the button when scrolling down (dy > 0) and shows it otherwise. It is attached only
     * after a scan that found something, and removed when cleaning starts.
     */
    private RecyclerView.OnScrollListener scrollListener    = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            if(dy > 0){
                fab.hide();
            }else{
                fab.show();
            }
        }
    };

    /**
     * Runs either 800 ms after the clear animation or directly from onBackPressed. finish() keeps
     * the detail screen out of the back stack.
     */
    private Runnable openCleanPageTask = new Runnable()
    {
        @Override
        public void run()
        {
            Intent   intent = new Intent(TrashDetailActivity.this, CleanTrashActivity.class);

            intent.putExtra("EXTRA_KEY_TRASH_AMOUNT", adapter.getGroupSizes());

            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use the stored theme.
        setTheme(ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.TrashCleanerAppTheme));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_clean_detail);

        PermissionHelper.requestPermissions(this, 1001);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Stays hidden through the scan. checkScanComplete shows it only when non-big-file junk
        // was found.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checks run in this order: nothing selected, then a clean already pending
                // (pendingPaths non-null), then the confirmation preference (default true), and
                // only then a direct start.
                if(adapter.getTotalSize() == 0){
                    Snackbar.make(trashList, R.string.no_trash_selected, Snackbar.LENGTH_SHORT).setAction(null, null).show();
                }else if(TrashCleanService.pendingPaths != null){
                    Snackbar.make(trashList, "Clean service not available, please try again later", Snackbar.LENGTH_SHORT).setAction(null, null).show();
                }else if(ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_CLEANE_NOTIFY", true)){
                    showCleanConfirmDialog();
                }else{
                    Intent  intent = new Intent(TrashDetailActivity.this, TrashCleanService.class);

                    // The selected paths travel in the static field, not in the intent. Only the
                    // app-cache flag goes into the extras.
                    TrashCleanService.pendingPaths = adapter.getSelectedPaths();

                    intent.putExtra("TRASH_APP_CACHE", adapter.hasCacheItem());
                    startService(intent);
                    startCleaning();
                }
            }
        });

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitle("");

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true, true);

        totalSizeText = (TextView) findViewById(R.id.trash_total);
        totalUnitText = (TextView) findViewById(R.id.trash_total_unit);
        progressText  = (TextView) findViewById(R.id.trash_progress);
        progressText.setGravity(Gravity.LEFT);

        trashList = (RecyclerView) findViewById(R.id.trash_list);
        trashList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling stays off during the scan and is re-enabled in checkScanComplete once
        // results exist.
        trashList.setHasFixedSize(true);
        trashList.setMotionEventSplittingEnabled(false);
        trashList.setNestedScrollingEnabled(false);

        EntranceItemAnimator itemAnimator = new EntranceItemAnimator();

        itemAnimator.setRemoveDuration(300);
        itemAnimator.setSupportsChangeAnimations(false);
        trashList.setItemAnimator(itemAnimator);
        trashList.addItemDecoration(new DividerItemDecoration(this, 1));

        adapter = new TrashListAdapter(this, this);
        trashList.setAdapter(adapter);

        PermissionHelper.requestPermissions(this, 1001);

        // Schedules the reminder on every creation while the preference is on, which is its
        // default.
        if(ServiceLocator.instance.getPreferenceStore().getBoolean(getString(R.string.pref_key_trash_clean_remind), true)){
            new CleanReminderScheduler(this).scheduleCleanRemind();
        }

        // Deep cache is not scanned separately before Android 6.0
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Before Android 6.0, internal cache is merged into the plain cache group and no
            // deep-cache result is counted. Presetting this bit lets the mask still reach 510.
            loadedGroups |= flagDeepCache;
        }

        Intent  intent = new Intent(this, TrashAnalysingService.class);

        // Scanning does not start here. It starts in onServiceConnected, once the binder is
        // available.
        bindService(intent, analysingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onDestroy()
    {
        // Drops the pending clean-animation steps so openCleanPageTask cannot start an activity
        // after this one is destroyed.
        handler.removeCallbacksAndMessages(null);

        if(analysingService != null){
            analysingService.setListener(null);
            analysingService = null;
        }
        // Matches the bindService call in onCreate, so it runs on every destroy.
        unbindService(analysingConnection);

        super.onDestroy();
    }

    protected ServiceConnection analysingConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            TrashAnalysingService.LocalBinder   binder = (TrashAnalysingService.LocalBinder) iBinder;

            analysingService = binder.getService();
            // The listener is set before startScanners so that callbacks from the scan reach this
            // activity.
            analysingService.setListener(TrashDetailActivity.this);
            analysingService.startScanners();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            analysingService.setListener(null);
            analysingService = null;
        }
    };

    private void  showPotentialClean(long junkSize)
    {
        progressText.setGravity(Gravity.CENTER);
        // A zero size shows the "nothing to clean" string. Otherwise the size is formatted with
        // one decimal place.
        progressText.setText(junkSize == 0 ? getString(R.string.total_potential_clean_no) :
                String.format(getString(R.string.total_potential_clean), FileSizeFormatter.formatSizeOneDecimal(junkSize)));
    }

    private void  showCleanConfirmDialog()
    {
        final AppCompatCheckBox checkBox    = new AppCompatCheckBox(this);

        checkBox.setText(R.string.dialog_trash_clean_check_box);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME",
                R.style.AppCompatTrashCleanerAlertDialogStyle));

        // The checkbox is inset from the left by the dialog margin dimension.
        builder.setTitle(R.string.dialog_trash_clean_title).setMessage(R.string.dialog_trash_clean_msg).setView(checkBox,
                getResources().getDimensionPixelSize(R.dimen.dialog_margin), 0, 0, 0)
                .setPositiveButton(R.string.dialog_proceed_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A checked box turns the confirmation preference off, so later presses of
                        // the button start cleaning directly.
                        if(checkBox.isChecked()) ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_CLEANE_NOTIFY", false);

                        Intent   intent = new Intent(TrashDetailActivity.this, TrashCleanService.class);

                        // Same start sequence as the direct branch in the button listener: paths,
                        // cache flag, service, animation.
                        TrashCleanService.pendingPaths = adapter.getSelectedPaths();
                        intent.putExtra("TRASH_APP_CACHE", adapter.hasCacheItem());
                        startService(intent);

                        startCleaning();
                    }
                }).setNegativeButton(android.R.string.cancel, null);

        dialog = builder.create();
        dialog.show();
    }

    private void  updateTotals()
    {
        selectedSize = adapter.getTotalSize();

        totalSizeText.setText(FileSizeFormatter.formatSizeOptionalUnit(selectedSize, false));
        totalUnitText.setText(FileSizeFormatter.getSizeUnit(selectedSize));
    }

    private void  checkScanComplete()
    {
        // No other bits are ever set, so equality means all eight groups have reported.
        if(loadedGroups == allGroupsMask){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }

            // Big files are left out of totalJunk. For example, 50 MB of big files and no other
            // junk makes the list selectable and shows 50 MB potential, but the button stays
            // hidden.
            long    totalJunk = cacheSize + residualJunkSize + adJunkSize + tempSize + emptyFolderSize + redundantApkSize;
            long    totalSize = bigFileSize + totalJunk;

            if(totalSize > 0){
                trashList.setNestedScrollingEnabled(true);
                trashList.addOnScrollListener(scrollListener);
                adapter.enableSelection();

                if(totalJunk > 0) fab.show();
                else fab.hide();
            }else{
                // Nothing was found, so selection stays off and the button stays hidden.
                Snackbar.make(trashList, R.string.trash_not_found, Snackbar.LENGTH_LONG).setAction(null, null).show();
            }

            showPotentialClean(totalSize);
        }
    }

    /**
     * Sequence: lock the list, rebuild the items, record selectedSize, then after 1000 ms swap the
     * animator and clear the items, and after another 800 ms open the clean page. The total is
     * about 1.8 s unless back is pressed.
     */
    private void startCleaning()
    {
        cleaning = true;
        appBarLayout.setExpanded(true, true);
        trashList.removeOnScrollListener(scrollListener);
        // The listener is never removed, because the activity finishes at the end of the sequence.
        trashList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                // Intercepts all touch events within this list to disable scrolling
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e)
            {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
            {

            }
        });
        fab.hide();
        progressText.setText(getString(R.string.trash_cleaning));
        adapter.rebuildItems();
        ServiceLocator.instance.getPreferenceStore().putLong("KEY_CLEANED_TRASH", selectedSize);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The entrance animator is replaced by MemoryItemAnimator with 400 ms timings for
                // the clear-all animation.
                trashList.setItemAnimator(new MemoryItemAnimator());
                trashList.getItemAnimator().setRemoveDuration(400);
                trashList.getItemAnimator().setChangeDuration(400);
                trashList.getItemAnimator().setMoveDuration(400);
                adapter.clearItems();
                handler.postDelayed(openCleanPageTask, 800);
            }
        }, 1000);
    }

    @Override
    public void onPrimaryAction()
    {
        updateTotals();
    }

    @Override
    public void onSecondaryAction()
    {
        // Brings the button back if scrolling or a junk total of zero left it hidden.
        if(!fab.isShown()) fab.show();
    }

    @Override
    public void onDismiss()
    {
        updateTotals();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results that carry data are handled. Request code 1 updates big files
        // and request code 0 updates deep cache.
        if(resultCode == RESULT_OK && data != null){
            if(requestCode == 1){
                if(adapter.getLargeFileItems() != null){
                    ArrayList<String>   deletedPaths = data.getStringArrayListExtra("DELETED_LARGE_FILES_PATHS");

                    // The adapter removes the returned paths and reports the group's remaining
                    // size. The potential total is then rebuilt from the stored per-group sizes.
                    bigFileSize = adapter.removeLargeFiles(deletedPaths);
                    showPotentialClean(cacheSize + residualJunkSize + adJunkSize + tempSize + emptyFolderSize + redundantApkSize + bigFileSize);
                }
            }else if(requestCode == 0 && adapter.getDeepCacheItems() != null){
                ArrayList<String>   deletedPaths = data.getStringArrayListExtra("DELETED_DEEP_CACHE_APPS");

                // Only the internal part changes here, so cacheSize is recomputed from it and the
                // unchanged external size.
                internalCacheSize = adapter.removeDeepCacheItems(deletedPaths);
                cacheSize = internalCacheSize + externalCacheSize;
                showPotentialClean(cacheSize + residualJunkSize + adJunkSize + tempSize + emptyFolderSize + redundantApkSize + bigFileSize);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // During the scan, back asks for confirmation. After the scan, it either fast-forwards an
        // ongoing clean or simply closes the screen.
        if(loadedGroups == allGroupsMask){
            if(cleaning){
                // Cancelling the delayed steps first stops openCleanPageTask from running a second
                // time.
                handler.removeCallbacksAndMessages(null);
                openCleanPageTask.run();
            }else{
                finish();
                overridePendingTransition(R.anim.scale_in, R.anim.pull_down_out);
            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this, ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME",
                    R.style.AppCompatTrashCleanerAlertDialogStyle));

            builder.setMessage(R.string.trash_scanning_quit).setPositiveButton(R.string.dialog_continue_scan, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    //do nothing
                }
            }).setNegativeButton(R.string.dialog_quit_scan, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                    overridePendingTransition(R.anim.scale_in, R.anim.pull_down_out);
                }
            });

            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onScanProgress(String state, String size, String  progressMessage)
    {
        // The progress line is updated on every call. A null state means the call carries a
        // message only, with no size.
        progressText.setText(getString(R.string.scanning) + progressMessage);

        if(state != null) {
            // The size arrives as a decimal string; a non-numeric value throws
            // NumberFormatException here.
            long parsedSize = Long.parseLong(size);

            // Internal cache size is shown differently by version. Before 6.0 it goes under the
            // combined cache group with the external size added. From 6.0 it stands alone as deep
            // cache.
            if (state.equals(getString(R.string.group_internal_cache))) {
                internalCacheSize = parsedSize;
                cacheSize         = internalCacheSize + externalCacheSize;

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    adapter.updateGroupSize(getString(R.string.group_cache), cacheSize);
                }else{
                    adapter.updateGroupSize(getString(R.string.group_deep_cache), internalCacheSize);
                }
            } else if (state.equals(getString(R.string.group_external_cache))) {
                externalCacheSize = parsedSize;
                cacheSize         = internalCacheSize + externalCacheSize;

                // From 6.0 the cache group shows only external cache, because internal cache has
                // its own deep-cache group.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    adapter.updateGroupSize(getString(R.string.group_cache), cacheSize);
                }else{
                    adapter.updateGroupSize(getString(R.string.group_cache), externalCacheSize);
                }
            } else {
                if (state.equals(getString(R.string.group_residual_junk))) {
                    residualJunkSize = parsedSize;
                } else if (state.equals(getString(R.string.group_ad_junk))) {
                    adJunkSize = parsedSize;
                } else if (state.equals(getString(R.string.group_temp))) {
                    tempSize = parsedSize;
                } else if (state.equals(getString(R.string.group_empty_folder))) {
                    emptyFolderSize = parsedSize;
                } else if (state.equals(getString(R.string.group_redundant_apk))) {
                    redundantApkSize = parsedSize;
                } else if (state.equals(getString(R.string.group_big_file))) {
                    bigFileSize = parsedSize;
                }

                // The state string itself is the adapter's group key. An unrecognised state still
                // updates the adapter but is not kept in any size field.
                adapter.updateGroupSize(state, parsedSize);
            }

            updateTotals();
        }
    }

    @Override
    public void onScanResult(String state, ArrayList<JunkItem> items)
    {
        // Before 6.0, whichever cache list arrives second merges external items into the internal
        // list. That list becomes the cache group and sets the cache bit.
        if(state.equals(getString(R.string.group_internal_cache))){
            internalCacheItems = items;

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                if(externalCacheItems != null){
                    // addAll appends to the list object received from the scan callback.
                    internalCacheItems.addAll(externalCacheItems);
                    adapter.setGroupItems(getString(R.string.group_cache), internalCacheItems);
                    loadedGroups |= flagCache;
                    checkScanComplete();
                }
            }else{
                adapter.setGroupItems(getString(R.string.group_deep_cache), internalCacheItems);
                loadedGroups |= flagDeepCache;
                checkScanComplete();
            }
        }else if(state.equals(getString(R.string.group_external_cache))){
            externalCacheItems = items;

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                if(internalCacheItems != null){
                    internalCacheItems.addAll(externalCacheItems);
                    adapter.setGroupItems(getString(R.string.group_cache), internalCacheItems);
                    loadedGroups |= flagCache;
                    checkScanComplete();
                }
            }else{
                adapter.setGroupItems(getString(R.string.group_cache), externalCacheItems);
                loadedGroups |= flagCache;
                checkScanComplete();
            }
        }else{
            // An unrecognised state still fills an adapter group but sets no bit, so it does not
            // advance completion.
            adapter.setGroupItems(state, items);

            if(state.equals(getString(R.string.group_residual_junk))){
                loadedGroups |= flagResidualJunk;
            }else if(state.equals(getString(R.string.group_ad_junk))){
                loadedGroups |= flagAdJunk;
            }else if(state.equals(getString(R.string.group_temp))){
                loadedGroups |= flagTemp;
            }else if(state.equals(getString(R.string.group_empty_folder))){
                loadedGroups |= flagEmptyFolder;
            }else if(state.equals(getString(R.string.group_redundant_apk))){
                loadedGroups |= flagRedundantApk;
            }else if(state.equals(getString(R.string.group_big_file))){
                loadedGroups |= flagBigFile;
            }

            checkScanComplete();
        }
    }
}
