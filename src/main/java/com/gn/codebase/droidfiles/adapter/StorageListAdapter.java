/*
 * Lists storage locations as rows with an icon, a label and a used/total size line; tapping opens
 * FileActivity at that location. Before an SD-card location on a device with document-tree support
 * is opened, a stored SD URI must load, or a permission dialog is shown instead. updateItemSize
 * lets callers fill in sizes after the list is shown. Each item's type field is used as the icon
 * resource and mimeType as the label.
 */
package com.gn.codebase.droidfiles.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnSelectionListener;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.codebase.droidfiles.model.FileItemExtra;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.StorageHelper;

import java.util.ArrayList;

public class StorageListAdapter extends BaseListAdapter implements OnSelectionListener {

    private ArrayList<FileItemExtra> items;
    private LayoutInflater inflater;
    private Activity activity;

    public StorageListAdapter(Activity activity, ArrayList<FileItemExtra> items) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);

        this.items = items;
        // A null list becomes an empty one, so counting, binding and updateItemSize work at once.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        setHasStableIds(true);
    }

    public ArrayList<FileItemExtra> getItems() {
        return items;
    }

    /**
     * Only the first item with an equal path gets the size, followed by a full refresh; a path
     * with no match changes nothing.
     */
    public void updateItemSize(String path, long size) {
        for (FileItemExtra item : items) {
            if (item.path.equals(path)) {
                item.size = size;
                notifyDataSetChanged();
                break;
            }
        }
    }

    static class StorageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        private OnSelectionListener listener;

        public StorageViewHolder(View itemView, OnSelectionListener listener) {
            super(itemView);
            this.listener = listener;
            icon = (ImageView) itemView.findViewById(FileResources.id.list_item_icon_storage);
            primaryText = (TextView) itemView.findViewById(FileResources.id.list_item_primary_storage);
            secondaryText = (TextView) itemView.findViewById(FileResources.id.list_item_secondary_storage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A missing listener or an unplaced row makes the click do nothing.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onSelected(getAdapterPosition());
            }
        }
    }

    @Override
    public void onSelected(int position) {
        // For SD-card paths on devices with document-tree support, a stored SD URI must load
        // first. Otherwise the permission dialog appears and navigation stops, and the activity
        // must be an AppCompatActivity for that cast.
        if (StorageHelper.getInstance(activity.getApplicationContext()).isInSdCard(items.get(position).path)
                && StorageHelper.getInstance(activity.getApplicationContext()).isDocumentTreeSupported()) {
            if (!StorageHelper.getInstance(activity.getApplicationContext()).loadSdUri()) {
                StorageHelper.getInstance(activity.getApplicationContext()).showPermissionDialog((AppCompatActivity) activity);
                return;
            }
        }

        Intent intent = new Intent(activity, FileActivity.class);
        intent.putExtra("KEY_PATH", items.get(position).path);
        intent.putExtra("KEY_SHORT_NAME", items.get(position).mimeType);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so onCreateViewHolder always builds a storage holder.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StorageViewHolder) {
            ((StorageViewHolder) holder).icon.setImageResource(items.get(position).type);
            ((StorageViewHolder) holder).primaryText.setText(items.get(position).mimeType);

            // A size of 0 hides the line and clears its text whatever totalSize is. A positive
            // size with a totalSize of 0 shows the formatted size alone.
            if (items.get(position).size == 0) {
                ((StorageViewHolder) holder).secondaryText.setVisibility(View.GONE);
                ((StorageViewHolder) holder).secondaryText.setText("");
            } else {
                ((StorageViewHolder) holder).secondaryText.setVisibility(View.VISIBLE);
                // When totalSize is positive, it is formatted as a size too and appended after "
                // / ".
                String s = FileSizeFormatter.formatSizeOneDecimal(items.get(position).size);
                ((StorageViewHolder) holder).secondaryText.setText((s + ((items.get(position).totalSize > 0) ? " / " + FileSizeFormatter.formatSizeOneDecimal(items.get(position).totalSize) : "")));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets this adapter as its click listener, so taps reach onSelected.
        return new StorageViewHolder(inflater.inflate(FileResources.layout.layout_list_item_storage, parent, false), this);
    }
}
