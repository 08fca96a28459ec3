/*
 * Lists apps from the app content provider, lets the user pick some to back up through
 * BackupProgressDialog, and marks apps whose backup APK already matches the installed version.
 * onActivityCreated starts LoadAppsTask once READ_EXTERNAL_STORAGE is held; otherwise it requests
 * it with code 101 and starts the task from the permission result. The task queries the provider
 * and builds the BackupAdapter in the background, checks the backup directory, and attaches the
 * adapter on the main thread. The adapter reports selection changes through onRefresh, and the
 * backup dialog reports back through onBackupDone as its target fragment. Two local receivers
 * registered in onCreate keep the list current as apps are installed, removed or measured.
 */
package com.gn.codebase.appmanager.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.adapter.animator.EntranceItemAnimator;
import com.gn.codebase.adapter.animator.FadeItemAnimator;
import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.appmanager.adapter.BackupAdapter;
import com.gn.codebase.appmanager.comparator.ApkComparators;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.util.DisplayUtils;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.PermissionUtils;
import com.gn.codebase.util.StorageHelper;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AppBackupFragment extends Fragment implements BackupProgressDialog.OnBackupListener, OnRefreshListener {

    private ProgressWheel    progressWheel;
    private RecyclerView     recyclerView;
    private LinearLayout     backupList;
    private CheckBox         selectAllBox;
    private BackupAdapter    adapter;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private LoadAppsTask     loadTask;
    private AlertDialog   permissionDialog;
    /**
     * Shown with this fragment as target so its result reaches onBackupDone.
     */
    private DialogFragment   backupDialog;
    private Button backupButton;
    private AdView adView;


    /**
     * Before the first load finishes the adapter is null, so install and remove broadcasts are
     * dropped.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Switch away from the initial animator before the list changes
            if (recyclerView.getItemAnimator() instanceof FadeItemAnimator) {
                recyclerView.setItemAnimator(new EntranceItemAnimator());
            }

            String packageName = intent.getStringExtra("com.gn.apkmanager.package");
            if (adapter == null) {
                return;
            }
            // An install looks the package up in the provider and adds it only if the provider
            // already has a row for it.
            if (intent.getAction().equals("com.gn.apkmanager.install")) {
                String[] projection = {"_id", "package", "app_name", "ver_name", "app_size"};
                Uri uri = Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP"));
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, "package=?", new String[]{packageName}, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    AppRecord record = new AppRecord();
                    record.setPackageName(cursor.getString(cursor.getColumnIndex("app_name")));
                    record.setAppName(cursor.getString(cursor.getColumnIndex("package")));
                    record.setCategory(cursor.getString(cursor.getColumnIndex("ver_name")));
                    record.setVersionName("");
                    // The new record is appended at the end, and its index is the size after the
                    // add minus one: 12 items become 13 and index 12 is animated in.
                    adapter.getItems().add(record);
                    adapter.notifyItemInserted(adapter.getItems().size() - 1);
                    // The new record starts unselected, so the list is no longer fully selected.
                    selectAllBox.setChecked(false);
                }
                cursor.close();
            } else if (intent.getAction().equals("com.gn.apkmanager.remove")) { adapter.removeItem(packageName); }
        }
    };


    public static AppBackupFragment newInstance() {
        return new AppBackupFragment();
    }


    /**
     * Shows the selection count after the label only when it is positive: three picks give the
     * label followed by " 3", and none gives the bare label.
     */
    private void updateBackupButton() {
        int count = adapter.getSelectedCount();
        backupButton.setText(getString(AppStrings.backup) + (count > 0 ? " " + count : ""));
    }


    @Override
    public void onBackupDone(boolean success, ArrayList<String> files) {
        if (files.size() > 0) {
            Toast toast = Toast.makeText(getActivity(), String.format(getString(AppStrings.backup_success), "MyAppBackup"), Toast.LENGTH_LONG);
            toast.show();
            adapter.setArchivedNames(files);
            adapter.setAllSelected(false);
            selectAllBox.setChecked(false);
            updateBackupButton();
        }
    }


    @Override
    public void onRefresh() {
        selectAllBox.setChecked(adapter.isAllSelected());
        updateBackupButton();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadTask = new LoadAppsTask();
            loadTask.execute();
        }
        else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        IntentFilter filter = new IntentFilter("com.gn.apkmanager.install");
        filter.addAction("com.gn.apkmanager.remove");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(installReceiver, filter);
        // Size results come from a separate action, so a second receiver is registered for them.
        filter = new IntentFilter("APP_SIZE_ACTION");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sizeReceiver, filter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayouts.fragment_app_backup, container, false);

        backupList = (LinearLayout) view.findViewById(AppIds.backup_list);
        progressWheel = (ProgressWheel) view.findViewById(AppIds.progress_wheel);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new FadeItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        selectAllBox = (CheckBox) view.findViewById(AppIds.select_all);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox checkBox = (CheckBox) v;
                boolean checked = checkBox.isChecked();
                // setAllSelected returns how many rows it changed; 0 means nothing could be
                // selected, so the box is unticked again.
                if (adapter.setAllSelected(checked) == 0) {
                    selectAllBox.setChecked(false);
                }
                updateBackupButton();
            }
        });

        backupButton = (Button) view.findViewById(AppIds.backup);
        backupButton.setBackground(DisplayUtils.createButtonBackground(getActivity()));
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click before loading finishes counts as zero selections and only shows the
                // notice.
                int count = adapter == null ? 0 : adapter.getSelectedCount();
                if (count == 0) {
                    Snackbar.make(recyclerView, AppStrings.no_app_selected,
                            Snackbar.LENGTH_SHORT).setAction(null, null).show();
                }
                else {
                    // The dialog gets the selected records now, so later changes to the selection
                    // do not affect this backup.
                    backupDialog = new BackupProgressDialog(adapter.getSelectedItems());
                    backupDialog.setTargetFragment(AppBackupFragment.this, 0);
                    backupDialog.show(getFragmentManager(), "backupdialog");
                }
            }
        });

        return view;
    }


    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();

        // Cancelling with interruption makes the isCancelled checks in the background loop return
        // early.
        if (loadTask != null) { loadTask.cancel(true); }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(installReceiver);
        // Both receivers from onCreate are unregistered, matching that registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sizeReceiver);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) { return; }
        switch (requestCode) {
            case 101: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadTask = new LoadAppsTask();
                    loadTask.execute();
                }
                else {
                    permissionDialog = PermissionUtils.showRationaleDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE, 101,
                            getString(AppStrings.permission_explanation_external_storage_back_up));
                }
                return;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }


    private BroadcastReceiver sizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing size extra gives -1, and like 0 it is ignored.
            long size = intent.getLongExtra("APP_SIZE_EXTRA", -1);
            String packageName = intent.getStringExtra("APP_PACKAGE_EXTRA");
            // Re-sorting and a full refresh happen only when the adapter reports that it updated a
            // row for this package.
            if (size > 0 && adapter != null && adapter.updateItemSize(packageName, size)) {
                Collections.sort(adapter.getItems(), ApkComparators.createNameComparator());
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The select-all box always starts unticked when the view is created.
        selectAllBox.setChecked(false);
    }


    /**
     * Runs queryBackupPackages off the main thread and shows the result in onPostExecute. When the
     * provider returns no apps the task cancels itself, so onCancelled shows the notice instead of
     * the list.
     */
    private class LoadAppsTask extends AsyncTask<Void, String, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            // Hides the list area while loading so that a partly built list never shows.
            progressWheel.setVisibility(View.VISIBLE);
            backupList.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return queryBackupPackages(params);
        }

        @Override
        protected void onPostExecute(ArrayList<String> packages) { showList(packages); }


        @Override
        protected void onCancelled() {
            Snackbar.make(recyclerView, AppStrings.no_app_can_backup,
                    Snackbar.LENGTH_SHORT).setAction(null, null).show();
        }

        // Loads the app list and returns the packages whose backed-up APK matches the installed version
        protected ArrayList<String> queryBackupPackages(Void... params) {
            if (!isCancelled()) {
                String[] projection = {"_id", "package", "ver_name", "app_name", "app_size"};

                String select = null;
                // Unless the preference allows system apps, only rows with app_type 0 are loaded.
                boolean hidden = ServiceLocator.instance.getPreferenceStore().getBoolean(getString(AppStrings.pref_key_backup_show_system_app), false);
                if (!hidden) {
                    select = "app_type=0";
                }

                Uri uri = Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP"));
                // Case-insensitive name order for the first display.
                String sortOrder = "app_name COLLATE NOCASE ASC";

                Cursor cursor = getActivity().getContentResolver().query(uri, projection, select, null, sortOrder);
                ArrayList<AppRecord> apps = new ArrayList<>();
                apps.clear();
                for (cursor.moveToFirst(); ! cursor.isAfterLast(); cursor.moveToNext()) {
                    AppRecord record = new AppRecord();
                    record.setPackageName(cursor.getString(cursor.getColumnIndex("app_name")));
                    record.setCategory(cursor.getString(cursor.getColumnIndex("ver_name")));
                    record.setAppName(cursor.getString(cursor.getColumnIndex("package")));

                    // The raw size is held in the usage-time field, and its formatted text in the
                    // version-name field.
                    record.setUsageTime(cursor.getLong(cursor.getColumnIndex("app_size")));
                    // A negative stored size is shown as empty text instead of a formatted value.
                    record.setVersionName(record.getUsageTime() < 0 ? "" : FileSizeFormatter.formatSizeOneDecimal(record.getUsageTime()));

                    apps.add(record);
                }

                cursor.close();

                if (apps.size() == 0) {
                    // Nothing to back up, so cancelling sends the task to onCancelled instead of
                    // onPostExecute.
                    cancel(true);
                }

                else {
                    // The adapter is assigned here, before onPostExecute runs, so showList always
                    // finds it when the task was not cancelled.
                    adapter = new BackupAdapter(getActivity(), apps, AppBackupFragment.this);
                    File backupDir = new File(StorageHelper.getInstance(getActivity().getApplicationContext()).getPrimaryPath()
                                                      + File.separator + "MyAppBackup");
                    // A missing or empty backup directory returns null, and the list is then shown
                    // with no apps marked as archived.
                    if (backupDir.exists()) {
                        ArrayList<String> files = StorageHelper.getInstance(getActivity().getApplicationContext()).listApkFiles(backupDir);
                        if (files.size() == 0) { return null; }
                        else {
                            ArrayList<String> latest = new ArrayList<>();
                            PackageManager pm = getActivity().getPackageManager();
                            for (String file : files) {
                                if (!isCancelled()) {
                                    // Files that cannot be read as a package give null and are
                                    // skipped.
                                    PackageInfo info = pm.getPackageArchiveInfo(file, 0);
                                    if (info != null) {
                                        try {
                                            PackageInfo installed = pm.getPackageInfo(info.packageName, 0);

                                            // A package is marked only when its backup matches the
                                            // installed version exactly: a backup of version 7
                                            // beside installed version 8 is left unmarked. A
                                            // backup of an app that is no longer installed throws
                                            // and is skipped.
                                            if (installed.versionCode == info.versionCode) { latest.add(info.packageName); }
                                        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
                                    }
                                }

                                else { return null; }
                            }
                            // Lists package names, not file paths, so the adapter can match them
                            // against its records.
                            return latest;
                        }
                    }
                }

                return null;
            }

            else { return null; }
        }


        /**
         * Shows the list area and passes the archived package names to the adapter. A null result
         * leaves the adapter's archived names as they were.
         */
        protected void showList(ArrayList<String> packages) {
            progressWheel.setVisibility(View.GONE);
            backupList.setVisibility(View.VISIBLE);
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setChecked(false);
            if (packages != null) { adapter.setArchivedNames(packages); }

            // Posting delays attaching the adapter until after the current main-thread message,
            // once the list area has been made visible.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    ServiceLocator.instance.getPreferenceStore().getBoolean("GG", false);

                    // Banner loading is switched off
                    if (false) {
                        adView = AdManager.getInstance(getActivity()).loadBannerAd((ViewGroup) recyclerView.getParent(), "KEY_APP_MANAGER_B");

                        if (adView == null) {getActivity().finish();}
                    }
                }
            });
        }
    }
}
