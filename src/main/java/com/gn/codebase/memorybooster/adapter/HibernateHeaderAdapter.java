/*
 * Provides sticky section headers for the hibernate list by grouping rows on their AppInfo state.
 * getHeaderId returns the state, so rows with equal state share a header id, and bindHeaderView
 * turns that state into a title. Positions index straight into the list given to the constructor,
 * so that list has to match the rows the list adapter shows.
 */
package com.gn.codebase.memorybooster.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.customview.header.StickyHeaderCallbacks;
import com.gn.codebase.memorybooster.R;

import java.util.List;

public class HibernateHeaderAdapter implements StickyHeaderCallbacks {

    private List<AppInfo> apps;
    private Activity activity;

    public HibernateHeaderAdapter(Activity activity, List<AppInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public long getHeaderId(int position) {
        // Example: states 0, 0, 2 give header ids 0, 0, 2, so the first two rows share an id.
        return apps.get(position).state;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // Returns null; headers here are built through createHeaderViewHolder instead.
        return null;
    }

    @Override
    public void bindHeaderView(RecyclerView.ViewHolder viewHolder, int position) {
        switch (apps.get(position).state){
            case 0:
                ((HibernateHeaderViewHolder) viewHolder).headerText.setText(R.string.hibernate_header_pending_hibernate);
                break;
            case 1:
                ((HibernateHeaderViewHolder) viewHolder).headerText.setText(R.string.hibernate_header_no_hibernate);
                break;
            case 2:
                ((HibernateHeaderViewHolder) viewHolder).headerText.setText(R.string.hibernate_header_hibernated);
                break;
            // Any state other than 0, 1 or 2 gets the same hibernated title as state 2.
            default:
                ((HibernateHeaderViewHolder) viewHolder).headerText.setText(R.string.hibernate_header_hibernated);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // Inflated against parent without attaching, so the caller decides where the header goes.
        return new HibernateHeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.recycled_view_header,parent,false));
    }


    static class HibernateHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HibernateHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.list_header);
        }
    }
}
