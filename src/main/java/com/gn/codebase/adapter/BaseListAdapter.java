package com.gn.codebase.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * The base of the code base's list adapters. Subclasses supply the rows, their view types and
 * holders through the usual RecyclerView.Adapter methods.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public BaseListAdapter() {
    }

    /**
     * Told by an adapter when a row leaves its list or a row changes.
     */
    public interface OnItemChangeListener {
        void onItemRemoved(int position);

        void onItemChanged(int position);
    }

    /**
     * Told of taps and long presses on a row, by adapter position.
     */
    public interface ItemListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
