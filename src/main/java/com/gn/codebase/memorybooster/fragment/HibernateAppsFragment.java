/*
 * Shows the apps on the hibernate list, read from a content provider, and lets the user hibernate
 * them through HibernateService or remove them from the list. On each resume a LoadAppsTask
 * queries the list in the background, looks up each package through the PackageManager, sorts the
 * result and hands it to showApps, which creates the adapter once and afterwards only updates it.
 * The service is bound in onCreate and unbound in onDestroy, and once connected the fragment
 * registers itself as the service's callback, so onFinished reloads the list after a hibernate
 * run. A selection mode, entered through the adapter's callback, swaps the floating button and
 * options menu for a select-all box and a remove button.
 */
package com.gn.codebase.memorybooster.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gn.clean.codebase.util.PermissionUtils;
import com.gn.clean.codebase.service.BoostService;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.decoration.ItemDividerDecoration;
import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.memorybooster.AppResources;
import com.gn.codebase.memorybooster.adapter.AppInfo;
import com.gn.codebase.memorybooster.adapter.HibernateAdapter;
import com.gn.codebase.memorybooster.adapter.HibernateHeaderAdapter;
import com.gn.codebase.memorybooster.util.PermissionDialogs;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.codebase.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

/**
 * Acts as the adapter's refresh listener and selection callback and as the service's hibernate
 * callback, so all three report back into the same view state.
 */
public class HibernateAppsFragment extends Fragment
        implements OnRefreshListener, HibernateAdapter.SelectionCallback, HibernateService.HibernateCallback {

    public static HibernateAppsFragment newInstance() {
        return new HibernateAppsFragment();
    }

    /**
     * Null until onServiceConnected runs, because binding is asynchronous, so every use checks it
     * first.
     */
    protected HibernateService hibernateService;
    protected ServiceConnection serviceConnection;
    private ProgressWheel progressWheel;
    private TextView hintView;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private HibernateAdapter adapter;
    private ItemDividerDecoration itemDecoration;
    private CheckBox selectAllCheckBox;
    private Button removeButton;
    /**
     * True while the list shows checkboxes; onCreateOptionsMenu reads it to leave the menu empty,
     * and showApps reads it to prune selections after a reload.
     */
    private boolean selectionMode;
    /**
     * The most recent load: onPause cancels it, and onResume or onFinished replace it with a new
     * task, since an AsyncTask instance can execute only once.
     */
    private LoadAppsTask loadTask;

    private void updateRemoveButtonText() {
        int selectedCount = adapter.getSelectedCount();
        // With nothing selected the plain title is shown; otherwise the count fills the format
        // string, so 3 selected apps puts 3 into the remove text.
        if (selectedCount == 0) {
            removeButton.setText(AppResources.string.title_remove);
        } else {
            removeButton.setText(String.format(getString(AppResources.string.hibernate_remove_apps), selectedCount));
        }
    }

    /**
     * Calls overridePendingTransition(0, 0) repeatedly on the host activity so the pending window
     * transition runs without animation; does nothing once the fragment has no activity.
     */
    private void cancelPendingTransitions() {
        if (getActivity() != null) {
            for (int i = 0; i < 30; i++) {
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Called by the service when a hibernate run ends, so the list reloads and the stopped or
     * running state of each app reflects the result.
     */
    @Override
    public void onFinished() {
        loadTask = new LoadAppsTask();
        loadTask.execute();
        cancelPendingTransitions();
    }

    /**
     * Entered from the adapter; rebuilding the options menu hides it, because onCreateOptionsMenu
     * skips inflating while selectionMode is true.
     */
    @Override
    public void onSelectionStart() {
        selectionMode = true;
        adapter.setSelectionMode(selectionMode);
        ((View)removeButton.getParent()).setVisibility(View.VISIBLE);
        fab.hide();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Keeps the select-all box and the button count in step with the adapter after its selection
     * changes.
     */
    @Override
    public void onRefresh() {
        selectAllCheckBox.setChecked(adapter.isAllSelected());
        updateRemoveButtonText();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaves selection mode and restores either the fab or the empty hint, depending on whether
     * any apps remain in the adapter.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        adapter.setSelectionMode(selectionMode);
        ((View)removeButton.getParent()).setVisibility(View.GONE);
        selectAllCheckBox.setChecked(false);
        if (adapter.getApps().size() > 0) {
            hintView.setVisibility(View.GONE);
            fab.show();
        } else {
            hintView.setVisibility(View.VISIBLE);
            fab.hide();
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The binder is cast to HibernateBinder, so this connection works only with the in-process
        // HibernateService.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                HibernateService.HibernateBinder binder = (HibernateService.HibernateBinder) service;
                hibernateService = binder.getService();
                hibernateService.setCallback(HibernateAppsFragment.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
        // With auto-hibernate enabled the service is also started, so it keeps running after this
        // fragment unbinds; otherwise BIND_AUTO_CREATE alone creates it and it lives only while
        // bound.
        if (ServiceLocator.instance.getPreferenceStore().getBoolean(getString(AppResources.string.pref_key_auto_hibernate), false)) {
            getActivity().startService(new Intent(getActivity(), HibernateService.class));
        }
        getActivity().bindService(new Intent(getActivity(), HibernateService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!selectionMode) {
            inflater.inflate(AppResources.menu.menu_hibernate, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(AppResources.layout.fragment_hibernate_apps, container, false);

        progressWheel = (ProgressWheel) layout.findViewById(AppResources.id.progress_wheel);
        hintView = (TextView) layout.findViewById(AppResources.id.hint);

        selectAllCheckBox = (CheckBox) layout.findViewById(AppResources.id.select_all);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the box's new checked state to every row, then refreshes the button
                // count.
                adapter.setAllSelected(((CheckBox)view).isChecked());
                updateRemoveButtonText();
            }
        });

        removeButton = (Button) layout.findViewById(AppResources.id.remove);
        removeButton.setBackground(DisplayUtils.createButtonBackground(getActivity()));
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is null until the first load finishes, so a click before then only
                // shows the no-selection message.
                if (adapter == null) {
                    Snackbar.make(recyclerView, AppResources.string.hibernate_no_app_selected, Snackbar.LENGTH_SHORT)
                            .setAction(null, null).show();
                } else if (adapter.getSelectedCount() == 0) {
                    Snackbar.make(recyclerView, AppResources.string.hibernate_no_app_selected, Snackbar.LENGTH_SHORT)
                            .setAction(null, null).show();
                } else {
                    // unhibernateSelected returns how many apps remain; when none remain,
                    // selection mode ends, which also brings up the empty hint.
                    int appsLeft = adapter.unhibernateSelected();
                    if (appsLeft == 0) {
                        exitSelectionMode();
                    }
                    updateRemoveButtonText();
                }
            }
        });

        recyclerView = (RecyclerView) layout.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // A zero remove duration makes removed rows disappear at once instead of animating out.
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.setMotionEventSplittingEnabled(false);

        // When the view is recreated, for example on return from the monitor fragment's back stack
        // entry, the fragment still holds its adapter, so it is reattached here with a fresh
        // decoration; on the first creation showApps does this instead.
        if (adapter != null) {
            AdapterWrapper adapterWrapper = new AdapterWrapper(recyclerView,
                    new HibernateHeaderAdapter(getActivity(), adapter.getApps()), false);
            itemDecoration = new ItemDividerDecoration(getActivity(), adapterWrapper, false, DecorationPosition.UnderItems);
            itemDecoration.setAdapter(adapter);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);
        }

        fab = (FloatingActionButton) layout.findViewById(AppResources.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hibernating needs BoostService enabled as an accessibility service; without it a
                // dialog explains why and links to the system accessibility settings.
                if (PermissionUtils.isAccessibilityServiceEnabled(getActivity(), BoostService.class)) {
                    if (adapter.hasPendingApps()) {
                        // If the service has not connected yet, the click does nothing.
                        if (hibernateService != null) {
                            hibernateService.startHibernate(getActivity(), 1,
                                    DisplayUtils.getColorPrimary(getActivity()), DisplayUtils.getColorPrimaryDark(getActivity()));
                        }
                    } else {
                        Snackbar.make(recyclerView, AppResources.string.hibernate_no_app_can_hibernate,
                                Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", AppResources.style.AppCompatAlertDialogMemoryBoosterStyle));
                    builder.setTitle(AppResources.string.permission_required).setMessage(
                            String.format(getString(AppResources.string.permission_explanation_memory_booster_accessibility),
                                    getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()))
                    ).setPositiveButton(AppResources.string.dialog_accessibility_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();
                }
            }
        });

        return layout;
    }

    @Override
    public void onDestroy() {
        // The callback is cleared before unbinding so the service keeps no reference to this
        // destroyed fragment.
        if (serviceConnection != null) {
            if (hibernateService != null) {
                hibernateService.setCallback(null);
            }
            getActivity().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens HibernateMonitorFragment with slide animations; the back stack entry lets Back
        // return here, where onResume reloads the list.
        if (item.getItemId() == AppResources.id.menu_add) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AppResources.anim.slide_right_in, AppResources.anim.slide_left_out,
                    AppResources.anim.slide_left_in, AppResources.anim.slide_right_out);
            transaction.replace(AppResources.id.container, HibernateMonitorFragment.newInstance(),
                    "hibernate_monitor").addToBackStack(null).commit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Cancelling with interrupt lets loadApps stop at its next isCancelled check; AsyncTask
        // then calls onCancelled, which hides the progress wheel instead of showing the list.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(
                AppResources.string.hibernate_apps_title);
        // A fresh task on each resume picks up changes made elsewhere, such as apps added from the
        // monitor screen; the service callback is re-set as well.
        loadTask = new LoadAppsTask();
        loadTask.execute();
        if (hibernateService != null) {
            hibernateService.setCallback(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The explanation dialog appears only once: the flag defaults to true and is cleared right
        // after the first display.
        if (ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_HIBERNATION_EXPLAIN", true)) {
            new AlertDialog.Builder(getActivity(), ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME",
                    AppResources.style.AppCompatAlertDialogMemoryBoosterStyle))
                    .setTitle(AppResources.string.hibernate_apps_title)
                    .setMessage(AppResources.string.hibernate_explanation_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
            ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_HIBERNATION_EXPLAIN", false);
        }
    }

    /**
     * Runs the provider query and package lookups off the main thread; AsyncTask delivers the
     * result to onPostExecute only when the task was not cancelled, and calls onCancelled
     * otherwise.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... params) {
            return loadApps(params);
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> result) {
            showApps(result);
        }

        @Override
        protected void onCancelled() {
            // The task can end after the fragment is detached, so views are touched only while it
            // is still added.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            progressWheel.setVisibility(View.GONE);
        }

        protected ArrayList<AppInfo> loadApps(Void... params) {
            ArrayList<AppInfo> apps = null;
            // Without a context the task cancels itself and returns null, which leads to
            // onCancelled rather than showApps.
            if (getContext() == null) {
                cancel(true);
            } else {
                String[] projection = new String[] {"_id", "package"};
                Cursor cursor = getContext().getContentResolver().query(
                        Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HIBERNATE_LIST")), projection, null, null, null);

                // If the task was cancelled before the scan starts, the cursor is just closed and
                // null is returned.
                if (!isCancelled() && cursor != null) {
                    apps = new ArrayList<>();

                    PackageManager packageManager = getContext().getPackageManager();
                    cursor.moveToFirst();
                    // Fetched once for the whole scan rather than once per row.
                    Set<String> foregroundPackages = PermissionDialogs.getForegroundPackages(getContext());
                    while (!cursor.isAfterLast()) {
                        // Checked on every row so that cancelling from onPause stops the scan
                        // early. Returning null here closes the cursor and skips sorting.
                        if (isCancelled()) {
                            cursor.close();
                            return null;
                        }
                        String packageName = cursor.getString(cursor.getColumnIndex("package"));
                        try {
                            ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;

                            AppInfo appInfo = new AppInfo();
                            appInfo.label = applicationInfo.loadLabel(packageManager).toString();
                            appInfo.packageName = applicationInfo.packageName;
                            // A package the system has force-stopped gets state 2; any other
                            // starts at 0 and may be raised to 1 below.
                            if ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == ApplicationInfo.FLAG_STOPPED) {
                                appInfo.state = 2;
                            } else {
                                appInfo.state = 0;
                            }

                            boolean isRunning = foregroundPackages.size() > 0 && foregroundPackages.contains(applicationInfo.packageName);
                            if (isRunning) {
                                // Running apps sort between normal and stopped ones
                                appInfo.state = 1;
                            }

                            apps.add(appInfo);
                        } catch (PackageManager.NameNotFoundException ex) {
                            // App has been uninstalled. Cleanup database.
                            getContext().getContentResolver().delete(Uri.parse(ServiceLocator.instance.getDatabaseUri().
                                            get("CONTENT_URI_KEY_HIBERNATE_LIST")), "package=?",
                                    new String[] {packageName});
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // Orders by state ascending, then by label ignoring case. For example, "Maps"
                    // with state 2 and "zoom" and "Alarm" with state 0 sort as Alarm, zoom, Maps.
                    Collections.sort(apps, new Comparator<AppInfo>() {
                        @Override
                        public int compare(AppInfo lhs, AppInfo rhs) {
                            // Subtracting states cannot overflow, since they only take the values
                            // 0, 1 and 2.
                            return lhs.state != rhs.state ? lhs.state - rhs.state : lhs.label.compareToIgnoreCase(rhs.label);
                        }
                    });
                } else if (cursor != null) {
                    cursor.close();
                }
            }
            return apps;
        }

        /**
         * Runs on the main thread with the finished, sorted list.
         */
        protected void showApps(ArrayList<AppInfo> apps) {
            if (!isAdded() || getActivity() == null) {
                return;
            }

            progressWheel.setVisibility(View.GONE);
            // An empty list shows the hint and hides the fab, since there is nothing to hibernate.
            if (apps.size() == 0) {
                hintView.setVisibility(View.VISIBLE);
                fab.hide();
            } else {
                hintView.setVisibility(View.GONE);
                fab.show();
            }

            // The first load creates the adapter with this fragment as both refresh listener and
            // selection callback, plus a header decoration built over the same list; later loads
            // only swap in the new data.
            if (adapter == null) {
                adapter = new HibernateAdapter(getActivity(), apps, HibernateAppsFragment.this);
                adapter.setSelectionCallback(HibernateAppsFragment.this);
                AdapterWrapper adapterWrapper = new AdapterWrapper(recyclerView,
                        new HibernateHeaderAdapter(getActivity(), apps), false);
                itemDecoration = new ItemDividerDecoration(getActivity(), adapterWrapper, false, DecorationPosition.UnderItems);
                itemDecoration.setAdapter(adapter);
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.updateApps(apps);
                // After a reload in selection mode, selections are pruned through
                // removeUninstalledSelections and the button count is refreshed to match.
                if (selectionMode) {
                    adapter.removeUninstalledSelections();
                    updateRemoveButtonText();
                }
            }
        }
    }
}
