/*
 * Lists the apps with non-zero CPU usage, read through a loader from the app-usage content URI,
 * under two headline numbers for CPU usage and temperature taken from the fragment arguments.
 * onCreate reads the arguments. onCreateView sets up the list and animates the two headline
 * values. onActivityCreated attaches an empty adapter and starts loader 0. When the cursor
 * arrives, showUsage hides the progress wheel, replaces the usage headline with the sum of the
 * per-app values, and hands the cursor to the adapter, which binds the icon, label, percentage and
 * bar for each row. The views must exist before the loader delivers data, because showUsage writes
 * to them directly.
 */
package com.gn.codebase.memorybooster.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.CursorAdapterBase;
import com.gn.codebase.adapter.animator.FadeItemAnimator;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.UpdateTextView;
import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.customview.progress.ProgressBarDeterminate;
import com.gn.codebase.memorybooster.AppResources;

public class CpuDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks, BaseListAdapter.ItemListener {
    /**
     * Argument keys read in onCreate; when no arguments are set, cpuUsage and cpuTemperature stay
     * 0.
     */
    private static final String ARG_PARAM_CPU_USAGE = "extra_key_cpu_usage";
    private static final String ARG_PARAM_CPU_TEMP = "extra_key_cpu_temp";

    private ProgressWheel progressWheel;
    private RecyclerView usageList;
    private CpuUsageAdapter adapter;
    private int cpuUsage, cpuTemperature;
    private UpdateTextView cpuUsageText;

    /**
     * Adds cpu_usage over every row, then rounds the total. For example, rows of 12.4 and 3.3 give
     * 15.7, shown as 16. An empty cursor shows a short snackbar and sets the headline to 0.
     */
    public void showUsage(Loader<Cursor> loader, Cursor cursor) {
        progressWheel.setVisibility(View.GONE);
        float cpu = 0;
        if (cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                float cpuProgress = cursor.getFloat(cursor.getColumnIndex("cpu_usage"));
                cpu += cpuProgress;
            }
        } else {
            Snackbar.make(usageList, AppResources.string.no_high_cpu_app, Snackbar.LENGTH_SHORT).
                    setAction(null, null).show();
        }
        cpuUsageText.setTextAnimationUp(Math.round(cpu));
        adapter.swapCursor(cursor);
    }

    /**
     * Binds one row per cursor record, showing the app's icon, its label or package name, its
     * usage text and a progress bar.
     */
    private class CpuUsageAdapter extends CursorAdapterBase {

        private LayoutInflater inflater;
        private Activity activity;

        public CpuUsageAdapter(Activity activity, Cursor cursor, int flags) {
            super(activity, cursor, flags);
            this.activity = activity;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        protected void onContentChanged() {

        }

        public CpuViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return new CpuViewHolder(inflater.inflate(AppResources.layout.layout_list_item_cpu, parent, false));
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
            // The cast holds because onCreateViewHolder creates only CpuViewHolder instances.
            bindViewHolder((CpuViewHolder) holder, cursor);
        }

        public void bindViewHolder(CpuViewHolder holder, final Cursor cursor) {
            final String packageName = cursor.getString(cursor.getColumnIndex("package"));
            final float cpuProgress = cursor.getFloat(cursor.getColumnIndex("cpu_usage"));

            // Icons come from a cache obtained with the application context, so the cache is not
            // tied to this activity.
            AppIconCache iconCache = AppIconCache.getInstance(activity.getApplicationContext());
            iconCache.displayIcon(packageName, holder.icon);

            PackageManager packageManager = activity.getPackageManager();
            try {
                // If the package is not installed, its label cannot be loaded and the row falls
                // back to showing the raw package name.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                holder.name.setText(appInfo.loadLabel(activity.getPackageManager()).toString());
            } catch (PackageManager.NameNotFoundException e) {
                holder.name.setText(packageName);
                e.printStackTrace();
            }
            float secondaryText = cursor.getFloat(cursor.getColumnIndex("cpu_usage"));
            // Values below 1 are shown as "<1.0%" (the float 1f is concatenated as "1.0") and the
            // bar is raised to 1 so it stays visible. A value of 37.8 is truncated to "37%" and a
            // bar of 37.
            if (secondaryText >= 1) {
                holder.usage.setText((int) secondaryText + "%");
            } else {
                holder.usage.setText("<" + 1f + "%");
                secondaryText = 1f;
            }
            holder.progressBar.setProgress((int) secondaryText);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        /**
         * Holds the four child views of a row so binding does not look them up again.
         */
        class CpuViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name, usage;
            ProgressBarDeterminate progressBar;

            public CpuViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(AppResources.id.list_item_icon_cpu);
                name = itemView.findViewById(AppResources.id.list_item_primary_cpu);
                usage = itemView.findViewById(AppResources.id.list_item_secondary_cpu);
                progressBar = itemView.findViewById(AppResources.id.list_item_progress);
            }
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor; onLoadFinished supplies one later and onLoaderReset
        // takes it away again.
        adapter = new CpuUsageAdapter(getActivity(), null, 0);
        usageList.setAdapter(adapter);
        // initLoader with id 0 on the activity's loader manager reuses an existing loader with
        // that id instead of starting a new query.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            cpuUsage = getArguments().getInt(ARG_PARAM_CPU_USAGE);
            cpuTemperature = getArguments().getInt(ARG_PARAM_CPU_TEMP);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String[] projection = {"_id", "package", "cpu_usage"};
        // The content URI is looked up by key from ServiceLocator. Rows with zero usage are
        // filtered out and the rest are sorted busiest first, the order the list shows.
        return new CursorLoader(getActivity(), Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE")), projection, "cpu_usage != 0", null, "cpu_usage DESC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_cpu_detail, container, false);
        // The cast requires the host to be an AppCompatActivity that has a support action bar,
        // because the up arrow is enabled on it here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressWheel = view.findViewById(AppResources.id.progress_wheel);
        usageList = view.findViewById(AppResources.id.cpu_usage_list);
        usageList.setLayoutManager(new LinearLayoutManager(getActivity()));

        usageList.setHasFixedSize(true);
        usageList.addItemDecoration(new DividerDecoration(getActivity()));
        FadeItemAnimator itemAnimator = new FadeItemAnimator();
        usageList.setItemAnimator(itemAnimator);
        // New rows fade in over 500 ms through the item animator installed just above.
        usageList.getItemAnimator().setAddDuration(500);
        cpuUsageText = view.findViewById(AppResources.id.cpu_usage);
        cpuUsageText.setTextAnimationUp(cpuUsage);

        UpdateTextView memoryText = view.findViewById(AppResources.id.cpu_temperature);
        // This view shows cpuTemperature from the arguments, not memory.
        memoryText.setTextAnimationUp(cpuTemperature);

        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The raw loader callback receives the cursor from the CursorLoader created in
        // onCreateLoader.
        showUsage(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Swapping in null makes the adapter let go of the cursor the loader is about to
        // invalidate.
        adapter.swapCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
