/*
 * The inflater is built once from the constructor's context, and the row list is held by
 * reference. getItemViewType tags each row, onCreateViewHolder inflates the layout for that tag,
 * and onBindViewHolder fills the holder by its class. These three must therefore agree on the tag
 * values.
 */
package com.gn.codebase.myphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.myphone.AppResources.IdResources;
import com.gn.codebase.myphone.AppResources.LayoutResources;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the rows of a spec provider. Each map holds "name" and "value"; a name of "header" marks
 * a section title that displays its value.
 */
public class SpecAdapter extends BaseListAdapter {

    private LayoutInflater inflater;

    private ArrayList<HashMap<String, String>> items;

    /**
     * items must not be null, because getItemCount calls size() on it with no check.
     */
    public SpecAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Refreshing providers hand over their rows again, often the same list edited in place.
     */
    public void setItems(ArrayList<HashMap<String, String>> items) {
        this.items = items;
        // A full refresh is needed even when the same list object comes back, since edits made in
        // place reach the view only through this call.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is a header and 1 is a name/value row.
        return "header".equals(items.get(position).get("name")) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class stands for the view type. A row with name "header" and value "Camera"
        // gets type 2 and a header holder, and it shows only "Camera"; any other row shows both
        // its name and its value.
        if (holder instanceof SpecViewHolder) {
            ((SpecViewHolder) holder).primaryView.setText(items.get(position).get("name"));
            ((SpecViewHolder) holder).secondaryView.setText(items.get(position).get("value"));
        } else {
            ((SpecHeaderViewHolder) holder).titleView.setText(items.get(position).get("value"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 2 gets the header layout; every other type, including 1, gets the item layout.
        return viewType == 2 ? new SpecHeaderViewHolder(inflater.inflate(LayoutResources.layout_list_header_spec,
                parent, false)) : new SpecViewHolder(inflater.inflate(LayoutResources.layout_list_item_spec,
                parent, false));
    }

    static class SpecHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public SpecHeaderViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(IdResources.list_header_spec);
        }
    }

    static class SpecViewHolder extends RecyclerView.ViewHolder {
        TextView primaryView;
        TextView secondaryView;

        public SpecViewHolder(View view) {
            super(view);
            this.primaryView = (TextView) view.findViewById(IdResources.list_item_primary_spec);
            this.secondaryView = (TextView) view.findViewById(IdResources.list_item_secondary_spec);
        }
    }
}
