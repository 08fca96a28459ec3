/*
 * Supplies sticky section headers that split the app list by getState(): state 1 is titled phone
 * storage and any other state SD storage. Header views are inflated from the shared header layout
 * through createHeaderViewHolder, and createHeaderView is not used.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.appmanager.AppResources;
import com.gn.codebase.customview.header.StickyHeaderCallbacks;

import java.util.List;

public class StorageSectionHeaders implements StickyHeaderCallbacks {

    private Activity activity;
    /**
     * Only the reference is stored, so later changes to the caller's list show up in the headers.
     */
    private List<AppRecord> items;

    public StorageSectionHeaders(Activity activity, List<AppRecord> apps) {
        this.activity = activity;
        this.items = apps;
    }

    @Override
    public long getHeaderId(int position) {
        // State 1 maps to id 0 and every other state to id 1.
        return items.get(position).getState() == 1 ? 0L : 1L;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // Returns null because header views are built through createHeaderViewHolder instead.
        return null;
    }

    /**
     * The title follows the state of the row at position and uses the same split as getHeaderId.
     */
    @Override
    public void bindHeaderView(RecyclerView.ViewHolder holder, int position) {
        ((StorageHeaderViewHolder) holder).titleView.setText(items.get(position).getState() == 1 ? activity.getString(AppResources.AppStrings.list_header_phone_storage) : activity.getString(AppResources.AppStrings.list_header_sd_storage));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new StorageHeaderViewHolder(LayoutInflater.from(activity).inflate(AppResources.AppLayouts.recycled_view_header, parent, false));
    }

    /**
     * Holds only the title TextView found in the header layout.
     */
    static class StorageHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public StorageHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(AppResources.AppIds.list_header);
        }
    }
}
