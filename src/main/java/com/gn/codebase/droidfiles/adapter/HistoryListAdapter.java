/*
 * Lists recently opened files from a cursor over the history table and reopens them on tap. Rows
 * read the path, name and time columns by name; FileListAdapter.onItemAdded writes these rows
 * under the same URI key. A tap reads the row's Cursor from getItem, posts a Stub event, then
 * opens the file. If the file is gone from storage, it deletes the history rows for that path and
 * shows a toast instead.
 */
package com.gn.codebase.droidfiles.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.codebase.adapter.CursorAdapterBase;
import com.gn.codebase.adapter.OnSelectionListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.event.Stub;
import com.gn.codebase.util.TimeUtils;
import com.gn.file.codebase.cleanup.FileOpener;
import com.gn.file.codebase.cleanup.ThumbnailLoader;

import java.io.File;

public class HistoryListAdapter extends CursorAdapterBase implements OnSelectionListener {
    private Activity activity;
    private LayoutInflater inflater;

    public HistoryListAdapter(Activity activity, Cursor cursor, int flags) {
        super(activity, cursor, flags);
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onContentChanged() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public HistoryViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(FileResources.layout.layout_list_item_history, parent, false), this);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindItem((HistoryViewHolder) holder, cursor);
    }

    /**
     * Column indices are looked up by name on each bind. The thumbnail is loaded by path and the
     * time is formatted by TimeUtils; secondaryText is not set here.
     */
    public void bindItem(HistoryViewHolder holder, Cursor cursor) {
        ThumbnailLoader.getInstance(activity.getApplicationContext()).display(cursor.getString(cursor.getColumnIndex("path")), holder.icon);
        holder.primaryText.setText(cursor.getString(cursor.getColumnIndex("name")));
        holder.dateText.setText(TimeUtils.formatInstallTime(activity, cursor.getLong(cursor.getColumnIndex("time"))));
    }

    @Override
    public void onSelected(int adapterPosition) {
        ServiceLocator.instance.getMessageBus().post(new Stub());

        // The row's path and extension are read from the Cursor that getItem returns for this
        // position.
        Cursor c = (Cursor) getItem(adapterPosition);
        String path = c.getString(c.getColumnIndex("path"));
        String extension = c.getString(c.getColumnIndex("extension"));
        File file = new File(path);

        if (file.exists()) {
            FileOpener.openFile(activity, file, extension);

        } else {
            // file has been removed from storage or renamed
            String uriFile = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HISTORY");
            // Deletes every history row with this path, so the stale entry drops out of the list.
            activity.getContentResolver().delete(Uri.parse(uriFile), "path=?", new String[]{path});

            // The message formats the file_not_exist string with the file_detail_file string.
            Toast.makeText(activity, String.format(context.getString(FileResources.string.file_not_exist),
                    context.getString(FileResources.string.file_detail_file)), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A tap forwards the row's adapter position to onSelected; taps while the position is
     * NO_POSITION are ignored.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView primaryText, secondaryText, dateText;
        private OnSelectionListener listener;

        public HistoryViewHolder(View itemView, OnSelectionListener selectionListener) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(FileResources.id.list_item_icon_history);
            primaryText = (TextView) itemView.findViewById(FileResources.id.list_item_primary_history);
            secondaryText = (TextView) itemView.findViewById(FileResources.id.list_item_secondary_history);
            dateText = (TextView) itemView.findViewById(FileResources.id.list_item_date_history);

            this.listener = selectionListener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onSelected(getAdapterPosition());
                }
            });
        }
    }
}
