/*
 * Shows the apps with recorded memory use, read from the app-usage content provider, and lets the
 * user kill the checked ones. onResume registers two local broadcast receivers, starts
 * MemoryMonitor and MemoryCleaner, and calls loadApps. The total-update broadcast refreshes the
 * used/total text, and the single-update broadcast reloads the list. The releasable-size header is
 * kept in step with the adapter through the item-change and refresh callbacks. Tapping the FAB
 * removes the checked rows, kills their background processes and zeroes their stored memory on a
 * worker thread, saves totals in the preference store, then after 1.5 seconds opens
 * CleanMemoryActivity and finishes.
 */
package com.gn.codebase.memorybooster.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.adapter.animator.MemoryItemAnimator;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.UpdateTextView;
import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.PermissionHelper;
import com.gn.codebase.memorybooster.R;
import com.gn.codebase.memorybooster.adapter.AppListAdapter;
import com.gn.codebase.memorybooster.tasks.MemoryCleaner;
import com.gn.codebase.memorybooster.tasks.MemoryMonitor;

import java.util.ArrayList;

public class MemoryDetailActivity extends AppCompatActivity implements BaseListAdapter.OnItemChangeListener, OnRefreshListener {

    /**
     * Set from the launching intent's extras in onCreate and overwritten by each total-update
     * broadcast; memoryTotal is also the denominator of the percentage passed to
     * CleanMemoryActivity.
     */
    private long memoryUsed;
    private long memoryTotal;

    private ProgressWheel progressWheel;
    private RecyclerView memoryList;
    private AppListAdapter adapter;
    private UpdateTextView releaseView;
    private TextView usageText;
    private TextView unitText;
    private FloatingActionButton fab;

    /**
     * Reads mem_used and mem_total from the broadcast, each defaulting to 0 when absent, and
     * rewrites the usage line as used / total.
     */
    private BroadcastReceiver totalUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            memoryUsed = intent.getLongExtra("mem_used", 0);
            memoryTotal = intent.getLongExtra("mem_total", 0);
            usageText.setText(FileSizeFormatter.formatSizeOneDecimal(memoryUsed) + " / " + FileSizeFormatter.formatSizeOneDecimal(memoryTotal));
        }
    };
    /**
     * Any single-update broadcast triggers a full reload. The FAB handler unregisters this
     * receiver before the cleaning animation so the list is not rebuilt under it.
     */
    private BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadApps();
        }
    };

    /**
     * Replaces the adapter's whole item list and redraws every row, rather than animating
     * individual changes.
     */
    private void updateList(ArrayList<AppRecord> apps) {
        adapter.setItems(apps);
        adapter.notifyDataSetChanged();
    }

    /**
     * The whole reload is skipped while the RecyclerView is animating, so a reload requested
     * during a removal animation is dropped, not queued.
     */
    private void loadApps() {

        if (!memoryList.isAnimating()) {
            String[] projection = new String[]{
                    "_id",
                    "package",
                    "memory",
                    "retain",
            };

            // Only rows with non-zero memory are fetched. Sorting by retain ascending, then memory
            // descending, puts rows with retain 0 first, each group largest first.
            Cursor allApps = getContentResolver().query(
                    Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE")),
                    projection,
                    "memory != 0",
                    null,
                    "retain ASC,memory DESC");

            final ArrayList<AppRecord> apps = new ArrayList<AppRecord>();

            ArrayList<Long> memoryValues = new ArrayList<Long>();
            // This local shadows the field: it sums only rows with retain 0, which is the size
            // shown as releasable.
            long memoryTotal = 0;

            PackageManager pm = getPackageManager();
            allApps.moveToFirst();
            while (!allApps.isAfterLast()) {
                String packageName = allApps.getString(allApps.getColumnIndex("package"));
                try {
                    // A package that is no longer installed throws NameNotFoundException and its
                    // row is skipped, so the list can be shorter than the cursor.
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                    AppRecord app = new AppRecord();
                    // The record's package-name field gets the display label, its app-name field
                    // the package name, firstTime the stored memory value and processName that
                    // value formatted. onResume reads getAppName() back as the package name.
                    app.setPackageName(applicationInfo.loadLabel(pm).toString());
                    app.setAppName(applicationInfo.packageName);
                    app.recordId = applicationInfo.uid;
                    app.setFirstTime(allApps.getLong(allApps.getColumnIndex("memory")));
                    app.setProcessName(FileSizeFormatter.formatSizeOneDecimal(app.getFirstTime()));
                    // A row is enabled, and counted in the sum below, only when its retain column
                    // is 0.
                    app.setEnabled(allApps.getInt(allApps.getColumnIndex("retain")) == 0);

                    apps.add(app);

                    if (app.getEnabled()) {
                        memoryValues.add(app.getFirstTime());
                        memoryTotal += app.getFirstTime();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                allApps.moveToNext();
            }

            allApps.close();

            // With no rows, the release figure and unit are hidden and the progress wheel stays as
            // it was.
            if (apps.size() == 0) {
                releaseView.setVisibility(View.INVISIBLE);
                unitText.setVisibility(View.INVISIBLE);
            } else {
                releaseView.setVisibility(View.VISIBLE);
                unitText.setVisibility(View.VISIBLE);
                //update release
                releaseView.setText(FileSizeFormatter.formatSizeOptionalUnit(memoryTotal, false));
                // Number and unit are formatted separately from the same total so the unit can sit
                // in its own view.
                unitText.setText(FileSizeFormatter.getSizeUnit(memoryTotal));
                progressWheel.setVisibility(View.GONE);

                // The first fill, while the adapter has no items yet, is posted to the main looper
                // and runs after the current message. Later reloads replace the items at once.
                if (adapter.getItems() == null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            updateList(apps);
                        }
                    });
                } else {
                    updateList(apps);
                }
            }

        }
    }

    /**
     * The clean timestamp is written at once. The kills and provider updates then run on a new
     * thread, off the UI thread. Rows set to memory 0 drop out of loadApps' memory != 0 filter on
     * the next reload.
     */
    private void cleanApps(final ArrayList<String> mSelectedNames) {
        ServiceLocator.instance.getPreferenceStore().putLong("KEY_CLEAN_TIMESTAMP", System.currentTimeMillis());

        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (String packageName : mSelectedNames) {
                    activityManager.killBackgroundProcesses(packageName);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("memory", 0);
                    getContentResolver().update(
                            Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE")),
                            contentValues,
                            "package=?",
                            new String[]{packageName}
                    );
                }
            }
        }).start();
    }

    /**
     * Replaces the zero durations set in onCreate with 600 ms remove and change and 300 ms move.
     * It is called just before the checked rows are removed, so that removal animates.
     */
    private void setupItemAnimator() {
        memoryList.setItemAnimator(new MemoryItemAnimator());
        memoryList.getItemAnimator().setRemoveDuration(600);
        memoryList.getItemAnimator().setChangeDuration(600);
        memoryList.getItemAnimator().setMoveDuration(300);
    }

    @Override
    public void onItemRemoved(int position) {

    }

    /**
     * Recomputes the releasable size from the adapter whenever an item changes; checkSize is not
     * used.
     */
    @Override
    public void onItemChanged(int checkSize) {
        long totalSize = adapter.getTotalSize();
        releaseView.setText(FileSizeFormatter.formatSizeOptionalUnit(totalSize, false));
        unitText.setText(FileSizeFormatter.getSizeUnit(totalSize));
    }

    /**
     * Same header update as onItemChanged, run on the adapter's refresh callback.
     */
    @Override
    public void onRefresh() {
        long totalSize = adapter.getTotalSize();
        releaseView.setText(FileSizeFormatter.formatSizeOptionalUnit(totalSize, false));
        unitText.setText(FileSizeFormatter.getSizeUnit(totalSize));
    }

    /**
     * Finishes with the scale-in / pull-down-out transition instead of the default one; the
     * toolbar's up button also comes here.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.pull_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the stored theme id,
        // default MemoryBoosterAppTheme, applies to the inflated views.
        setTheme(ServiceLocator.instance
                .getPreferenceStore()
                .getInt(
                        "KEY_MAIN_THEME",
                        R.style.MemoryBoosterAppTheme
                )
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_memory_detail);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        memoryUsed = getIntent().getLongExtra("extra_key_memory_used", 0);
        memoryTotal = getIntent().getLongExtra("extra_key_memory_total", 0);

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        memoryList = (RecyclerView) findViewById(R.id.memory_list);

        memoryList.setLayoutManager(new LinearLayoutManager(this));
        memoryList.setHasFixedSize(true);
        // Keep multi-touch events from being split between rows
        memoryList.setMotionEventSplittingEnabled(false);

        // Zero durations make list refreshes from loadApps appear at once; setupItemAnimator
        // installs longer durations only for the cleaning removal.
        memoryList.getItemAnimator().setAddDuration(0);
        memoryList.getItemAnimator().setChangeDuration(0);
        memoryList.getItemAnimator().setRemoveDuration(0);
        memoryList.addItemDecoration(new DividerDecoration(this));
        adapter = new AppListAdapter(this, this);
        // The FAB handler clears this listener before removing the checked rows.
        adapter.setDataChangeListener(this);
        memoryList.setAdapter(adapter);

        releaseView = (UpdateTextView) findViewById(R.id.memory_release);
        usageText = (TextView) findViewById(R.id.memory_usage);
        unitText = (TextView) findViewById(R.id.memory_unit);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // An empty selection only shows a snackbar and changes nothing.
                    final ArrayList<String> mSelectedNames = adapter.getSelectedPackageNames();
                    if (mSelectedNames.size() == 0) {
                        Snackbar.make(memoryList, R.string.no_checked_app, Snackbar.LENGTH_SHORT)
                                .setAction(null, null)
                                .show();
                    } else {
                        setupItemAnimator();
                        // Order matters here. The single-update receiver is unregistered so a
                        // broadcast cannot reload the list mid-animation. totalSize is read before
                        // removeSelected changes the adapter's contents.
                        LocalBroadcastManager.getInstance(MemoryDetailActivity.this).unregisterReceiver(singleUpdateReceiver);
                        final long totalSize = adapter.getTotalSize();
                        adapter.setDataChangeListener(null);
                        adapter.removeSelected();
                        cleanApps(mSelectedNames);

                        ServiceLocator.instance.getPreferenceStore().putLong("KEY_CLEANED_MEMORY", totalSize);
                        // elapsedRealtime is monotonic, so this stamp is unaffected by wall-clock
                        // changes.
                        ServiceLocator.instance.getPreferenceStore().putLong("KEY_CLEAN_SLEEP_TIMESTAMP", SystemClock.elapsedRealtime());
                        // The 1500 ms delay lets the 600 ms removal animation finish before the
                        // screen is left.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MemoryDetailActivity.this, CleanMemoryActivity.class);
                                intent.putExtra("extra_key_free_memory", totalSize);
                                // When no total was ever received, it is taken as five times the
                                // freed size. For example, 200 MB freed with total 0 sets total to
                                // 1000 MB, so the percent is 200*100/1000 = 20. Otherwise 600 MB
                                // of 4000 MB gives 15. The product is computed in long before the
                                // int cast.
                                if (MemoryDetailActivity.this.memoryTotal == 0) {
                                    MemoryDetailActivity.this.memoryTotal = 5 * totalSize;
                                }
                                intent.putExtra("extra_key_percent", (int) (totalSize * 100 / MemoryDetailActivity.this.memoryTotal));
                                startActivity(intent);
                                finish();
                            }
                        }, 1500);
                    }
                }
            }
        });

        PermissionHelper.checkUsagePermission(this, 1000);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both receivers stay unregistered while paused; the try/catch only logs an exception, so
     * super.onPause still runs.
     */
    @Override
    public void onPause() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(totalUpdateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(singleUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-negative position means the adapter recorded a row as force-closed. It is reset
        // first, so each recorded row is checked once.
        int position = adapter.getForceClosedPosition();
        if (adapter.getForceClosedPosition() >= 0) {
            adapter.resetForceClosedPosition();
            String packageName = adapter.getItems().get(position).getAppName();
            // If the app now reports zero memory use, its stored value is zeroed and its row
            // removed; otherwise the row stays. Only the number is refreshed here, not the unit
            // text.
            if (MemoryCleaner.getInstance(getApplicationContext()).getMemoryUsage(packageName) == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("memory", 0);
                getContentResolver().update(
                        Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE")),
                        contentValues,
                        "package=?",
                        new String[]{packageName}
                );
                adapter.removeItem(position);
                releaseView.setText(FileSizeFormatter.formatSizeOptionalUnit(adapter.getTotalSize(), false));
            }
        }

        // Both receivers are registered before the monitor and cleaner are started, and loadApps
        // then shows the provider's current contents.
        LocalBroadcastManager.getInstance(this).registerReceiver(totalUpdateReceiver, new IntentFilter("com.gn.memory.totalupdate"));
        LocalBroadcastManager.getInstance(this).registerReceiver(singleUpdateReceiver, new IntentFilter("com.gn.memory.singleupdate"));

        MemoryMonitor.getInstance(getApplicationContext()).start();
        MemoryCleaner.getInstance(getApplicationContext()).startCleaning();

        loadApps();
    }
}
