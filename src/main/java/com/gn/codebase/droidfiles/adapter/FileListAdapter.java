/*
 * Binds file and folder rows to a RecyclerView and tracks which rows are selected and which one is
 * active. items holds the rows on screen, and selected maps their positions to items.
 * FileListFilter keeps its own copies of the items it was created with; addFile, sort and
 * removeItem update that copy alongside items, and publishResults swaps items for the matching
 * copies and rebuilds selected by path. Taps and long presses from FileViewHolder come back
 * through onItemAdded, onSelectionChanged and onItemRemoved, and selection changes go out as
 * ViewState events on the message bus. onBindViewHolder reads the shared static
 * ToolbarActions.mode to decide whether checkboxes show.
 */
package com.gn.codebase.droidfiles.adapter;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.event.ListUpdateListener;
import com.gn.codebase.droidfiles.event.NameFlag;
import com.gn.codebase.droidfiles.event.NamedDocument;
import com.gn.codebase.droidfiles.event.ViewState;
import com.gn.codebase.droidfiles.filesystem.FileComparators;
import com.gn.codebase.droidfiles.filesystem.ToolbarActions;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.TimeUtils;
import com.gn.file.codebase.cleanup.FileOpener;
import com.gn.file.codebase.cleanup.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Adapter class used to display file object in a RecyclerView
 */
public class FileListAdapter extends BaseListAdapter implements Filterable, ListUpdateListener {
    /**
     * Used to open files, reach the content resolver and the thumbnail loader, and format times.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<FileItem> items;
    public FileListFilter filter;
    private DocumentFile rootDocument;

    /**
     * Keys are positions in items and values are the items at those positions. removeItem shifts
     * the keys down after a removal, and publishResults rebuilds them after filtering, so the keys
     * keep indexing items.
     */
    private SparseArray<FileItem> selected;
    /**
     * The last mode and direction that sort accepted; addFile re-sorts with them. addFiles sets
     * them to 0 and ascending without sorting.
     */
    private int sortMode;
    private boolean sortAscending;
    /**
     * -1 means no row is active. A long press sets it, and clearSelection, setSelectionMode(2) and
     * clearActive reset it.
     */
    private int activePosition = -1;
    /**
     * Set by notifySelectionChanged to whether any selected item is a directory.
     */
    private boolean hasDirSelected = false;

    public FileListAdapter(Activity context, DocumentFile rootDocument) {
        activity = context;
        selected = new SparseArray<>();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        setHasStableIds(true);
        this.rootDocument = rootDocument;
    }

    /**
     * With a selection, posts ViewState(1 if every row is selected else -1, true, true only when
     * no selected item is a directory); with none, posts ViewState(0, false, false). For example,
     * 3 of 5 rows selected, all files, gives ViewState(-1, true, true).
     */
    private void notifySelectionChanged() {
        if (selected.size() > 0) {
            boolean foundDir = false;
            int selectedSize = selected.size();

            for (int i = 0; i < selectedSize; i++) {
                // The key is looked up in items, so this relies on the keys being current
                // positions.
                if (items.get(selected.keyAt(i)).directory) {
                    foundDir = true;
                    break;
                }
            }
            if (hasDirSelected != foundDir) hasDirSelected = foundDir;

            boolean allSelected = selectedSize == items.size();
            int arrowState = allSelected ? 1 : -1;
            ServiceLocator.instance.getMessageBus()
                    .post(new ViewState(arrowState, true, !foundDir));
        } else {
            ServiceLocator.instance.getMessageBus()
                    .post(new ViewState(0, false, false));
        }
    }

    /**
     * Uses the DocumentFile when one is given, otherwise the plain File. The filter's full list
     * gets a separate copy, the same way FileListFilter builds it. Returns the new item's position
     * after re-sorting with the last sort settings.
     */
    public int addFile(File file, DocumentFile documentFile) {
        FileItem fileItem = documentFile == null ? FileItem.fromFile(file) : FileItem.fromDocument(file.getPath(), documentFile);
        items.add(fileItem);

        if (filter != null) {  //keep the filter's full list in sync
            FileItem addedCopy = new FileItem(fileItem);
            filter.getAllItems().add(addedCopy);
        }

        // Uses the stored settings, or the field defaults 0 and false if sort and addFiles were
        // never called. The new item can land anywhere, so its position is looked up afterwards.
        sort(sortMode, sortAscending);
        notifyDataSetChanged();

        return items.indexOf(fileItem);
    }

    public SparseArray<FileItem> getSelected() {
        return selected;
    }

    public FileItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Appends " 1", " 2" and so on until no directory name matches, ignoring case; only
     * directories are compared. Each match restarts the scan from the first item, because the new
     * suffix may collide with an item already passed. For example, with folders "New" and "New 1":
     * "New" matches and becomes "New 1", the rescan matches "New 1" and gives "New 2", which is
     * returned.
     */
    public String uniqueName(String candidate) {
        int seen = 0;
        int i = 0;
        String current = candidate;

        while (i < items.size()) {
            FileItem item = items.get(i);
            if (item.directory)
                if (item.name.toLowerCase(Locale.ENGLISH).equals(current.toLowerCase(Locale.ENGLISH))) {
                    seen++;
                    current = candidate + " " + seen;
                    i = -1; //iteration will reset it to 0
                }
            i++;
        }
        return current;
    }

    /**
     * Mode 0 sorts by name, 1 directories first, 2 by size and 3 by date. Any other value returns
     * without sorting or storing the settings.
     */
    public void sort(int sortMode, boolean sortAscending) {
        Comparator<FileItem> comparator;
        switch (sortMode) {
            case 0:
                comparator = FileComparators.newNameComparator(sortAscending);
                break;
            case 1:
                comparator = FileComparators.newDirectoriesFirstComparator(sortAscending);
                break;
            case 2:
                comparator = FileComparators.newSizeComparator(sortAscending);
                break;
            case 3:
                comparator = FileComparators.newDateComparator(sortAscending);
                break;
            default:
                return;
        }

        this.sortMode = sortMode;
        this.sortAscending = sortAscending;

        Collections.sort(items, comparator);
        if (filter != null) {  //keep the filter's full list in sync
            // The filter's list is sorted too, so clearing the search shows rows in the same
            // order.
            Collections.sort(filter.getAllItems(), comparator);
        }

        notifyDataSetChanged();
    }

    /**
     * The path is matched ignoring case, only the first match is replaced, and nothing happens
     * when no row matches.
     */
    public void replaceFile(String newPath, String originalPath, DocumentFile newDocument) {
        for (int i = 0; i < items.size(); i++) {
            FileItem curItem = items.get(i);
            if (curItem.path.equalsIgnoreCase(originalPath)) {
                items.set(i, newDocument == null ? FileItem.fromFile(new File(newPath)) : FileItem.fromDocument(newPath, newDocument));
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Appends without sorting and records name order, ascending, as the current settings, so a
     * later addFile re-sorts by that order.
     */
    public void addFiles(ArrayList<FileItem> newItems) {
        items.addAll(newItems);
        sortMode = 0;
        sortAscending = true;

        notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(boolean checked, int position) {
        if (checked)
            selected.put(position, items.get(position));
        else
            selected.delete(position);

        notifySelectionChanged();
    }

    /**
     * Neither posts a ViewState nor rebinds rows; callers refresh the list themselves.
     */
    public void clearSelection() {
        activePosition = -1;
        selected.clear();
    }

    @Override
    public void onItemAdded(final int adapterPosition) {
        if (items.get(adapterPosition).directory) {
            ServiceLocator.instance.getMessageBus().post(new NamedDocument(items.get(adapterPosition).path, items.get(adapterPosition).document));
        } else if (FileOpener.openFile(activity, new File(items.get(adapterPosition).path), items.get(adapterPosition).extension)) {
            ContentValues values = new ContentValues();
            values.put("name", items.get(adapterPosition).name);
            values.put("path", items.get(adapterPosition).path);
            values.put("extension", items.get(adapterPosition).extension);
            values.put("time", System.currentTimeMillis());

            String uriFile = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HISTORY");
            activity.getContentResolver().delete(Uri.parse(uriFile), "path=?", new String[]{items.get(adapterPosition).path});
            activity.getContentResolver().insert(Uri.parse(uriFile), values);
        }
    }

    /**
     * Case-insensitive, against files and folders alike, so a rename never lands on an existing
     * file. Locale.ENGLISH keeps the case mapping independent of the device locale.
     */
    public boolean isNameAvailable(String candidate) {
        for (FileItem item : items)
            if (item.name.toLowerCase(Locale.ENGLISH).equals(candidate.toLowerCase(Locale.ENGLISH)))
                return false;
        return true;
    }

    /**
     * Removes the first row whose path matches ignoring case, through removeItem so the filter and
     * selection stay in step. Returns 1 for a directory, -1 for a file, and 0 when nothing
     * matched.
     */
    public int toggleByPath(String path) {
        for (int i = 0; i < items.size(); i++) {
            FileItem selectedItem = items.get(i);
            if (selectedItem.path.equalsIgnoreCase(path)) {
                int arrowState = selectedItem.directory ? 1 : -1;
                removeItem(i);
                return arrowState;
            }
        }
        return 0;
    }

    /**
     * Compares counts only: with 4 of 4 rows selected it clears the selection, otherwise it
     * selects every row.
     */
    public void toggleSelectAll() {
        if (items.size() == selected.size())
            selected.clear();
        else
            for (int i = 0; i < items.size(); i++)
                selected.put(i, items.get(i));

        notifySelectionChanged();
        notifyDataSetChanged();
    }

    /**
     * Long press: makes the row active, selects it and sets ToolbarActions.mode to 1, then
     * posts the item's path and directory flag.
     */
    @Override
    public void onItemRemoved(int adapterPosition) {
        activePosition = adapterPosition;

        //Auto selection:  select and enter selection mode immediately.
        selected.put(activePosition, items.get(activePosition));
        ToolbarActions.mode = 1;
        // Rebinds only this row so it shows as activated.
        notifyItemChanged(adapterPosition);

        ServiceLocator.instance.getMessageBus()
                .post(new NameFlag(
                        items.get(adapterPosition).path,
                        items.get(adapterPosition).directory));
    }

    public int getActivePosition() {
        return activePosition;
    }

    /**
     * Mode 0 clears the selection and mode 2 clears the active row. Any value, including others,
     * still rebinds every row so onBindViewHolder reapplies checkbox visibility.
     */
    public void setSelectionMode(int mode) {
        if (mode == 0)
            selected.clear();
        else if (mode == 2 && activePosition != -1)
            activePosition = -1;

        notifyDataSetChanged();
    }

    /**
     * Returns null when no row is active or when the position is past the end of the list, for
     * example after filtering shrank it.
     */
    public FileItem getActiveItem() {
        return activePosition != -1 && activePosition < items.size() ? items.get(activePosition) : null;
    }

    /**
     * Steps run in order. The row is dropped from the filter's list. Its selection entry is found
     * by path and directory flag. Keys above the removed position are shifted down by one, so
     * selected keys {1, 3, 5} with row 3 removed become {1, 4}. Only then is the row taken out of
     * items and the removal announced.
     */
    public void removeItem(int adapterPosition) {
        FileItem selectedItem = items.get(adapterPosition);

        if (filter != null) {  //keep the filter's full list in sync
            filter.removeMatching(selectedItem.path, selectedItem.directory);
        }

        for (int i = 0; i < selected.size(); i++) {
            FileItem removed = selected.get(selected.keyAt(i));
            if (removed.directory == selectedItem.directory)
                if (removed.path.equals(selectedItem.path)) {
                    selected.removeAt(i);
                    break;
                }
        }

        SparseArray<FileItem> shifted = new SparseArray<>();
        for (int i = 0; i < selected.size(); i++)
            shifted.put(selected.keyAt(i) > adapterPosition ? selected.keyAt(i) - 1 : selected.keyAt(i), selected.valueAt(i));
        selected = shifted;

        items.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    public void clearActive() {
        int current = activePosition;
        activePosition = -1;
        notifyItemChanged(current);
    }

    @Override
    public Filter getFilter() {
        // Created on first use, copying items as they are at that moment; later addFile, sort and
        // removeItem calls keep the copy in step.
        if (filter == null) {
            filter = new FileListFilter(items);
        }

        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The constructor turned on stable ids, so each row's id is its item's hashCode.
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FileViewHolder) {
            FileItem file = items.get(position);

            // Mode 0 leaves selection mode and hides the checkbox; mode 2 enters it and
            // shows the checkbox. Other values leave the holder's mode as it is.
            if (ToolbarActions.mode == 0) {
                // check whether switching from selection mode to normal should be done
                if (((FileViewHolder) holder).selectionMode) {
                    ((FileViewHolder) holder).selectionMode = false;
                    ((FileViewHolder) holder).checkContainer.setVisibility(View.GONE);

                }
            } else if (ToolbarActions.mode == 2) {
                // check whether switching to selection mode from normal should be done
                if (!((FileViewHolder) holder).selectionMode) {
                    ((FileViewHolder) holder).selectionMode = true;
                    ((FileViewHolder) holder).checkContainer.setVisibility(View.VISIBLE);
                }

                // The check state is found by path and directory flag rather than by position, the
                // same match removeItem and publishResults use.
                boolean checked = false;
                for (int i = 0; i < selected.size(); i++) {
                    FileItem temp = selected.get(selected.keyAt(i));
                    if (temp.directory == file.directory)
                        if (temp.path.equals(file.path)) {
                            checked = true;
                            break;
                        }
                }
                //set check state for the bound item
                ((FileViewHolder) holder).checkBox.setChecked(checked);
            }

            // The thumbnail is looked up by path.
            ThumbnailLoader.getInstance(activity.getApplicationContext()).display(file.path, ((FileViewHolder) holder).thumbnail);
            ((FileViewHolder) holder).nameText.setText(file.name);

            ((FileViewHolder) holder).detailText.setText(TimeUtils.formatInstallTime(activity, file.lastModified));
            if (file.directory)
                ((FileViewHolder) holder).sizeText.setVisibility(View.GONE);
            else {
                // A negative size hides the size text.
                if (items.get(position).size < 0)
                    ((FileViewHolder) holder).sizeText.setVisibility(View.GONE);
                else {
                    ((FileViewHolder) holder).sizeText.setVisibility(View.VISIBLE);
                    ((FileViewHolder) holder).sizeText.setText(FileSizeFormatter.formatSizeOneDecimal(items.get(position).size));
                }
            }

            // Only the row at activePosition is activated. With no active row, a recycled holder
            // that is still activated is cleared.
            if (activePosition != -1) {
                if (activePosition == position)
                    ((FileViewHolder) holder).itemView.setActivated(true);
                else
                    ((FileViewHolder) holder).itemView.setActivated(false);
            } else {
                if (((FileViewHolder) holder).itemView.isActivated())
                    ((FileViewHolder) holder).itemView.setActivated(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's listener.
        return new FileViewHolder(inflater.inflate(FileResources.layout.layout_list_item_file, parent, false), this);
    }

    /**
     * Holds its own copies of all items. Each pass builds a new result list and hands it to
     * publishResults as the result.
     */
    public class FileListFilter extends Filter {
        /**
         * Copies made in the constructor, separate from the objects in items.
         */
        private final List<FileItem> allItems;

        private FileListFilter(List<FileItem> allItems) {
            this.allItems = new ArrayList<>();
            //deep copy the list
            for (FileItem item : allItems) {
                FileItem temp = new FileItem(item);
                this.allItems.add(temp);
            }
        }

        public List<FileItem> getAllItems() {
            return allItems;
        }

        /**
         * Matches on exact path and directory flag and removes the first match. Breaking right
         * after the removal avoids advancing the for-each iterator over a modified list, which
         * would throw ConcurrentModificationException.
         */
        public void removeMatching(String path, boolean isDirectory) {
            for (FileItem anAllItems : allItems) {
                if (anAllItems.path.equals(path) && anAllItems.directory == isDirectory) {
                    allItems.remove(anAllItems);
                    break;
                }
            }
        }

        /**
         * This is a background thread.
         *
         * @param prefix search filter key
         * @return result list
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            final ArrayList<FileItem> filteredItems = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // An empty query returns every copy.
            if (prefix.length() == 0) {
                filteredItems.addAll(allItems);
            } else {
                // Lowercased and trimmed, then matched anywhere in the name, not only at its
                // start: "  DOC" becomes "doc" and matches "My Documents".
                prefix = prefix.toString().toLowerCase(Locale.ENGLISH).trim();
                for (final FileItem item : allItems) {
                    if (item.name.toLowerCase(Locale.ENGLISH).contains(prefix))
                        filteredItems.add(item);
                }
            }

            results.values = filteredItems;
            results.count = filteredItems.size();

            return results;
        }

        /**
         * This is a UI thread.
         *
         * @param constraint search filter key
         * @param results    result list
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items receives the filter's copies, not the original item objects. A result with
            // the same count may still hold other items, so the list is always replaced.
            items.clear();
            items.addAll((ArrayList<FileItem>) results.values);
            final List<FileItem> filteredItems = items;

            // Each visible row that matches a selected item by path and directory flag is re-keyed
            // to its new position and keeps the previously selected object; selected items not in
            // the result are dropped. For example, {0: a, 4: d} with the result [d, x] becomes {0:
            // d}.
            if (selected.size() > 0) { //search only when necessary
                if (filteredItems.size() > 0) {
                    SparseArray<FileItem> resultSelected = new SparseArray<>();

                    for (int i = 0; i < filteredItems.size(); i++) {
                        FileItem temp = filteredItems.get(i);
                        for (int j = 0; j < selected.size(); j++) {
                            FileItem temp2 = selected.valueAt(j);
                            if (temp.path.equals(temp2.path) && temp.directory == temp2.directory) {
                                resultSelected.put(i, temp2);
                                break;
                            }
                        }
                    }
                    selected = resultSelected;
                } else {
                    selected.clear();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views and forwards its taps to the listener. selectionMode mirrors whether
     * onBindViewHolder last showed the checkbox container.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ListUpdateListener listener;
        ImageView thumbnail;
        TextView nameText;
        TextView sizeText;
        TextView detailText;
        CheckBox checkBox;
        View checkContainer;
        boolean selectionMode;

        public FileViewHolder(View itemView, ListUpdateListener interactionListener) {
            super(itemView);
            listener = interactionListener;

            checkBox = (CheckBox) itemView.findViewById(FileResources.id.list_item_checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or before layout,
                    // and such clicks are ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onSelectionChanged(((CheckBox) v).isChecked(), getAdapterPosition());
                }
            });
            // The checkbox's parent is shown and hidden as a whole.
            checkContainer = (View) checkBox.getParent();
            thumbnail = (ImageView) itemView.findViewById(FileResources.id.list_item_icon_file);
            nameText = (TextView) itemView.findViewById(FileResources.id.list_item_primary_file);
            sizeText = (TextView) itemView.findViewById(FileResources.id.list_item_size_file);
            detailText = (TextView) itemView.findViewById(FileResources.id.list_item_secondary_file);

            // on item selection
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // animate layout on visibility change
            LayoutTransition transition = new LayoutTransition();
            ((ViewGroup) itemView).setLayoutTransition(transition);
        }

        @Override
        public void onClick(View v) {
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // In selection mode a tap toggles the checkbox through performClick, which also
                // runs its listener and so reaches onSelectionChanged.
                if (selectionMode)
                    checkBox.performClick();
                else
                    listener.onItemAdded(adapterPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            final int adapterPosition = getAdapterPosition();
            // Without a position the long press is not consumed, so false is returned.
            if (adapterPosition != RecyclerView.NO_POSITION)
                if (selectionMode)
                    checkBox.performClick();
                else
                    listener.onItemRemoved(adapterPosition);
            else
                return false;

            return true;
        }
    }
}
