package com.gn.codebase.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * The base of the code base's list adapters. Subclasses supply the rows, their view types and
 * holders through the usual RecyclerView.Adapter methods.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public BaseListAdapter() {
    }
}
