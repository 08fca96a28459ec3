/*
 * Lists large files as checkable rows showing a thumbnail, file name, full path and formatted
 * size, with each item's label as the key throughout. Row taps and checkbox taps both reach
 * onItemChecked, which records the label, tells the refresh listener and rebinds the list; a long
 * press shows the full label in a toast. After deletion the caller passes the deleted positions to
 * removeItems. It drops those rows, records their paths in deletedPaths and clears every check.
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
import android.widget.Toast;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.junk.ApkJunkItem;
import com.gn.codebase.trashcleaner.view.SemiCircleTextView;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.file.codebase.cleanup.ThumbnailLoader;
import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;

/**
 * Checkable list of large files. checkedItems maps a checked row position to that item's label.
 * A row counts as checked only if its key is present.
 */
public class LargeFileAdapter extends BaseListAdapter implements OnItemCheckedListener {
    private Context context;
    private LayoutInflater inflater;
    private SparseArray checkedItems;
    /**
     * Paths of rows removed so far, added to by every removeItems call and not cleared anywhere in
     * this class.
     */
    private ArrayList<String> deletedPaths;
    private ArrayList<ApkJunkItem> items;
    /**
     * May be null; onItemChecked calls it only when set.
     */
    private OnRefreshListener refreshListener;

    public LargeFileAdapter(Context context, ArrayList<ApkJunkItem> items,
                            OnRefreshListener refreshListener) {
        this.context = context;
        this.refreshListener = refreshListener;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.checkedItems = new SparseArray();
        this.deletedPaths = new ArrayList<>();

        setHasStableIds(true);
    }

    public int getCheckedCount() {
        return checkedItems.size();
    }

    @Override
    public void onItemSelected(int position) {
        // Long-press feedback: the full label, shown briefly.
        Toast.makeText(context, items.get(position).label, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        if (isChecked) {
            checkedItems.put(position, items.get(position).label);
        } else {
            checkedItems.delete(position);
        }

        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        // Rebinds every row so each checkbox matches checkedItems, not only the one clicked.
        this.notifyDataSetChanged();
    }

    public void removeItems(SparseArray<String> deleteArr) {
        // Descending keys remove later rows first, so earlier positions stay valid; for keys 2 and
        // 5, row 5 goes first and then row 2. Each key must be a current position, or
        // ArrayList.remove throws IndexOutOfBoundsException.
        for (int i = deleteArr.size() - 1; i >= 0; i--) {
            int position = deleteArr.keyAt(i);

            // The path recorded is the value from deleteArr, not one read from the item.
            deletedPaths.add(deleteArr.valueAt(i));
            items.remove(position);
            this.notifyItemRemoved(position);
        }
        // Positions have shifted, so the old checked keys are dropped rather than remapped.
        checkedItems.clear();
    }

    public void setAllChecked(boolean isAllChecked) {
        if (isAllChecked) {
            // Marks every current position checked with its label, replacing any value already
            // stored.
            for (int i = 0; i < items.size(); i++) {
                checkedItems.put(i, items.get(i).label);
            }
        } else {
            checkedItems.clear();
        }
        this.notifyDataSetChanged();
    }

    public SparseArray getCheckedItems() {
        return checkedItems;
    }

    public ArrayList<String> getDeletedPaths() {
        return deletedPaths;
    }

    public boolean isAllChecked() {
        // Compares counts only; an empty list with no checks reports true.
        return checkedItems.size() == items.size();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from ApkJunkItem.hashCode rather than position.
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The title is FilenameUtils.getName of the label, the part after the last separator, so
        // "/sdcard/Movies/a.mp4" shows as "a.mp4".
        ApkJunkItem item = items.get(position);
        // The thumbnail, title and path text are all derived from label, the path.
        ThumbnailLoader.getInstance(context.getApplicationContext())
                .display(item.label, ((LargeFileViewHolder) holder).icon);
        ((LargeFileViewHolder) holder).titleText.setText(FilenameUtils.getName(item.label));
        ((LargeFileViewHolder) holder).pathText.setText(item.label);
        ((LargeFileViewHolder) holder).sizeText
                .setText(FileSizeFormatter.formatSizeOneDecimal(item.size));
        ((LargeFileViewHolder) holder).checkBox.setChecked(checkedItems.get(position) != null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new LargeFileViewHolder(
                inflater.inflate(R.layout.layout_list_item_large_file, viewGroup, false), this);
    }

    static class LargeFileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleText, pathText;
        SemiCircleTextView sizeText;
        RelativeLayout controller;
        CheckBox checkBox;

        private OnItemCheckedListener listener;

        public LargeFileViewHolder(final View view, LargeFileAdapter adapter) {
            super(view);

            this.listener = adapter;
            icon = (ImageView) view.findViewById(R.id.list_item_trash_child_icon);
            titleText = (TextView) view.findViewById(R.id.list_item_trash_child_title);
            pathText = (TextView) view.findViewById(R.id.list_item_trash_child_path);
            sizeText = (SemiCircleTextView) view.findViewById(R.id.list_item_trash_child_size);
            controller = (RelativeLayout) view.findViewById(R.id.list_item_controller);
            checkBox = (CheckBox) view.findViewById(R.id.list_item_trash_child_checkbox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap toggles the checkbox and fires its listener, so it counts the same
                    // as a checkbox tap.
                    checkBox.performClick();
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Skips long presses on rows with no valid position, since onItemSelected
                    // indexes items with it.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemSelected(getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The CheckBox has already toggled itself, so isChecked is the new state
                        // passed to onItemChecked.
                        listener.onItemChecked(getAdapterPosition(),
                                ((CheckBox) view).isChecked());
                    }
                }
            });
        }
    }
}
