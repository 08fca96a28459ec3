/*
 * Recycler adapter for detail rows, each a map with "name" and "value" keys. A row named "header"
 * renders as a section title showing its value (view type 2); any other row shows its name beside
 * its value, or "N/A" when the value is empty. updateDetailValue rewrites one fixed row in place
 * and refreshes only that row.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;

import java.util.ArrayList;
import java.util.HashMap;

public class AppDetailAdapter extends BaseListAdapter {

    private LayoutInflater inflater;

    private ArrayList<HashMap<String, String>> details;

    public AppDetailAdapter(Context context, ArrayList<HashMap<String, String>> details) {
        this.inflater = LayoutInflater.from(context);
        this.details = details;

        setHasStableIds(true);
    }

    public void updateDetailValue(String value) {
        // Index 4 is fixed, so the list needs at least five rows or this throws
        // IndexOutOfBoundsException.
        details.get(4).put("value", value);
        notifyItemChanged(4);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public long getItemId(int position) {
        // Identity hash of the row map, so the id does not change when updateDetailValue edits it.
        return System.identityHashCode(details.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row needs a "name" entry; a missing one gives null, and calling equals on it
        // throws NullPointerException.
        return details.get(position).get("name").equals("header") ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder) {
            ((DetailViewHolder) holder).primaryView.setText(details.get(position).get("name"));
            String value = details.get(position).get("value");
            ((DetailViewHolder) holder).secondaryView.setText(TextUtils.isEmpty(value) ? "N/A" : value);
        } else if (holder instanceof DetailHeaderViewHolder) {
            ((DetailHeaderViewHolder) holder).titleView.setText(details.get(position).get("value"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 from getItemViewType picks the header layout; any other type gets the two-text
        // detail layout.
        return viewType == 2 ? new DetailHeaderViewHolder(inflater.inflate(AppLayouts.layout_list_item_detail_header,
                parent, false)) : new DetailViewHolder(inflater.inflate(AppLayouts.layout_list_item_detail,
                parent, false));
    }

    static class DetailHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public DetailHeaderViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(AppIds.list_header_spec);
        }
    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView primaryView;
        TextView secondaryView;

        public DetailViewHolder(View view) {
            super(view);
            this.primaryView = (TextView) view.findViewById(AppIds.list_item_primary_spec);
            this.secondaryView = (TextView) view.findViewById(AppIds.list_item_secondary_spec);
        }
    }
}
