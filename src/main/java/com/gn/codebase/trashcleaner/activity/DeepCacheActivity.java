/*
 * Lets the user pick apps from a scanned cache list and clears each app's cache. It opens each
 * app's system details screen in turn while BoostService runs as an accessibility service, with a
 * full-screen progress overlay on top. A click on the clean button calls startCleaning, which
 * registers CleanResultReceiver, adds the overlay and calls startNextPackageClean. Each
 * ACTION_CLEANED_FINISHED broadcast records the package just handled and launches the next, until
 * none remain and showCleanResult and closeSettingsActivity run. Cancelling from the overlay, the
 * back key or an unsupported-clean broadcast all lead to abortCleaning, and every step runs on the
 * main thread.
 */
package com.gn.codebase.trashcleaner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.gn.clean.codebase.service.BoostService;
import com.gn.clean.codebase.util.PermissionUtils;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.core.ServiceLocator;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.adapter.DeepCacheAdapter;
import com.gn.codebase.trashcleaner.junk.SystemJunkItem;
import com.gn.codebase.trashcleaner.view.BoostProgressView;
import com.gn.codebase.util.DisplayUtils;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class DeepCacheActivity extends AppCompatActivity implements OnRefreshListener, BoostProgressView.OnCleanCancelledListener {

    /**
     * Request code used both to launch the app-details screen and, in closeSettingsActivity, to
     * finish it again.
     */
    private static final int REQ_CLEAN_BOOST = 7;

    private RecyclerView recyclerView;
    private CheckBox selectAllCheckBox;
    private Button cleanButton;

    private DeepCacheAdapter cacheAdapter;

    private AlertDialog dialog;
    private BoostProgressView overlayView;
    /**
     * Maps adapter position to package name for every app whose clean reported success during the
     * current run; null means no run is waiting to be reported, which makes showCleanResult do
     * nothing.
     */
    private SparseArray<String> pendingPackages;
    private BroadcastReceiver cleanResultReceiver;

    /**
     * Adapter key and package of the settings screen currently open; the receiver resets them to
     * -1 and null after recording, so a repeated finished broadcast cannot record the same package
     * twice.
     */
    private int currentPosition;
    private String currentPackage;

    /**
     * Set by onCancel while the delayed overlay removal is scheduled; while true, the next
     * finished broadcast aborts the run instead of moving on.
     */
    private boolean hidePending;
    private static Handler handler = new Handler();

    
    private void startCleaning() {
        
    	// Cleaning runs only when BoostService is enabled as an accessibility service; otherwise
    	// the else branch shows a dialog whose button opens the system accessibility settings.
    	if (PermissionUtils.isAccessibilityServiceEnabled(this, BoostService.class)) {
            // The receiver is registered once and kept across runs until abortCleaning or
            // onDestroy unregisters it and sets the field back to null.
            if (cleanResultReceiver == null) {
                cleanResultReceiver = new CleanResultReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("ACTION_CLEANED_FINISHED");
                intentFilter.addAction("ACTION_CLEAN_NOT_SUPPORTED");
                intentFilter.addAction("ACTION_CLEAN_LEAVE_SETTINGS");
                LocalBroadcastManager.getInstance(this).registerReceiver(cleanResultReceiver, intentFilter);
            }
            // Each run starts with an empty result map, so packages from an earlier run are not
            // reported again.
            if (pendingPackages == null) {
                pendingPackages = new SparseArray<>();
            } else {
                pendingPackages.clear();
            }
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // An overlay left from an earlier run is detached first; removeView throws
            // IllegalArgumentException when the view is no longer attached, which is ignored, and
            // the field is cleared either way.
            try {
                if (overlayView != null) {
                    windowManager.removeView(overlayView);
                }
            } catch (IllegalArgumentException e) {
                // Do nothing
            } finally {
                overlayView = null;
            }
            overlayView = new BoostProgressView(this);
            overlayView.setOnCleanCancelledListener(this);
            // Full-screen overlay shown above the settings screens while cleaning runs
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(overlayView, params);

            // false here means no checked package could be bound, so the run ends at once with
            // nothing recorded and the new overlay is scheduled for removal by showCleanResult.
            boolean hasNext = startNextPackageClean();
            if (!hasNext) {
                showCleanResult();
                closeSettingsActivity();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", R.style.AppCompatTrashCleanerAlertDialogStyle));
            builder.setTitle(R.string.permission_required)
                    .setMessage(String.format(getString(R.string.permission_explanation_trash_cleaner_accessibility), this.getApplicationInfo().loadLabel(getPackageManager())))
                    .setPositiveButton(R.string.dialog_accessibility_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            dialog = builder.create();
            dialog.show();
        }
        
    }

    /**
     * Takes and removes the first entry of the array from getCheckedItems and asks the overlay to
     * bind that package. On success it sends the accessibility-type broadcast and opens that app's
     * details screen for result; if binding fails it recurses to the next entry. It returns true
     * once a screen has been launched and false once the array is empty. Example: checked {2:"a",
     * 5:"b"} with "a" failing to bind launches "b" and leaves the array empty.
     */
    private boolean startNextPackageClean() {
        boolean hasNext;
        SparseArray<String> checkedItems = cacheAdapter.getCheckedItems();
        if (checkedItems.size() > 0) {
            currentPosition = checkedItems.keyAt(0);
            currentPackage = checkedItems.valueAt(0);
            checkedItems.removeAt(0);
            boolean autoSettingsEnable = overlayView.bindPackage(currentPackage);
            if (autoSettingsEnable) {
                Intent intent = new Intent("ACTION_ACCESSIBILITY_TYPE");
                intent.putExtra("EXTRA_ACCESSIBILITY_TYPE", 1);
                LocalBroadcastManager.getInstance(DeepCacheActivity.this).sendBroadcast(intent);
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + currentPackage));
                // The details screen is kept out of history and opened without animation, matched
                // by overridePendingTransition(0, 0) below.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(settingsIntent, REQ_CLEAN_BOOST);
                this.overridePendingTransition(0, 0);
                hasNext = true;
            } else {
                hasNext = startNextPackageClean();
            }
        } else {
            hasNext = false;
        }
        return hasNext;
    }

    private void closeSettingsActivity() {
        // Finishes the app-details screen launched by startNextPackageClean, if it is still open.
        finishActivity(REQ_CLEAN_BOOST);
        // Repeatedly suppress the closing transition of the settings screen
        for (int i = 30; i > 0; i--) {
            this.overridePendingTransition(0, 0);
        }
    }

    /**
     * Reports the run once: it schedules the overlay removal, removes every recorded package from
     * the list and shows a toast with the total size returned by removeItems. Nulling
     * pendingPackages makes a second call do nothing, for example from abortCleaning after the run
     * already ended. If the list is now empty the activity finishes with its result; otherwise all
     * checks are cleared and the button label is reset.
     */
    private void showCleanResult() {
        if (pendingPackages != null) {
            hideOverlayDelayed();
            long cleanSize = cacheAdapter.removeItems(pendingPackages);
            pendingPackages = null;
            if (cacheAdapter.getItemCount() == 0) {
                this.finishWithResult();
            } else {
                cacheAdapter.setAllChecked(false);
                selectAllCheckBox.setChecked(false);
                updateCleanButton();
            }
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.m_boost_cleaned),
                    FileSizeFormatter.formatSizeOneDecimal(cleanSize)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends a run early: it unregisters the receiver so later result broadcasts are ignored,
     * reports what was cleaned so far and closes the settings screen. Exceptions from
     * unregistering are swallowed, and the field is nulled so the next startCleaning registers
     * afresh.
     */
    private void abortCleaning() {
        hidePending = false;
        try {
            LocalBroadcastManager.getInstance(DeepCacheActivity.this).unregisterReceiver(cleanResultReceiver);
        } catch (Exception e) {
            // Do nothing
        } finally {
            cleanResultReceiver = null;
        }
        this.showCleanResult();
        closeSettingsActivity();
    }

    /**
     * Called by the overlay when the user cancels. The first call schedules hideOverlayRunnable in
     * 3 seconds and sets hidePending; further calls are ignored until it runs or abortCleaning
     * clears the flag. If a finished broadcast arrives in that window, the run aborts. If none
     * arrives, the overlay is removed and the next broadcast finds overlayView null and aborts.
     */
    @Override
    public void onCancel() {
        if (!hidePending) {
            hidePending = true;
            handler.postDelayed(hideOverlayRunnable, 3000);
        }
    }

    /**
     * Removal scheduled by onCancel; it clears hidePending so a later cancel can schedule it
     * again.
     */
    private Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            hidePending = false;
            if (overlayView != null) {
                try {
                    WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                    windowManager.removeView(overlayView);
                } catch (IllegalArgumentException e) {
                    // Do nothing
                } finally {
                    overlayView = null;
                }
            }
        }
    };

    /**
     * Cancels any pending removal from onCancel, then posts a separate removal of whichever
     * overlay is attached 400 ms later.
     */
    private void hideOverlayDelayed() {
        handler.removeCallbacks(hideOverlayRunnable);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayView != null) {
                    try {
                        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                        windowManager.removeView(overlayView);
                    } catch (IllegalArgumentException e) {
                        // Do nothing
                    } finally {
                        overlayView = null;
                    }
                }
            }
        }, 400);
    }

    /**
     * Registered through LocalBroadcastManager, so its callbacks run on the main thread alongside
     * the activity's other callbacks and share their fields without locking.
     */
    class CleanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_CLEANED_FINISHED".equals(intent.getAction())) {
                boolean cleanSuccess = intent.getBooleanExtra("EXTRA_CLEANED_RESULT", false);
                // A failed clean, or a broadcast with no package open, records nothing but still
                // moves the run on.
                if (cleanSuccess && currentPosition != -1 && currentPackage != null) {
                    pendingPackages.put(currentPosition, currentPackage);
                }
                currentPosition = -1;
                currentPackage = null;
                // A pending cancel or an overlay already removed means the run was cancelled or
                // already reported, so the remaining checked packages are skipped.
                if (hidePending || overlayView == null) {
                    abortCleaning();
                } else {
                    boolean hasNext = startNextPackageClean();
                    if (!hasNext) {
                        showCleanResult();
                        closeSettingsActivity();
                    }
                }
            } else if ("ACTION_CLEAN_NOT_SUPPORTED".equals(intent.getAction())) {
                abortCleaning();
            }
        }
    }

    @Override
    public void onRefresh() {
        selectAllCheckBox.setChecked(cacheAdapter.isAllChecked());
        updateCleanButton();
    }

    /**
     * Uses the total checked size: 0 shows the plain clean label, otherwise the size is formatted
     * with one decimal into the clean_cache string.
     */
    private void updateCleanButton() {
        long size = cacheAdapter.getCheckedSize();
        if (size == 0) {
            cleanButton.setText(getString(R.string.button_clean));
        } else {
            cleanButton.setText(String.format(getString(R.string.clean_cache), FileSizeFormatter.formatSizeOneDecimal(size)));
        }
    }

    /**
     * Returns the adapter's deleted paths under DELETED_DEEP_CACHE_APPS with RESULT_OK when there
     * are any and RESULT_CANCELED otherwise, then closes with the slide animation.
     */
    private void finishWithResult() {
        if (cacheAdapter != null) {
            ArrayList<String> selectedPaths = cacheAdapter.getDeletedPaths();
            if (selectedPaths.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("DELETED_DEEP_CACHE_APPS", selectedPaths);
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, null);
            }
        } else {
            setResult(Activity.RESULT_CANCELED, null);
        }
        this.finish();
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        // A non-null overlay means a run is in progress, so back first aborts it; the activity
        // only finishes here if that leaves the list empty.
        if (overlayView != null) {
            abortCleaning();
        } else {
            // Any overlay still attached is removed shortly after finishing.
            this.hideOverlayDelayed();
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.TrashCleanerAppTheme);
        setTheme(theme);
        super.onCreate(savedInstanceState);

        // The three arrays are parallel: package names, display labels and sizes as decimal
        // integer strings, matched by index.
        String[] packages = getIntent().getStringArrayExtra("SCANNED_DEEP_CACHE_PACKAGES");
        String[] labels = getIntent().getStringArrayExtra("SCANNED_DEEP_CACHE_NAMES");
        String[] sizes = getIntent().getStringArrayExtra("SCANNED_DEEP_CACHE_SIZES");

        // Without all three non-empty arrays the screen closes before any layout is set.
        if (packages == null || packages.length == 0 || labels == null || labels.length == 0 || sizes == null || sizes.length == 0) {
            this.finish();
            return;
        }

        setContentView(R.layout.activity_large_files);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cacheAdapter.setAllChecked(((CheckBox) view).isChecked());
                updateCleanButton();
            }
        });

        cleanButton = (Button) findViewById(R.id.delete);
        cleanButton.setBackground(DisplayUtils.createButtonBackground(this));
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cacheAdapter stays null until the background list build finishes, so a click
                // before then shows the same snackbar as an empty selection.
                if (cacheAdapter == null) {
                    Snackbar.make(recyclerView, R.string.no_cache_selected, Snackbar.LENGTH_SHORT).setAction(null, null).show();
                } else {
                    int totalChecked = cacheAdapter.getCheckedCount();
                    if (totalChecked == 0) {
                        Snackbar.make(recyclerView, R.string.no_cache_selected, Snackbar.LENGTH_SHORT).setAction(null, null).show();
                    } else {
                        startCleaning();
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // Builds the items off the main thread and installs the adapter in onPostExecute on the
        // main thread.
        new AsyncTask<String[], Void, ArrayList<SystemJunkItem>>() {
            @Override
            protected ArrayList<SystemJunkItem> doInBackground(String[][] params) {
                return buildItems(params);
            }

            @Override
            protected void onPostExecute(ArrayList<SystemJunkItem> items) {
                showItems(items);
            }

            protected ArrayList<SystemJunkItem> buildItems(String[]... params) {
                ArrayList<SystemJunkItem> items = new ArrayList<>();
                // Loops over the packages array, so labels and sizes must hold at least as many
                // entries; Integer.parseInt throws on a size that is not a whole number within int
                // range.
                for (int i = 0; i < params[0].length; i++) {
                    SystemJunkItem item = new SystemJunkItem();
                    item.systemPath = params[0][i];
                    item.path = params[1][i];
                    item.size = Integer.parseInt(params[2][i]);
                    items.add(item);
                }
                return items;
            }

            protected void showItems(ArrayList<SystemJunkItem> items) {
                selectAllCheckBox.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                // Every item starts checked, and the select-all box and button label are set to
                // match.
                cacheAdapter = new DeepCacheAdapter(DeepCacheActivity.this, items, DeepCacheActivity.this);
                cacheAdapter.setAllChecked(true);
                recyclerView.setAdapter(cacheAdapter);
                selectAllCheckBox.setChecked(true);
                updateCleanButton();
            }

        }.execute(packages, labels, sizes);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver if it is still registered when the activity is destroyed.
        if (cleanResultReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(DeepCacheActivity.this).unregisterReceiver(cleanResultReceiver);
            } catch (Exception e) {
                // Do nothing
            } finally {
                cleanResultReceiver = null;
            }
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key, including aborting a run in progress.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
