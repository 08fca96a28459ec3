/*
 * Shows installed apps that can be added to the hibernate list, and reloads them each time the
 * fragment resumes. A background task takes the app rows from a content provider and the service
 * run times from ActivityManager. It drops settings, protected and already hibernated packages,
 * sorts what is left and hands the list to the adapter on the UI thread. The adapter, header and
 * divider decoration are built once per list view and then refreshed in place. The adapter gets
 * this fragment as its listener, so onRefresh keeps the add button's count current. Pausing
 * cancels any load still running.
 */
package com.gn.codebase.memorybooster.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gn.clean.codebase.appinfo.AppInfoSyncer;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.decoration.ItemDividerDecoration;
import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.memorybooster.AppResources;
import com.gn.codebase.memorybooster.adapter.AppDetailInfo;
import com.gn.codebase.memorybooster.adapter.HibernateMonitorAdapter;
import com.gn.codebase.memorybooster.adapter.MonitorHeaderAdapter;
import com.gn.codebase.memorybooster.tasks.ProcessLister;
import com.gn.codebase.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HibernateMonitorFragment extends Fragment implements OnRefreshListener
{
    public static HibernateMonitorFragment newInstance()
    {
        return new HibernateMonitorFragment();
    }

    private HibernateMonitorAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressWheel progressWheel;
    private ItemDividerDecoration itemDecoration;
    private Button addButton;
    /**
     * Created and executed in onResume and cancelled in onPause, so at most one load belongs to
     * the visible fragment.
     */
    private LoadAppsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this the fragment does not take part in the options menu and
        // onOptionsItemSelected is not called.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(AppResources.layout.fragment_hibernate_monitor, container, false);

        progressWheel = (ProgressWheel) fragmentView.findViewById(AppResources.id.progress_wheel);

        recyclerView = (RecyclerView) fragmentView.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Only the first touched row receives the touch stream, so a multi-finger tap cannot act
        // on two rows at once.
        recyclerView.setMotionEventSplittingEnabled(false);

        addButton = (Button) fragmentView.findViewById(AppResources.id.add_button);
        addButton.setBackground(DisplayUtils.createButtonBackground(getActivity()));
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                adapter.hibernateSelected();
            }
        });

        addButton.setBackground(DisplayUtils.createButtonBackground(getActivity()));
        // With nothing selected, a snackbar explains why nothing happens. Otherwise the selection
        // is hibernated and the label is recomputed from the adapter's new selection count.
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(adapter.getSelectedCount() == 0)
                    Snackbar.make(recyclerView, AppResources.string.hibernate_no_app_selected, Snackbar.LENGTH_SHORT).setAction(null, null).show();
                else
                {
                    adapter.hibernateSelected();
                    updateAddButtonText();
                }
            }
        });

        return fragmentView;
    }

    private void updateAddButtonText()
    {
        // The count is appended only when it is nonzero: 3 selected gives the label followed by "
        // 3", and 0 gives the bare label.
        int count = adapter.getSelectedCount();
        addButton.setText(getString(AppResources.string.hibernate_monitor_add_apps)+
                (count > 0 ? " "+count : ""));
    }

    @Override
    public void onRefresh()
    {
        updateAddButtonText();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // cancel(true) interrupts the background thread, and doInBackground also polls isCancelled
        // for each row. AsyncTask then calls onCancelled instead of onPostExecute.
        if(loadTask != null)
            loadTask.cancel(true);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(AppResources.string.hibernate_monitor_title);
        // A new task is needed every time because an AsyncTask can be executed only once.
        loadTask = new LoadAppsTask();
        loadTask.execute();
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppDetailInfo>>
    {
        /**
         * The list's parent stays hidden and the wheel spins until onPostExecute or onCancelled
         * swaps them back.
         */
        @Override
        protected void onPreExecute()
        {
            ((View) recyclerView.getParent()).setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
        }

        /**
         * Fills the map with package name to seconds running: elapsedRealtime minus activeSince,
         * divided by 1000, so 125000 ms gives 125. If a package has several qualifying services,
         * the last one seen overwrites the earlier entries.
         */
        private void collectRunningServices(HashMap<String, Long> processInfoMap)
        {
            final ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);

            for(ActivityManager.RunningServiceInfo rInfo : runningServices)
            {
                final String packageName = rInfo.service.getPackageName();
                // This app's own services are never listed.
                if(getContext().getPackageName().equals(packageName))
                    continue;

                // Persistent processes are skipped in every case.
                if((rInfo.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0)
                    continue;

                // System-process services count only when the show-system preference is on. Other
                // services count only if they are started, not foreground and have no client
                // package.
                if((rInfo.flags & ActivityManager.RunningServiceInfo.FLAG_SYSTEM_PROCESS) != 0)
                {
                    boolean showSysApp = ServiceLocator.instance.getPreferenceStore().getBoolean(
                            getString(AppResources.string.pref_key_hibernate_show_sys),
                                    false);

                    if(!showSysApp)
                        continue;
                    else //is sys flag
                        processInfoMap.put(packageName, (SystemClock.elapsedRealtime() - rInfo.activeSince) / 1000);
                }
                else if(rInfo.foreground == false &&
                        rInfo.started == true &&
                        rInfo.clientPackage == null)
                    processInfoMap.put(packageName, (SystemClock.elapsedRealtime() - rInfo.activeSince) / 1000);
            }
        }

        @Override
        protected ArrayList<AppDetailInfo> doInBackground(Void... params)
        {
            // The fragment may already be detached. Cancelling makes AsyncTask call onCancelled
            // with the view restore rather than deliver this null result.
            if(getContext() == null)
            {
                cancel(true);
                return null;
            }

            HashMap<String, Long> processInfoMap = new HashMap<>();

            // Collect running background services with their running time in seconds
            collectRunningServices(processInfoMap);

            // Get apps from database
            String[] projection = {"_id", "package", "app_name", "app_type"};
            // With the show-system preference on, every row except app_type 2 is read; with it
            // off, only app_type 0 rows.
            String selection = ServiceLocator.instance.getPreferenceStore().getBoolean(
                                        getString(AppResources.string.pref_key_hibernate_show_sys),
                                            false) ?
                                "app_type!=2" :
                                "app_type=0";
            Cursor cursor = getContext().getApplicationContext().getContentResolver().query(
                    Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")),
                    projection,
                    selection,
                    null,
                    null);

            // A cancel during the query still closes the cursor before returning.
            if(isCancelled() || cursor == null)
            {
                if(cursor != null)
                    cursor.close();
                return null;
            }

            ArrayList<AppDetailInfo> list = new ArrayList<>();
            list.clear();

            // loop through the apps in the database
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                // Checked for each row so a pause stops a long scan early and releases the cursor.
                if(isCancelled())
                {
                    cursor.close();
                    return null;
                }

                String pName = cursor.getString(cursor.getColumnIndex("package"));

                if(pName.equals("com.android.settings"))
                {
                    cursor.moveToNext();
                    continue;
                }

                // Skip if the app is in protected packages
                if(ProcessLister.protectedPackages.contains(pName))
                {
                    cursor.moveToNext();
                    continue;
                }

                // Skip apps already in the hibernate list
                Cursor dupCursor = getContext().getApplicationContext().getContentResolver().query(
                        Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HIBERNATE_LIST")),
                        new String[] {"_id"},
                        "package=?",
                        new String[] {pName},
                        null, null);
                // A null result from the hibernate list query counts as not listed, so the app is
                // still offered.
                boolean alreadyListed = dupCursor != null && dupCursor.getCount() > 0;
                if(dupCursor != null)
                    dupCursor.close();
                if(alreadyListed)
                {
                    cursor.moveToNext();
                    continue;
                }

                AppDetailInfo appDetail = new AppDetailInfo();
                appDetail.label = cursor.getString(cursor.getColumnIndex("app_name"));
                appDetail.packageName = pName;
                appDetail.state = cursor.getInt(cursor.getColumnIndex("app_type"));

                // Mark running apps
                Long found = processInfoMap.get(appDetail.packageName);
                // A running app gets its service run time in seconds stored in sizeBytes. Only an
                // app_type 0 app is moved to state -1, so the sort puts it ahead of idle ones.
                if(found != null)
                {
                    appDetail.sizeBytes = found;

                    if(appDetail.state == 0)
                        appDetail.state = -1; // running user apps sort first
                }

                AppInfoSyncer syncer = new AppInfoSyncer(getContext().getApplicationContext());
                // Each row gets a fresh syncer to check whether the package has a C2DM receiver.
                appDetail.usesGcm = syncer.hasC2dmReceiver(appDetail.packageName);
                list.add(appDetail);
                cursor.moveToNext();
            }
            cursor.close();

            // Sorts by state ascending, then by label ignoring case. For example, a running user
            // app (-1) comes before an idle one (0), and "alpha" comes before "Beta" within the
            // same state.
            Collections.sort(list, new Comparator<AppDetailInfo>()
            {
                @Override
                public int compare(AppDetailInfo lhs, AppDetailInfo rhs)
                {
                    if(lhs.state != rhs.state)
                        return lhs.state - rhs.state;
                    else //equal
                        return lhs.label.compareToIgnoreCase(rhs.label);
                }
            });

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<AppDetailInfo> list)
        {
            showApps(list);
        }

        @Override
        protected void onCancelled()
        {
            // The task can end after the fragment leaves its activity, and then the views must not
            // be touched.
            if(!isAdded() || getActivity() == null) return;

            progressWheel.setVisibility(View.GONE);
            ((View) recyclerView.getParent()).setVisibility(View.VISIBLE);
        }

        private void showApps(ArrayList<AppDetailInfo> list)
        {
            // The add button's container is hidden when the list is empty, because there is
            // nothing to select.
            if(isAdded() && getActivity() != null)
            {
                progressWheel.setVisibility(View.GONE);
                ((View) recyclerView.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) addButton.getParent()).setVisibility(
                        list.size() == 0 ? View.GONE : View.VISIBLE);

                // A recreated view has a new RecyclerView with no adapter, so everything is
                // rebuilt there even if the adapter field survived from the old view.
                if(adapter == null || recyclerView.getAdapter() == null)
                {
                    adapter = new HibernateMonitorAdapter(getActivity(), list, HibernateMonitorFragment.this);
                    MonitorHeaderAdapter headerAdapter = new MonitorHeaderAdapter(getActivity(), list);
                    AdapterWrapper adapterWrapper = new AdapterWrapper(recyclerView, headerAdapter, false);
                    // The divider decoration draws through a wrapper around the header adapter and
                    // is told which item adapter it sits under.
                    itemDecoration = new ItemDividerDecoration(getActivity(), adapterWrapper, false, DecorationPosition.UnderItems);
                    itemDecoration.setAdapter(adapter);
                    recyclerView.addItemDecoration(itemDecoration);
                    recyclerView.setAdapter(adapter);
                }
                else
                {
                    // Replaces the data in place, drops selections whose apps are no longer
                    // present, then brings the button count in line.
                    adapter.updateApps(list);
                    adapter.pruneUninstalledSelections();
                    updateAddButtonText();
                }
            }
        }
    }
}
