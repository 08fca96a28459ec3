/*
 * Recycler adapter for a checkable list of app records. Rows whose app name is in archivedNames
 * are shown as archived and cannot be selected. The selection lives in selectedItems, a
 * SparseArray from row position to app name. setItemChecked, setAllSelected and removeItem keep it
 * in step with the list, and row clicks and removals of a selected row call selectionListener. A
 * negative size makes binding request it from AppSizeLoader; updateItemSize stores a size through
 * setUsageTime and its formatted text through setVersionName.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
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
import com.gn.clean.codebase.appinfo.AppSizeLoader;
import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class BackupAdapter extends BaseListAdapter implements SelectionHandler {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<AppRecord> items;
    /**
     * Keys are row positions and values app names; keys must shift whenever a row above them is
     * removed.
     */
    private SparseArray selectedItems;
    /**
     * Null until setArchivedNames is first called; names are only ever added.
     */
    private ArrayList<String> archivedNames;

    /**
     * Called after each checkbox change and after removing a selected row; null is allowed.
     */
    private OnRefreshListener selectionListener;

    public BackupAdapter(Activity activity, ArrayList<AppRecord> items, OnRefreshListener selectionListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);

        this.items = items;
        selectedItems = new SparseArray<>();

        this.selectionListener = selectionListener;

        setHasStableIds(true);
    }

    /**
     * Rebuilds the selection from scratch and returns its size. Example: 5 rows with 2 archived,
     * checked, gives 3; unchecked gives 0. The listener is not called here.
     */
    public int setAllSelected(boolean isChecked) {
        selectedItems.clear();
        if (isChecked) {
            String appName;
            for (int i = 0; i < items.size(); i++) {
                appName = items.get(i).getAppName();
                if (archivedNames == null || !archivedNames.contains(appName))
                    selectedItems.put(i, appName);
            }
        }

        notifyDataSetChanged();
        return selectedItems.size();
    }

    public ArrayList<AppRecord> getItems() {
        return items;
    }

    @Override
    public void setItemChecked(int position, boolean isChecked) {
        // Archived rows are ignored: the selection, listener and view all stay unchanged.
        if (archivedNames == null || !archivedNames.contains(items.get(position).getAppName())) {
            if (isChecked)
                selectedItems.put(position, items.get(position).getAppName());
            else
                selectedItems.delete(position);

            if (selectionListener != null)
                selectionListener.onRefresh();

            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row with this app name and re-keys the selection. Example: selected
     * {1,3,4} with row 3 removed gives {1,3}: key 1 stays, key 3 is dropped and key 4 becomes 3.
     * Unknown names change nothing.
     */
    public void removeItem(String appName) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAppName().equals(appName)) {
                items.remove(i);
                // Read before the rebuild, which drops key i.
                boolean wasSelected = selectedItems.get(i) != null;
                // Shifted keys go into a separate array and are copied back, so no entry is moved
                // onto a key still waiting to be read.
                SparseArray shifted = new SparseArray<>();
                for (int k = 0; k < selectedItems.size(); k++) {
                    int key = selectedItems.keyAt(k);
                    if (key != i)
                        shifted.put(key < i ? key : key - 1, selectedItems.valueAt(k));
                }
                selectedItems.clear();
                for (int k = 0; k < shifted.size(); k++)
                    selectedItems.put(shifted.keyAt(k), shifted.valueAt(k));
                if (wasSelected) {
                    if (selectionListener != null)
                        selectionListener.onRefresh();
                }

                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void setArchivedNames(ArrayList<String> names) {
        // The first call keeps the caller's list object itself; later calls append into it.
        if (archivedNames == null)
            archivedNames = names;
        else
            archivedNames.addAll(names);
        notifyDataSetChanged();
    }

    public boolean updateItemSize(String appName, long size) {
        for (int i = 0; i < items.size(); i++) {
            AppRecord appInfo = items.get(i);
            if (appInfo.getAppName().equals(appName)) {
                // The raw size goes into the usage-time field, and its one-decimal formatted text
                // into the version-name field, which onBindViewHolder shows.
                appInfo.setUsageTime(size);
                appInfo.setVersionName(FileSizeFormatter.formatSizeOneDecimal(appInfo.getUsageTime()));

                notifyDataSetChanged();
                return true;
            }
        }

        // No row has this name.
        return false;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public SparseArray getSelectedItems() {
        return selectedItems;
    }

    public boolean isAllSelected() {
        // Counts only rows that can be selected. Example: 5 rows with 2 archived and 3 selected
        // gives true.
        int totalCount = items.size();
        // Archived items cannot be selected
        if (archivedNames != null)
            for (AppRecord appInfo : items) {
                totalCount = archivedNames.contains(appInfo.getAppName()) ? totalCount - 1 : totalCount;
            }

        return selectedItems.size() == totalCount;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // A null list gives id 0; otherwise each record's hashCode.
        return items == null ? 0 : items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BackupViewHolder) {
            String appName = items.get(position).getAppName();
            ((BackupViewHolder) holder).nameView.setText(items.get(position).getPackageName());
            // A negative size means not yet known: a placeholder is shown and the size is
            // requested by app name.
            if (items.get(position).getUsageTime() < 0) {
                ((BackupViewHolder) holder).sizeView.setText(AppStrings.list_calculating_size);
                AppSizeLoader.getInstance(activity.getApplicationContext()).loadAppSize(items.get(position).getAppName());
            } else {
                // Shown as "<size text> | <category>", or just the size text when there is no
                // category.
                String category = items.get(position).getCategory();
                ((BackupViewHolder) holder).sizeView.setText(items.get(position).getVersionName()
                        + (category != null ? " | " + category : ""));
            }

            // Archived rows hide the checkbox, show the archived label and stop taking clicks;
            // others show a checkbox that reflects selectedItems.
            if (archivedNames != null && archivedNames.contains(appName)) {
                ((BackupViewHolder) holder).archivedView.setVisibility(View.VISIBLE);
                ((BackupViewHolder) holder).checkBox.setVisibility(View.GONE);
                ((BackupViewHolder) holder).itemView.setClickable(false);
            } else {
                ((BackupViewHolder) holder).archivedView.setVisibility(View.GONE);
                ((BackupViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                ((BackupViewHolder) holder).checkBox.setChecked(selectedItems.get(position) != null);
                ((BackupViewHolder) holder).itemView.setClickable(true);
            }

            AppIconCache.getInstance(activity.getApplicationContext()).displayIcon(appName, ((BackupViewHolder) holder).iconView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackupViewHolder(inflater.inflate(AppLayouts.layout_list_item_backup, parent, false), this);
    }

    private class BackupViewHolder extends RecyclerView.ViewHolder {
        private SelectionHandler listener;

        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        RelativeLayout controllerView;
        CheckBox checkBox;
        TextView archivedView;

        public BackupViewHolder(View view, BackupAdapter listener) {
            super(view);

            this.listener = listener;
            iconView = (ImageView) view.findViewById(AppIds.list_item_icon_app);
            nameView = (TextView) view.findViewById(AppIds.list_item_primary_app);
            sizeView = (TextView) view.findViewById(AppIds.list_item_secondary_app);
            controllerView = (RelativeLayout) view.findViewById(AppIds.list_item_controller);
            checkBox = (CheckBox) view.findViewById(AppIds.list_item_check);
            archivedView = (TextView) view.findViewById(AppIds.list_item_archived);

            // A row tap clicks the checkbox, which toggles it and runs its listener, so both
            // routes end in setItemChecked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 means the row is not bound to a position, so the toggle is not recorded.
                    if (getAdapterPosition() != -1)
                        BackupViewHolder.this.listener.setItemChecked(getAdapterPosition(), ((CheckBox) v).isChecked());
                }
            });
        }
    }


}
