/*
 * Shows cache entries as checkable rows with path, formatted size and icon, and records checked
 * rows in checkedItems as position to systemPath. Checking through a row or its checkbox goes to
 * onItemChecked, which tells the refresh listener and rebinds the list; setAllChecked does the
 * same in bulk. After deletion the caller passes the deleted positions to removeItems. It drops
 * those rows, collects their paths in deletedPaths, returns the bytes freed and clears all checks,
 * since positions have shifted.
 */
package com.gn.codebase.trashcleaner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.junk.SystemJunkItem;
import com.gn.codebase.trashcleaner.view.SemiCircleTextView;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class DeepCacheAdapter extends BaseListAdapter implements OnItemCheckedListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Maps the position of each checked row to that item's systemPath; a row counts as checked
     * only if its key is present.
     */
    private SparseArray checkedItems;
    /**
     * Paths of every row removed so far, added to by each removeItems call and not cleared
     * anywhere in this class.
     */
    private ArrayList<String> deletedPaths;
    private ArrayList<SystemJunkItem> items;
    /**
     * May be null; onItemChecked notifies it only when set.
     */
    private OnRefreshListener refreshListener;

    public DeepCacheAdapter(Context context, ArrayList<SystemJunkItem> items,
                            OnRefreshListener refreshListener) {
        this.context = context;
        this.refreshListener = refreshListener;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.checkedItems = new SparseArray();
        this.deletedPaths = new ArrayList<>();

        setHasStableIds(true);
    }

    /**
     * Sums item.size over the checked positions; for example, checked rows sized 1024 and 2048
     * give 3072. Each checked position must still be valid in items.
     */
    public long getCheckedSize() {
        long fileSize = 0;
        for (int i = 0; i < checkedItems.size(); i++) {
            int position = checkedItems.keyAt(i);
            fileSize += items.get(position).size;
        }
        return fileSize;
    }

    public long removeItems(SparseArray<String> deleteArr) {
        long cleanSize = 0;
        // Walks from the highest key down, because SparseArray keys are sorted ascending and
        // removing higher positions first keeps the lower ones pointing at the same items. With
        // keys 1 and 4, row 4 goes first and then row 1; in the other order the old row 4 would
        // already have shifted to index 3.
        for (int i = deleteArr.size() - 1; i >= 0; i--) {
            int position = deleteArr.keyAt(i);
            // A key at or past the end of the list ends the loop at once, so that key and all
            // lower keys are left unprocessed.
            if (position >= items.size()) {
                break;
            }
            // The path recorded is the value from deleteArr, not one read from the item.
            deletedPaths.add(deleteArr.valueAt(i));
            cleanSize += items.remove(position).size;
            this.notifyItemRemoved(position);
        }
        // Cleared because the removals shift positions, so the old keys no longer name the same
        // rows.
        checkedItems.clear();

        return cleanSize;
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        if (isChecked) {
            checkedItems.put(position, items.get(position).systemPath);
        } else {
            checkedItems.delete(position);
        }

        // The host is told before the list is rebound. The full notifyDataSetChanged then
        // refreshes every checkbox, not only the one clicked.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        this.notifyDataSetChanged();
    }

    public void setAllChecked(boolean isAllChecked) {
        if (isAllChecked) {
            // Checks every current position, replacing any values already stored.
            for (int i = 0; i < items.size(); i++) {
                checkedItems.put(i, items.get(i).systemPath);
            }
        } else {
            checkedItems.clear();
        }
        this.notifyDataSetChanged();
    }

    public int getCheckedCount() {
        return checkedItems.size();
    }

    public SparseArray getCheckedItems() {
        return checkedItems;
    }

    public ArrayList<String> getDeletedPaths() {
        return deletedPaths;
    }

    public boolean isAllChecked() {
        // Compares counts only; an empty list with nothing checked counts as all checked, since 0
        // equals 0.
        return checkedItems.size() == items.size();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from SystemJunkItem.hashCode rather than position.
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SystemJunkItem item = items.get(position);
        ((DeepCacheViewHolder) holder).titleText.setText(item.path);
        ((DeepCacheViewHolder) holder).sizeText
                .setText(FileSizeFormatter.formatSizeOneDecimal(item.size));
        ((DeepCacheViewHolder) holder).checkBox.setChecked(checkedItems.get(position) != null);
        // The icon is looked up by the item's systemPath through the shared AppIconCache.
        AppIconCache.getInstance(context.getApplicationContext())
                .displayIcon(item.systemPath, ((DeepCacheViewHolder) holder).icon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new DeepCacheViewHolder(
                inflater.inflate(R.layout.layout_list_item_deep_cache, viewGroup, false), this);
    }

    static class DeepCacheViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleText;
        SemiCircleTextView sizeText;
        RelativeLayout controller;
        CheckBox checkBox;

        private OnItemCheckedListener listener;

        public DeepCacheViewHolder(final View view, final DeepCacheAdapter adapter) {
            super(view);

            this.listener = adapter;
            icon = (ImageView) view.findViewById(R.id.list_item_trash_child_icon);
            titleText = (TextView) view.findViewById(R.id.list_item_trash_child_title);
            sizeText = (SemiCircleTextView) view.findViewById(R.id.list_item_trash_child_size);
            controller = (RelativeLayout) view.findViewById(R.id.list_item_controller);
            checkBox = (CheckBox) view.findViewById(R.id.list_item_trash_child_checkbox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards a row tap to the checkbox, which toggles itself and then runs its
                    // own listener.
                    checkBox.performClick();
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long presses go to onItemSelected, which does nothing in this adapter.
                    listener.onItemSelected(getAdapterPosition());
                    return true;
                }
            });
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemChecked(getAdapterPosition(),
                                ((CheckBox) view).isChecked());
                    }
                }
            });
        }
    }
}
