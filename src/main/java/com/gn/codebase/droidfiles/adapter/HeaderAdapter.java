/*
 * Supplies sticky section headers for a list of FileItemExtra rows: it picks a section id for each
 * position and builds and binds a header view holder that shows the section title.
 */
package com.gn.codebase.droidfiles.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.customview.header.StickyHeaderCallbacks;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.model.FileItemExtra;

import java.util.List;

/**
 * Splits rows into two sticky sections by totalSize: a positive value gives header id 0 with the
 * home title, anything else gives id 1 with the category title.
 */
public class HeaderAdapter implements StickyHeaderCallbacks {
    private Activity activity;
    private List<FileItemExtra> items;

    public HeaderAdapter(Activity activity, List<FileItemExtra> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public long getHeaderId(int position) {
        // This test must stay the same as the one in bindHeaderView, so that rows sharing an id
        // also share a title.
        return (items.get(position).totalSize > 0) ? 0 : 1;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // No plain view is built here; header views come only from createHeaderViewHolder.
        return null;
    }

    @Override
    public void bindHeaderView(RecyclerView.ViewHolder holder, int position) {
        ((HeaderViewHolder) holder).title.setText((items.get(position).totalSize > 0) ? activity.getString(FileResources.string.header_home) : activity.getString(FileResources.string.header_category));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // It is inflated against the parent for layout params but not attached, and the caller
        // adds it.
        return new HeaderViewHolder(LayoutInflater.from(activity).inflate(FileResources.layout.recycledview_header, parent, false));
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(FileResources.id.list_header);
        }
    }
}
