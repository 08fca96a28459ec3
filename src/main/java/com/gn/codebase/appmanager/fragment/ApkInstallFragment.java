/*
 * Shows the APK files found by ApkScanner as a sortable list and marks each one installed when the
 * installed package has the same version code. onCreate registers a local receiver for install and
 * remove broadcasts, and onCreateView prepares the RecyclerView. onActivityCreated then loads at
 * once if READ_EXTERNAL_STORAGE is held, or asks for it with request code 101 and loads from the
 * permission result. The scan callback builds the adapter and invalidates the options menu, so the
 * sort and group menu appears only once there are items. Every later sort or grouping change goes
 * through refreshList.
 */
package com.gn.codebase.appmanager.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.adapter.animator.EntranceItemAnimator;
import com.gn.codebase.adapter.animator.FadeItemAnimator;
import com.gn.codebase.appmanager.AppResources.AppDrawables;
import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;
import com.gn.codebase.appmanager.AppResources.AppMenus;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.appmanager.adapter.AppListAdapter;
import com.gn.codebase.appmanager.adapter.HeaderAdapter;
import com.gn.codebase.appmanager.comparator.ApkComparators;
import com.gn.codebase.appmanager.model.ApkScanner;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.customview.decoration.ItemDividerDecoration;
import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.util.PermissionUtils;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class ApkInstallFragment extends Fragment {

    private ProgressWheel  progressWheel;
    private RecyclerView   recyclerView;
    private AlertDialog    permissionDialog;
    private AppListAdapter adapter;
    /**
     * Starts grouped with header decorations; the group menu item flips it.
     */
    private boolean        grouped = true;
    /**
     * 0 sorts by label and 1 by size; the default field value gives label order.
     */
    private int            sortOrder;
    private RecyclerView.ItemDecoration itemDecoration;
    private AdView adView;


    /**
     * Handles both the install and the remove action from onCreate's filter, because an installed
     * state can change either way.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Switch away from the initial animator before the list changes
            if (recyclerView.getItemAnimator() instanceof FadeItemAnimator) {
                recyclerView.setItemAnimator(new EntranceItemAnimator());
            }

            String packageName = intent.getStringExtra("com.gn.apkmanager.package");
            if (adapter != null) {
                String selected = adapter.getSelectedPackage();
                // A package that changed is no longer offered as the current selection.
                if (packageName.equals(selected)) {
                    adapter.clearSelectedPackage();
                }
                updateInstallState(packageName);
            }
        }
    };


    /**
     * Re-checks every listed APK of this package against PackageManager. An APK is installed only
     * when the installed version code equals its own: an APK of version 5 beside installed version
     * 4 reads as not installed. A package that is not installed at all throws
     * NameNotFoundException and also reads as not installed.
     */
    private void updateInstallState(String packageName) {
        ArrayList<ApkScanner.ApkInfo> items = adapter.getApps();
        for (ApkScanner.ApkInfo item : items) {
            String pn = item.getPackageName();
            if (packageName.equals(pn)) {
                try {
                    PackageManager pm = getActivity().getPackageManager();
                    PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
                    int code = pinfo.versionCode;
                    item.setInstalled(code == item.getVersionCode());
                } catch (PackageManager.NameNotFoundException e) {
                    item.setInstalled(false);
                }
            }
        }
        // refreshList needs getActivity for its decorations, so a detached fragment only updates
        // the items.
        if(isAdded()) {
            refreshList();
        }
    }


    public static ApkInstallFragment newInstance() {
        return new ApkInstallFragment();
    }


    private void loadApps() {
        // Hidden again by the callback only when it runs while the fragment is still added and the
        // result is non-null.
        progressWheel.setVisibility(View.VISIBLE);
        ApkScanner scanner = ApkScanner.getInstance(getActivity().getApplicationContext());
        scanner.scan(new ApkScanner.ApkScanListener() {
            @Override
            public void onApksLoaded(ArrayList<ApkScanner.ApkInfo> files) {
                // A result that arrives after the fragment was detached is ignored, since the
                // views and activity may be gone.
                if (files != null && isAdded()) {
                    progressWheel.setVisibility(View.GONE);
                    // With no APKs no adapter is created, so the menu stays empty and refreshList
                    // is never reached.
                    if (files.size() == 0) {
                        Snackbar.make(recyclerView, AppStrings.list_apk_no_apk,
                                Snackbar.LENGTH_LONG).setAction(null, null).show();
                    } else {
                        // Rebuilds the menu now that onCreateOptionsMenu will find items.
                        getActivity().invalidateOptionsMenu();

                        adapter = new AppListAdapter(ApkInstallFragment.this, files);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshList();
                    }

                    setupAds();
                }
            }
        });
    }


    private void setupAds() {
        ServiceLocator.instance.getPreferenceStore().getBoolean("GG", false);

        // Banner loading is switched off
        if (false) {
            adView = AdManager.getInstance(getActivity()).loadBannerAd((ViewGroup) recyclerView.getParent(), "KEY_APP_MANAGER_B");

            if (adView == null) {getActivity().finish();}
        }
    }


    /**
     * Sorts the adapter's own list in place, then swaps in the decoration that matches the
     * grouping mode. Any sortOrder other than 0 or 1 returns before the decoration is touched. It
     * needs a non-null adapter, which holds because both callers run only after loadApps created
     * one.
     */
    private void refreshList() {
        if (sortOrder == 0) {
            Collections.sort(adapter.getApps(), ApkComparators.createLabelComparator(grouped));
        }
        else if (sortOrder == 1) {
            Collections.sort(adapter.getApps(), ApkComparators.createSizeComparator(grouped));
        }
        else { return; }

        // The old decoration is removed first so that header and divider decorations never stack
        // after repeated refreshes.
        recyclerView.removeItemDecoration(itemDecoration);
        if (grouped) {
            // Headers are computed from the same list that was just sorted, so sorting must happen
            // before this step.
            AdapterWrapper wrapper = new AdapterWrapper(recyclerView, new HeaderAdapter(getActivity(), adapter.getApps()), false);
            itemDecoration = new ItemDividerDecoration(getActivity(), wrapper, false, DecorationPosition.UnderItems);
            ((ItemDividerDecoration) itemDecoration).setAdapter(adapter);
        }
        else { itemDecoration = new DividerDecoration(getActivity()); }
        recyclerView.addItemDecoration(itemDecoration);

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) { loadApps(); }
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
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is inflated only when there are APKs, which keeps onOptionsItemSelected from
        // running refreshList without an adapter.
        if ((adapter != null) && (adapter.getApps() != null) && (adapter.getApps().size() > 0)) {
            inflater.inflate(AppMenus.menu_install, menu);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayouts.fragment_app_move, container, false);

        progressWheel = (ProgressWheel) view.findViewById(AppIds.progress_wheel);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The fade animator plays only on the first load; the receiver and the menu replace it
        // before later changes.
        recyclerView.setItemAnimator(new FadeItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(300);
        // Stops one gesture from being split across several rows at once.
        recyclerView.setMotionEventSplittingEnabled(false);

        return view;
    }



    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        // Cancels the shared application-scope scanner so that a scan still running does not call
        // back into this fragment.
        ApkScanner scanner = ApkScanner.getInstance(getActivity().getApplicationContext());
        scanner.cancel();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(installReceiver);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Switch away from the initial animator before the list changes
        if (recyclerView.getItemAnimator() instanceof FadeItemAnimator) {
            recyclerView.setItemAnimator(new EntranceItemAnimator());
            recyclerView.getItemAnimator().setAddDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setChangeDuration(0);
        }
        int id = item.getItemId();
        item.setChecked(true);

        // A sort choice only sets the mode; the shared refreshList call below applies it.
        if (id == AppIds.sort_by_name) {
            sortOrder = 0;
        }
        else if (id == AppIds.sort_by_size) {
            sortOrder = 1;
        }
        else if (id == AppIds.menu_group) {
            // The title and icon are switched to show the mode that is now active.
            grouped = !grouped;
            int itemTile = grouped ? AppStrings.grouping_group : AppStrings.grouping_list;
            int icon = grouped ? AppDrawables.ic_menu_group : AppDrawables.ic_menu_list;
            item.setTitle(itemTile);
            item.setIcon(icon);
        }
        else { return false; }

        refreshList();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, such as from an interrupted request, changes nothing.
        if (grantResults == null || grantResults.length == 0) { return; }
        switch (requestCode) {
            case 101: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { loadApps(); }
                else {
                    // On denial a rationale dialog is kept so that onDestroy can dismiss it.
                    permissionDialog = PermissionUtils.showRationaleDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE, 101,
                            getString(AppStrings.permission_explanation_external_storage_read_apk));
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
}
