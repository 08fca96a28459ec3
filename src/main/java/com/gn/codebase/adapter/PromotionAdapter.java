package com.gn.codebase.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbrain.c_2;
import com.appbrain.d_2;
import com.gn.codebase.SearchResources.DrawableRes;
import com.gn.codebase.SearchResources.SearchIds;
import com.gn.codebase.SearchResources.SearchLayouts;
import com.gn.codebase.SearchResources.SearchStrings;

import java.util.ArrayList;

public class PromotionAdapter extends BaseListAdapter {

    /**
     * The four arrays are parallel: entry i in each describes the same app. They must keep the
     * same length and order.
     */
    private static final int[] packageIds = {
            SearchStrings.app_pkg_play,
            SearchStrings.app_pkg_cleaner_master,
            SearchStrings.app_pkg_droid_cleaner,
            SearchStrings.app_pkg_droid_files,
            SearchStrings.app_pkg_trash_cleaner,
            SearchStrings.app_pkg_app_manager,
            SearchStrings.app_pkg_data_monitor,
            SearchStrings.app_pkg_barcode_master,
            SearchStrings.app_pkg_memory_booster,
            SearchStrings.app_pkg_droid_news,
            SearchStrings.app_pkg_about_my_droid,
            SearchStrings.app_pkg_find_fast_food,
    };

    private static final int[] nameIds = {
            SearchStrings.app_name_play,
            SearchStrings.app_name_promo_cleaner_master,
            SearchStrings.app_name_droid_cleaner,
            SearchStrings.app_name_droid_files,
            SearchStrings.app_name_trash_cleaner,
            SearchStrings.app_name_app_manager,
            SearchStrings.app_name_data_monitor,
            SearchStrings.app_name_barcode_master,
            SearchStrings.app_name_memory_booster,
            SearchStrings.app_name_droid_news,
            SearchStrings.app_name_about_my_droid,
            SearchStrings.app_name_find_fast_food,
    };

    private static final int[] descriptionIds = {
            SearchStrings.app_description_play,
            SearchStrings.app_description_cleaner_master,
            SearchStrings.app_description_droid_cleaner,
            SearchStrings.app_description_droid_files,
            SearchStrings.app_description_trash_cleaner,
            SearchStrings.app_description_app_manager,
            SearchStrings.app_description_data_monitor,
            SearchStrings.app_description_barcode_master,
            SearchStrings.app_description_memory_booster,
            SearchStrings.app_description_droid_news,
            SearchStrings.app_description_about_my_droid,
            SearchStrings.app_description_find_fast_food,
    };

    private static final int[] iconIds =
        {
                DrawableRes.ic_app_play,
                DrawableRes.ic_app_cleaner_master,
                DrawableRes.ic_app_droid_cleaner,
                DrawableRes.ic_app_droid_files,
                DrawableRes.ic_app_trash_cleaner,
                DrawableRes.ic_app_app_manager,
                DrawableRes.ic_app_data_monitor,
                DrawableRes.ic_app_barcode_master,
                DrawableRes.ic_app_memory_booster,
                DrawableRes.ic_app_droid_news,
                DrawableRes.ic_app_about_my_droid,
                DrawableRes.ic_app_find_fast_food,
        };

    public static byte[] dataBytes = new byte[] {

            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Filled only in the constructor, in matching order, so index i in each list refers to one
     * package.
     */
    private ArrayList<String> installablePackages = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> descriptions = new ArrayList<>();

    private ArrayList<Integer> iconResIds = new ArrayList<>();

    private Activity activity;

    static class PromotionViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        Button actionButton;

        public PromotionViewHolder(View itemView) {

            super(itemView);
            icon = (ImageView) itemView.findViewById(SearchIds.list_item_icon_promotion);
            primaryText = (TextView) itemView.findViewById(SearchIds.list_item_primary_promotion);
            secondaryText = (TextView) itemView.findViewById(SearchIds.list_item_secondary_promotion);
            actionButton = (Button) itemView.findViewById(SearchIds.list_item_download);
        }
    }

    /**
     * The list is fixed here. An app installed after construction keeps its row until a new
     * adapter is created.
     */
    public PromotionAdapter(Activity activity) {

        this.activity = activity;
        // Ids come from the package-name hash in getItemId, so package names must stay unique for
        // ids to be distinct.
        setHasStableIds(true);

        // This app's own package is skipped, so it never lists itself.
        final String CALLER_PACKAGE_NAME = this.activity.getPackageName();
        for(int i = 0; i < packageIds.length; i++) {

            if(!CALLER_PACKAGE_NAME.equals(activity.getString(packageIds[i]))) {

                try {

                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed. Only then is the entry added, so installed apps are left out.
                    this.activity.getPackageManager().getPackageInfo(activity.getString(packageIds[i]), 0);
                }
                catch (PackageManager.NameNotFoundException e) {

                    installablePackages.add(activity.getString(packageIds[i]));
                    titles.add(activity.getString(nameIds[i]));
                    descriptions.add(activity.getString(descriptionIds[i]));
                    iconResIds.add(iconIds[i]);
                }
            }
        }
    }

    @Override
    public int getItemCount() {

        return installablePackages.size();
    }

    @Override
    public long getItemId(int position) {

        return installablePackages.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((PromotionViewHolder)holder).icon.setImageResource(iconResIds.get(position));
        ((PromotionViewHolder) holder).primaryText.setText(titles.get(position));
        ((PromotionViewHolder) holder).secondaryText.setText(descriptions.get(position));

        // Row 0 gets a different button label and handling from every other row.
        if(position > 0) {

            // open the store listing for any promotion other than the first
            ((PromotionViewHolder)holder).actionButton.setText(SearchStrings.app_download_button);
            ((PromotionViewHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // The market: scheme is tried first. If no activity handles it, the http
                        // store page is opened instead. getAdapterPosition is read at click time
                        // so the package matches the row the holder currently shows.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="+installablePackages.get(holder.getAdapterPosition()))));
                    }
                    catch (ActivityNotFoundException e) {

                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="+installablePackages.get(holder.getAdapterPosition()))));
                    }
                }
            });
        }
        else {

            // first entry: the button is handed to the AppBrain SDK
            final c_2 ad = d_2.a();
            ((PromotionViewHolder)holder).actionButton.setText(SearchStrings.app_play_button);
            // The button is passed to this call with the activity. No click listener is set on it
            // here.
            ad.a(activity, ((PromotionViewHolder)holder).actionButton);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new PromotionViewHolder(LayoutInflater.from(activity)
                .inflate(SearchLayouts.layout_list_item_promotion, parent, false));
    }
}
