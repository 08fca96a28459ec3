/*
 * Binds AppRecord entries to app rows for a RecyclerView hosted by a Fragment. Each row shows the
 * record's getPackageName() text, its size or a calculating placeholder, an icon, and a button
 * whose text depends on getState(). A negative usageTime causes an AppSizeLoader request during
 * binding, and updateSize stores a size and redraws. getItemCount, addApp, removeItem,
 * removePackage and updateSize all accept a null list. Pressing a row's button goes through
 * AppActionListener to onItemClick, which opens the system screen showing that package's details.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.clean.codebase.appinfo.AppSizeLoader;
import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.appmanager.AppResources;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class AppFragmentAdapter extends BaseListAdapter implements AppActionListener{


    /**
     * Supplies the Activity for the inflater, size loader and icon cache, and starts the settings
     * screen.
     */
    private Fragment fragment;

    private LayoutInflater inflater;
    private ArrayList<AppRecord> apps;

    public AppFragmentAdapter(Fragment fragment, ArrayList<AppRecord> data) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getActivity());
        apps = data;
        setHasStableIds(true);
    }

    public ArrayList<AppRecord> getApps() {
        return apps;
    }

    /**
     * The position must be a valid index; when the list is null nothing happens.
     */
    public void removeItem(int position){
        if(apps!=null){
            apps.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Creates the list on first use and skips a record whose getAppName() already appears in it.
     * No notify call is made here.
     */
    public void addApp(AppRecord app){
        if(apps==null){
            apps = new ArrayList<>();
        }

        for(int i=0;i<apps.size();i++){
            if(apps.get(i).getAppName().equals(app.getAppName())){
                return;
            }
        }

        apps.add(app);
    }



    /**
     * Hands the first match to removeItem so the row removal is animated.
     */
    public void removePackage(final String pkg_name) {
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getAppName().equals(pkg_name)) {
                    removeItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the list reference without any notify call.
     */
    public void setApps(ArrayList<AppRecord> apps) {
        this.apps = apps;
    }

    /**
     * Stores the size in usageTime and its one-decimal text in versionName, then redraws every row.
     * Returns true on the first match, and false if nothing matches or the list is null.
     */
    public boolean updateSize(String package_name, long size) {
        boolean result=false;
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                AppRecord app = apps.get(i);
                if (app.getAppName().equals(package_name)) {
                    app.setUsageTime(size);
                    app.setVersionName(FileSizeFormatter.formatSizeOneDecimal(app.getUsageTime()));

                    this.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public void onItemDismissed(int position) {
    }

    @Override
    public void onItemClick(int position) {
        // Gingerbread and later open the application details settings screen through a package:
        // URI. Froyo targets the settings app's InstalledAppDetails Activity with the name in a
        // pkg extra. Any other API level does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

            String package_name = apps.get(position).getAppName();
            Uri packageUri = Uri.parse("package:" + package_name);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    packageUri);
            fragment.startActivity(intent);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("pkg", apps.get(position).getAppName());
            fragment.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return apps==null?0:apps.size();
    }

    @Override
    public long getItemId(final int position) {
        // Needs a non-null list; the id is the record's hashCode.
        return apps.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The button text depends on getState(): state 1 gives the move-to-SD string and any other
        // state the move-to-phone string.
        if (holder instanceof AppItemViewHolder) {
            ((AppItemViewHolder)holder).primaryText.setText(apps.get(position).getPackageName());
            // A negative usageTime means the size is unknown, so the placeholder is shown and a
            // size load is requested.
            if (apps.get(position).getUsageTime() < 0) {
                ((AppItemViewHolder) holder).secondaryText.setText(AppResources.AppStrings.list_calculating_size);
                AppSizeLoader.getInstance(fragment.getActivity()).loadAppSize(apps.get(position).getAppName());
            } else
                ((AppItemViewHolder)holder).secondaryText.setText(apps.get(position).getVersionName());

            ((AppItemViewHolder)holder).actionButton.setText((apps.get(position).getState() == 1) ? fragment.getString(AppResources.AppStrings.list_move_to_sd) : fragment.getString(AppResources.AppStrings.list_move_to_phone));
            String package_id = apps.get(position).getAppName();
            AppIconCache.getInstance(fragment.getActivity().getApplicationContext()).displayIcon(package_id, ((AppItemViewHolder)holder).icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppItemViewHolder(inflater.inflate(AppResources.AppLayouts.layout_list_item_app, parent, false), this);
    }

    /**
     * A static nested class, so it reaches the adapter only through the listener passed in.
     */
    static class AppItemViewHolder extends RecyclerView.ViewHolder {

        private AppActionListener listener;
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        Button actionButton;

        public AppItemViewHolder(View itemView, AppFragmentAdapter adapter) {
            super(itemView);
            this.listener = adapter;

            icon = (ImageView) itemView.findViewById(AppResources.AppIds.list_item_icon_app);
            primaryText = (TextView) itemView.findViewById(AppResources.AppIds.list_item_primary_app);
            secondaryText = (TextView) itemView.findViewById(AppResources.AppIds.list_item_secondary_app);
            actionButton = (Button) itemView.findViewById(AppResources.AppIds.list_item_app_btn);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips clicks while the position is NO_POSITION (-1), as happens during
                    // removal.
                    if(getAdapterPosition()!=-1){
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

}
