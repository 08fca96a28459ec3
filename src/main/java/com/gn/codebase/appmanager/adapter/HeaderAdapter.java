/*
 * Supplies sticky section headers for the APK list, grouping items by install state. Header id 0
 * marks installed items and 1 the rest, and the header text names the group. Headers are built by
 * createHeaderViewHolder from the recycled_view_header layout; createHeaderView returns null.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.appmanager.model.ApkScanner.ApkInfo;
import com.gn.codebase.customview.header.StickyHeaderCallbacks;

import java.util.List;

public class HeaderAdapter implements StickyHeaderCallbacks {

    private Activity activity;
    private List<ApkInfo> apps;

    public HeaderAdapter(Activity activity, List<ApkInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public long getHeaderId(int itemPosition) {
        // Only two ids exist, and bindHeaderView picks its text with the same installed test.
        return apps.get(itemPosition).isInstalled() ? 0 : 1;
    }

    @Override
    public View createHeaderView(ViewGroup group) {
        // Always null; header views come from createHeaderViewHolder.
        return null;
    }

    @Override
    public void bindHeaderView(RecyclerView.ViewHolder holder, int itemPosition) {
        ((HeaderViewHolder) holder).titleView.setText(apps.get(itemPosition).isInstalled() ?
                activity.getString(AppStrings.list_apk_installed) : activity.getString(AppStrings.list_apk_not_installed));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup group) {
        return new HeaderViewHolder(LayoutInflater.from(activity).inflate(AppLayouts.recycled_view_header, group, false));
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(AppIds.list_header);

        }
    }
}
