/*
 * Adapts a list of AppRecord entries into app rows for a RecyclerView hosted by an Activity. Each
 * row shows the record's getPackageName() text, an icon from AppIconCache and a secondary line
 * chosen by mode. In the default mode, binding a record whose usageTime is negative asks
 * AppSizeLoader for its size, and updateSize stores a size for the matching record and redraws.
 * The row button goes through the AppActionListener interface to onItemClick, which asks the
 * system to uninstall the package, while tapping the row opens AppDetailActivity. Both launches
 * pass the row position as the request code.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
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
import com.gn.codebase.appmanager.activity.AppDetailActivity;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class AppActivityAdapter extends BaseListAdapter implements AppActionListener {
    // Selects the secondary text: 2 shows the data path, 3 the label, anything else the size

    private int mode;

    /**
     * Starts the uninstall request and supplies the application context for the icon and size
     * singletons.
     */
    private Activity activity;

    private LayoutInflater inflater;
    /**
     * Only the reference is stored, so removals made here change the caller's list object as well.
     */
    private ArrayList<AppRecord> apps;

    public AppActivityAdapter(Activity activity, ArrayList<AppRecord> data) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        apps = data;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged; getItemId derives
        // them from each record's hashCode.
        setHasStableIds(true);
    }

    public ArrayList<AppRecord> getApps() {
        return apps;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Removes only the first record whose getAppName() equals pkg_name and animates just that row;
     * with no match the list is left as it is.
     */
    public void removePackage(final String pkg_name) {

        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getAppName().equals(pkg_name)) {
                apps.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Puts the size into usageTime and its one-decimal text into versionName, which the default
     * mode displays. Returns true on the first match and false when no record matches.
     */
    public boolean updateSize(String package_name, long size) {
        boolean result = false;
        for (int i = 0; i < apps.size(); i++) {
            AppRecord app = apps.get(i);
            if (app.getAppName().equals(package_name)) {
                app.setUsageTime(size);
                app.setVersionName(FileSizeFormatter.formatSizeOneDecimal(app.getUsageTime()));
                // Redraws all rows, so the calculating placeholder in the matching row is replaced
                // by the size text.
                this.notifyDataSetChanged();
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sums usageTime over every record; a record whose size is not yet known holds a negative
     * value, so sizes 100 and -1 give a total of 99.
     */
    public long getTotalSize(){
        long total=0;
        for(AppRecord app: apps){
            total+=app.getUsageTime();
        }
        return total;
    }

    @Override
    public void onItemDismissed(int position) {
    }

    @Override
    public void onItemClick(int position) {
        // Any exception from building the URI or starting the Activity is printed and kept out of
        // the click handler.
        try{
            final String packageName="package:"+apps.get(position).getAppName();

            Uri packageURI = Uri.parse(packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            // The row position is the request code, so the result comes back carrying it; tapping
            // row 4 returns requestCode 4.
            activity.startActivityForResult(uninstallIntent,position);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public long getItemId(final int position) {
        // Each record's hashCode serves as its id; a null list gives 0.
        return apps == null ? 0 : apps.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so there is a single holder kind.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AppActionViewHolder) {
            String package_id = apps.get(position).getAppName();
            ((AppActionViewHolder)holder).primaryText.setText(apps.get(position).getPackageName());
            if (mode == 2)
                ((AppActionViewHolder)holder).secondaryText.setText(apps.get(position).getDataPath());
            else if(mode==3){
                ((AppActionViewHolder)holder).secondaryText.setText(apps.get(position).appLabel);
            }
            else {
                // A negative usageTime means the size is unknown: show the placeholder and ask
                // AppSizeLoader to compute it for this record's getAppName() value.
                if (apps.get(position).getUsageTime() < 0) {
                    ((AppActionViewHolder)holder).secondaryText.setText(AppResources.AppStrings.list_calculating_size);
                    AppSizeLoader.getInstance(activity.getApplicationContext()).loadAppSize(apps.get(position).getAppName());
                } else
                    ((AppActionViewHolder)holder).secondaryText.setText(apps.get(position).getVersionName());
            }
            AppIconCache.getInstance(activity.getApplicationContext()).displayIcon(package_id, ((AppActionViewHolder)holder).icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppActionViewHolder(inflater.inflate(AppResources.AppLayouts.layout_list_item_app, parent, false),this);
    }

    /**
     * An inner (non-static) class, so the row-click handler can read the adapter's apps list
     * directly.
     */
    private class AppActionViewHolder extends RecyclerView.ViewHolder {

        private AppActionListener listener;
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        Button actionButton;

        public AppActionViewHolder(View itemView, final AppActivityAdapter adapter) {
            super(itemView);
            this.listener = adapter;

            icon = (ImageView) itemView.findViewById(AppResources.AppIds.list_item_icon_app);
            primaryText = (TextView) itemView.findViewById(AppResources.AppIds.list_item_primary_app);
            secondaryText = (TextView) itemView.findViewById(AppResources.AppIds.list_item_secondary_app);

            actionButton = (Button) itemView.findViewById(AppResources.AppIds.list_item_app_btn);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is RecyclerView.NO_POSITION, which is returned while the row is being
                    // removed or has not been laid out; such clicks are ignored.
                    if(getAdapterPosition()!=-1){
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition()!=-1){
                        // The Activity is taken from the clicked view's context instead of the
                        // adapter's field.
                        final Activity activity = (Activity) view.getContext();
                        Intent intent = new Intent(activity, AppDetailActivity.class);
                        intent.putExtra("EXTRA_KEY_PACKAGE_ID", apps.get(getAdapterPosition()).getAppName());

                        ActivityOptionsCompat options;
                        // On Lollipop and later the icon and button are shared with the next
                        // screen under the names app_icon and app_uninstall; older versions use a
                        // slide animation instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                    new Pair<View, String>(icon, "app_icon"),
                                    new Pair<View, String>(actionButton, "app_uninstall"));
                        } else {
                            options = ActivityOptionsCompat.makeCustomAnimation(activity, AppResources.AppAnimations.slide_right_in, AppResources.AppAnimations.slide_left_out);
                        }

                        // The row position is passed as the request code here too, as it is for
                        // the uninstall request.
                        ActivityCompat.startActivityForResult(activity,intent,getAdapterPosition(), options.toBundle());
                    }

                }
            });
        }
    }

}
