/*
 * Shows a list of name/value rows for one app, each row a map read under the keys "name" and
 * "value". setValue rewrites the fourth row's value in place and refreshes only that row; the list
 * passed in fixes the row count.
 */
package com.gn.codebase.trashcleaner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.trashcleaner.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdWareDetailAdapter extends BaseListAdapter {
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> rows;

    public AdWareDetailAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;

        setHasStableIds(true);
    }

    public void setValue(String value) {
        // Row index 3 is fixed, so the rows list must hold at least four entries or get throws.
        rows.get(3).put("value", value);
        this.notifyItemChanged(3);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed in; nothing in this adapter adds or
        // removes rows.
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        // Identity hash of the row map, so the id does not change when setValue edits its contents.
        return System.identityHashCode(rows.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DetailViewHolder) holder).nameText.setText(rows.get(position).get("name"));
        // TextUtils.isEmpty is true for both null and "", so a missing "value" key or a blank
        // value shows "N/A".
        String value = rows.get(position).get("value");
        ((DetailViewHolder) holder).valueText
                .setText(TextUtils.isEmpty(value) ? "N/A" : value);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new DetailViewHolder(
                inflater.inflate(R.layout.layout_list_item_adware_detail, viewGroup, false));
    }

    /**
     * Static because it needs nothing from the adapter, only the two text views it binds.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView valueText;

        public DetailViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.list_item_primary_spec);
            valueText = (TextView) view.findViewById(R.id.list_item_secondary_spec);
        }
    }
}
