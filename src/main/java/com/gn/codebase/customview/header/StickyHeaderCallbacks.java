package com.gn.codebase.customview.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the section headers of a list. Rows with equal header ids next to each other form one
 * section, and a row whose id differs from the row above starts a new one.
 */
public interface StickyHeaderCallbacks {

    long getHeaderId(int position);

    /**
     * A ready header view, or null to have one made by createHeaderViewHolder.
     */
    View createHeaderView(ViewGroup parent);

    /**
     * Binds a header holder to the section that the row at position belongs to.
     */
    void bindHeaderView(RecyclerView.ViewHolder holder, int position);

    RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);
}
