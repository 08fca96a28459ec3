/*
 * Supplies sticky section headers that split the app list by getFlags(): a flag of 0 forms the
 * user group and any other value the system group. Each header title ends with its group's size,
 * recounted over the whole list on every bind.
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

public class AppTypeSectionHeaders implements StickyHeaderCallbacks {

    private Activity activity;
    /**
     * Only the reference is stored, so later changes to the caller's list show up in the headers.
     */
    private List<AppRecord> items;

    public AppTypeSectionHeaders(Activity activity, List<AppRecord> apps) {
        this.activity = activity;
        this.items = apps;
    }

    @Override
    public long getHeaderId(int position) {
        // Flag 0 maps to id 0 and every other flag to id 1.
        return items.get(position).getFlags() == 0 ? 0L : 1L;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // Returns null; header views are made through createHeaderViewHolder.
        return null;
    }

    @Override
    public void bindHeaderView(RecyclerView.ViewHolder holder, int position) {
        // Counts both groups in one pass over all items; for flags 0, 0, 5 the user title ends in
        // (2) and the system title in (1).
        int user=0;
        int system=0;
        for(AppRecord app: items){
            if(app.getFlags()==0){
                user++;
            }
            else{
                system++;
            }
        }

        ((AppTypeHeaderViewHolder) holder).titleView.setText(items.get(position).getFlags() == 0 ? activity.getString(AppResources.AppStrings.list_header_user_apps) + " ("+user+")" : activity.getString(AppResources.AppStrings.list_header_system_apps) + " ("+system+")");
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new AppTypeHeaderViewHolder(LayoutInflater.from(activity).inflate(AppResources.AppLayouts.recycled_view_header, parent, false));
    }

    static class AppTypeHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public AppTypeHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(AppResources.AppIds.list_header);
        }
    }
}
