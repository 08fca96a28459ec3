/*
 * Supplies sticky section headers for the history list. getHeaderId returns the row's group value,
 * so each run of rows with the same group shares one header. bindHeaderView turns that group into
 * a title: 0 for history, 1 for call log and 2 for messages. Header views are created only through
 * createHeaderViewHolder.
 */
package com.gn.codebase.trashcleaner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.customview.header.StickyHeaderCallbacks;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.model.TrashEntry;

import java.util.List;

/**
 * Sticky section headers for the history list. A row's header is chosen by its TrashEntry.group.
 */
public class HistoryHeaderAdapter implements StickyHeaderCallbacks {
    private Context context;
    private List<TrashEntry> items;

    public HistoryHeaderAdapter(Context context, List<TrashEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that share a group value return the same id, and that shared id is what places them
        // under one header.
        return items.get(position).group;
    }

    @Override
    public void bindHeaderView(RecyclerView.ViewHolder holder, int header) {
        // header is a row position; it is used only to read that row's group.
        int textId;
        switch (items.get(header).group) {
            case 0: {
                textId = R.string.history;
                break;
            }
            case 1: {
                textId = R.string.history_call_log;
                break;
            }
            case 2: {
                textId = R.string.history_messages;
                break;
            }
            default: {
                // Any other group leaves the header text as it was when the holder was last bound.
                return;
            }
        }
        ((HeaderViewHolder) holder).titleText.setText(context.getString(textId));
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // Header views come from createHeaderViewHolder; this method never supplies one.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(
                LayoutInflater.from(context).inflate(R.layout.recycled_view_header, parent, false));
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.list_header);
        }
    }
}
