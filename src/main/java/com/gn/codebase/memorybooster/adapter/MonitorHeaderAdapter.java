/*
 * Provides sticky section headers for the monitor list, grouping rows by AppDetailInfo state.
 * getHeaderId returns the state, so rows with the same state share a header id, and bindHeaderView
 * maps states -1, 0 and 1 to titles about running and not-running user and system apps. Positions
 * index straight into the list given to the constructor.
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

public class MonitorHeaderAdapter implements StickyHeaderCallbacks {

    private List<AppDetailInfo> apps;
    private Activity activity;

    public MonitorHeaderAdapter(Activity activity, List<AppDetailInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public long getHeaderId(int position) {
        // Example: states -1, -1, 1 give header ids -1, -1, 1, so the first two rows share an id.
        return apps.get(position).state;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // Returns null; headers are built through createHeaderViewHolder instead.
        return null;
    }

    @Override
    public void bindHeaderView(RecyclerView.ViewHolder viewHolder, int position) {
        // Only states -1, 0 and 1 set a title. For any other state the holder keeps whatever text
        // it last showed.
        if(apps.get(position).state == -1) {
            ((MonitorHeaderViewHolder) viewHolder).headerText.setText(R.string.hibernate_monitor_header_user_running);
        }else if(apps.get(position).state == 0) {
            ((MonitorHeaderViewHolder) viewHolder).headerText.setText(R.string.hibernate_monitor_header_user_not_running);
        }else if(apps.get(position).state == 1) {
            ((MonitorHeaderViewHolder) viewHolder).headerText.setText(R.string.hibernate_monitor_header_system_not_running);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // Inflated against parent without attaching, so the caller places the header.
        return new MonitorHeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.recycled_view_header,parent,false));
    }


    static class MonitorHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public MonitorHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.list_header);
        }
    }
}
