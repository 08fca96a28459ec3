/*
 * Adapts the trash-cleaner scan results into one flat RecyclerView list of group header rows and
 * their child junk rows. The constructor seeds a header row for each group. Scan code then calls
 * setGroupItems and updateGroupSize to fill in children and sizes, and those calls turn each
 * header from a progress wheel into a checkbox or a navigation arrow. Checkbox callbacks keep
 * selectedItems and the per-group selected byte totals in groupSizes in step, and getTotalSize,
 * getSelectedPaths and getGroupSizes read from them. Headers expand by splicing their children
 * into items right below themselves. The large-file and deep-cache headers instead open another
 * activity for a result, and removeLargeFiles and removeDeepCacheItems take in its outcome.
 */
package com.gn.codebase.trashcleaner.adapter;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.activity.DeepCacheActivity;
import com.gn.codebase.trashcleaner.activity.LargeFileActivity;
import com.gn.codebase.trashcleaner.junk.ApkJunkItem;
import com.gn.codebase.trashcleaner.junk.CacheListItem;
import com.gn.codebase.trashcleaner.junk.CrashDumpItem;
import com.gn.codebase.trashcleaner.junk.EmptyFolderItem;
import com.gn.codebase.trashcleaner.junk.JunkItem;
import com.gn.codebase.trashcleaner.junk.JunkListItem;
import com.gn.codebase.trashcleaner.junk.JunkNamedItem;
import com.gn.codebase.trashcleaner.junk.LogJunkItem;
import com.gn.codebase.trashcleaner.junk.ObsoleteInstallItem;
import com.gn.codebase.trashcleaner.junk.ResidualAppItem;
import com.gn.codebase.trashcleaner.junk.ResidualFileListItem;
import com.gn.codebase.trashcleaner.junk.SystemJunkItem;
import com.gn.codebase.trashcleaner.junk.TempJunkItem;
import com.gn.codebase.trashcleaner.junk.ThumbnailListItem;
import com.gn.codebase.trashcleaner.model.SelectableTrashItem;
import com.gn.codebase.trashcleaner.sort.Comparators;
import com.gn.codebase.trashcleaner.view.SemiCircleTextView;
import com.gn.codebase.util.DrawableTintUtils;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.file.codebase.cleanup.ThumbnailLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TrashListAdapter extends BaseListAdapter implements
        OnItemCheckedListener, OnItemToggleListener {
    /**
     * Titles of the six checkable groups. Their order fixes the order of these header rows, and
     * also the order in which getSelectedPaths and rebuildItems walk the groups. The strings
     * themselves act as keys in every map below.
     */
    public int[] groupTitleIds = new int[] {
            R.string.group_cache, R.string.group_residual_junk, R.string.group_temp, R.string.group_ad_junk,
            R.string.group_empty_folder, R.string.group_redundant_apk
    };

    /**
     * Flat list of rows exactly as the RecyclerView shows them: group headers, and under an
     * expanded header its children. Positions passed in by the view holders index into this list.
     */
    private ArrayList<JunkItem> items;
    /**
     * Children of each checkable group, filled by setGroupItems. A missing entry means that
     * group's scan results have not arrived yet.
     */
    private HashMap<String, ArrayList<JunkItem>> childItems;// key: group name
    /**
     * Header row for each group, keyed by its title string. Entries are dropped when a group turns
     * out empty, so lookups on a removed group return null.
     */
    private HashMap<String, SelectableTrashItem> groupItems;// key: group name,
                                                            // value: group
                                                            // item
    private ArrayList<JunkItem> largeFileItems, deepCacheItems;
    /**
     * Bytes currently selected in each of the six checkable groups. All six keys are put in the
     * constructor and never removed, so the unboxing in getGroupSizes and getTotalSize always
     * finds a value.
     */
    private ArrayMap<String, Long> groupSizes = new ArrayMap<>();
    private LayoutInflater inflater;
    /**
     * Selected children of each checkable group, keyed like childItems. The bind code judges a
     * child's checkbox by whether the child is in this list.
     */
    private HashMap<String, ArrayList<JunkItem>> selectedItems;
    /**
     * Off until enableSelection runs. While off, header rows are not clickable and their
     * controller is disabled.
     */
    private boolean selectionMode;
    private OnCleanActionListener listener;
    /**
     * A single span instance, reused on every bind to colour the selected count in a header title.
     */
    final ForegroundColorSpan accentSpan;
    private Context context;

    /**
     * Builds the initial header-only list: the six checkable groups in groupTitleIds order, then
     * the large-file group appended last. On API 23 and up, a deep-cache group is also put in
     * front. The result has seven or eight rows, and each one starts at size zero.
     */
    public TrashListAdapter(Context context, OnCleanActionListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        childItems = new HashMap<>();
        groupItems = new HashMap<>();

        // add initial items to the list
        for (int id : groupTitleIds) {
            SelectableTrashItem item = new SelectableTrashItem();
            // The row type doubles as the view type: 2 for a checkable group, 3 for deep cache, 4
            // for large files. Any other value is bound as a child row.
            item.type = 2;// checkable group
            item.path = context.getString(id);
            items.add(item);
            groupItems.put(item.path, item);
            groupSizes.put(item.path, 0L);
        }
        // The deep-cache header exists only on API 23 and up. It goes at index 0, and
        // removeDeepCacheItems relies on that index. It gets no groupSizes entry, so it never
        // counts toward getTotalSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SelectableTrashItem deepCacheItem = new SelectableTrashItem();
            deepCacheItem.type = 3;// deep cache group
            deepCacheItem.path = context.getString(R.string.group_deep_cache);
            items.add(0, deepCacheItem);
            groupItems.put(deepCacheItem.path, deepCacheItem);
        }
        // The large-file header is appended after every other header. Children are always spliced
        // in right after their own checkable header, so this row stays last, which
        // removeLargeFiles relies on.
        SelectableTrashItem largeFileItem = new SelectableTrashItem();
        largeFileItem.type = 4;// large file group
        largeFileItem.path = context.getString(R.string.group_big_file);
        items.add(largeFileItem);
        groupItems.put(largeFileItem.path, largeFileItem);

        selectedItems = new HashMap<>();
        // Stable ids come from getItemId, which uses each row's hashCode.
        setHasStableIds(true);

        accentSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_trash_cleaner_accent));
    }

    /**
     * Shows a confirm dialog for the child row at the given position. The dialog theme is read
     * from the preference store. On OK, it records the item in the trash-cleaner content provider
     * and then drops the row through removeItem. The position is captured when the dialog opens
     * and used unchanged when OK is pressed.
     */
    private void showAddToWhiteListDialog(final int position) {
        final JunkItem item = items.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context,
                ServiceLocator.instance.getPreferenceStore().getInt(
                        "KEY_DIALOG_THEME",
                        R.style.AppCompatTrashCleanerAlertDialogStyle));
        String message;
        // Named items are described by their label. Obsolete-install items are described by their
        // path instead, just like unnamed items.
        if (item instanceof JunkNamedItem
                && !(item instanceof ObsoleteInstallItem))// exception: Obsolete
                                                          // installation
            message = String.format(
                    context.getString(R.string.dialog_add_to_white_list_with_path),
                    ((JunkNamedItem) item).label);
        else
            message = String.format(
                    context.getString(R.string.dialog_add_to_white_list),
                    item.path);
        // Thumbnail items take their icon from the app icon cache, keyed by thumbnailPath. Other
        // items use getItemIcon, which can return null, and then the dialog shows no icon.
        builder.setIcon(item instanceof ThumbnailListItem ? AppIconCache
                .getInstance(context.getApplicationContext())
                .getDrawable(((ThumbnailListItem) item).thumbnailPath)
                : getItemIcon(item)).setTitle(item.path).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // insert or update item
                                ContentValues itemValues = new ContentValues();
                                // Each supported item class gets a fixed trash_group number, its
                                // path as name, and a class-specific key stored under package. Any
                                // other class returns here, so nothing is written and the row
                                // stays.
                                if (item instanceof ThumbnailListItem) {
                                    itemValues.put("name", item.path);
                                    itemValues.put("trash_group", 0);
                                    itemValues.put("package",((ThumbnailListItem) item).thumbnailPath);
                                } else if (item instanceof CacheListItem) {
                                    itemValues.put("name", item.path);
                                    itemValues.put("trash_group", 1);
                                    itemValues.put("package",((CacheListItem) item).cachePath);
                                } else if (item instanceof ObsoleteInstallItem) {
                                    itemValues.put("name", item.path);
                                    itemValues.put("trash_group", 2);
                                    itemValues.put("package",((ObsoleteInstallItem) item).label);
                                } else if (item instanceof CrashDumpItem) {
                                    itemValues.put("name", item.path);
                                    itemValues.put("trash_group", 3);
                                    itemValues.put("package",((CrashDumpItem) item).label);
                                } else if (item instanceof ResidualAppItem) {
                                    itemValues.put("name", item.path);
                                    itemValues.put("trash_group", 4);
                                    itemValues.put("package", ((ResidualAppItem) item).label);
                                } else if(item instanceof TempJunkItem) {
                                    itemValues.put("name", item.path);
                                    itemValues.put("trash_group", 5);
                                    itemValues.put("package", ((TempJunkItem) item).label);
                                } else
                                    return;

                                // The provider URI is looked up by key in the service locator's
                                // database URI map.
                                Uri uri = Uri.parse(ServiceLocator.instance
                                        .getDatabaseUri()
                                        .get("CONTENT_URI_KEY_TRASH_CLEANER"));
                                // Deleting rows with the same package before inserting makes the
                                // write an upsert. Whitelisting the same item twice leaves one
                                // row, not two.
                                context.getContentResolver().delete(uri,
                                        "package=?",
                                        new String[] { (String) itemValues.get("package") });
                                context.getContentResolver().insert(uri,
                                        itemValues);

                                // Removing the row also fixes the group header, selectedItems and
                                // groupSizes, after which the listener is told the dialog
                                // finished.
                                removeItem(position);
                                if (listener != null)
                                    listener.onDismiss();
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Inserts the group's children straight below its header. The only caller, onItemToggled, has
     * already checked that childItems holds a list for this group.
     */
    private void expandGroup(int position) {
        SelectableTrashItem parentItem = (SelectableTrashItem) items
                .get(position);
        ArrayList<JunkItem> childList = childItems.get(parentItem.path);
        // The children occupy positions position+1 to position+childList.size(), which
        // collapseGroup later relies on.
        items.addAll(position + 1, childList);
        notifyItemRangeInserted(position + 1, childList.size());
    }

    /**
     * Removes the group's children from the flat list and notifies a range starting just below the
     * header. That notification is correct only because expandGroup put the children there as one
     * contiguous block.
     */
    private void collapseGroup(int position) {
        SelectableTrashItem parentItem = (SelectableTrashItem) items
                .get(position);
        ArrayList<JunkItem> childList = childItems.get(parentItem.path);
        // removeAll matches by equals, so it removes the children wherever they sit in items.
        items.removeAll(childList);
        notifyItemRangeRemoved(position + 1, childList.size());
        
        if(listener != null)
        	listener.onSecondaryAction();
    }

    /**
     * Drops the large files whose labels match the given paths and shrinks the header's size by
     * each removed item's size. It returns the group's remaining size, or 0 when the group became
     * empty and its header was removed. Example: with files of 200 and 300 bytes and a header size
     * of 500, removing the 200-byte path leaves 300 and returns 300.
     */
    public long removeLargeFiles(ArrayList<String> paths) {
        SelectableTrashItem groupItem = (SelectableTrashItem) groupItems
                .get(context.getString(R.string.group_big_file));
        for (int i=0; i<paths.size(); i++) {
            String path = paths.get(i);
            // Scans backwards and stops at the first match, so each path removes at most one item,
            // even if labels repeat.
            for (int j=largeFileItems.size()-1; j>=0; j--) {
                JunkItem item = largeFileItems.get(j);
                if (((ApkJunkItem) item).label.equals(path)) {
                    largeFileItems.remove(j);
                    groupItem.size -= item.size;
                    break;
                }
            }
        }

        // the large file group is the last item of the list
        int position = items.size() - 1;
        long sum = 0;
        // An empty group loses its header row and its groupItems entry. Otherwise the header is
        // only rebound, so its title count and size badge refresh.
        if (largeFileItems.size() == 0) {
            items.remove(position);
            groupItems.remove(context.getString(R.string.group_big_file));
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
            sum = groupItem.size;
        }

        return sum;
    }

    /**
     * Icons for the whitelist dialog. Cache-list and obsolete-install items get fixed drawables,
     * and every other class gets null.
     */
    public Drawable getItemIcon(JunkItem item) {
        if (item instanceof CacheListItem)
            return ContextCompat.getDrawable(context, R.drawable.ic_app_residual);
        else if (item instanceof ObsoleteInstallItem)// exception: obsolete
                                                     // installation
            return ContextCompat.getDrawable(context, R.drawable.ic_gallery_cache);

        return null;
    }

    /**
     * A full rebind is needed because every header's clickability and controller state depend on
     * selectionMode.
     */
    public void enableSelection() {
        selectionMode = true;

        notifyDataSetChanged();
    }

    /**
     * Long-press handler from a child row. Log and residual-file-list items are ignored. The
     * listed classes open the whitelist dialog, and any other class does nothing.
     */
    @Override
    public void onItemSelected(int position) {
        JunkItem item = items.get(position);
        if(item instanceof LogJunkItem
        		|| item instanceof ResidualFileListItem)
        	return;
        else if(item instanceof ThumbnailListItem
                ||item instanceof CacheListItem
                || item instanceof ObsoleteInstallItem
                || item instanceof JunkNamedItem)
        	showAddToWhiteListDialog(position);
    }

    /**
     * Checkbox handler for a child row. It maps the item's class to its group title, adds the item
     * to or removes it from that group's selected list, and adjusts the group's selected byte
     * total. Classes not listed return without any change.
     */
    @Override
    public void onItemChecked(int position, boolean checked) {
        JunkItem item = items.get(position);
        String firstField;
        // This class-to-group mapping must match the one in onBindViewHolder. Otherwise the
        // checkbox shown would reflect a different list from the one changed here.
        if (item instanceof ResidualAppItem)
        	firstField = context.getString(R.string.group_redundant_apk);
        else if (item instanceof TempJunkItem)
        	firstField = context.getString(R.string.group_empty_folder);
        else if (item instanceof ResidualFileListItem)
        	firstField = context.getString(R.string.group_ad_junk);
        else if (item instanceof  ThumbnailListItem 
        		|| item instanceof EmptyFolderItem)
            firstField = context.getString(R.string.group_cache);
        else if (item instanceof CacheListItem
        		|| item instanceof LogJunkItem)
    		firstField = context.getString(R.string.group_residual_junk);
        else if (item instanceof ObsoleteInstallItem
        		|| item instanceof CrashDumpItem)
        	firstField = context.getString(R.string.group_temp);
        else
        	return;
        
        ArrayList<JunkItem> list = selectedItems.get(firstField);
        // An item already in the list is not added again, so repeated checked events never count
        // its size twice. Example: a 0-byte total plus a checked 1200-byte item gives 1200.
        if (checked) {
            if (!list.contains(item)) {
                list.add(item);
                groupSizes.put(firstField, groupSizes.get(firstField) + item.size);
            }
        } else {
            // Unchecking removes the item and subtracts its size from the group total.
            list.remove(item);
            groupSizes.put(firstField, groupSizes.get(firstField) - item.size);
        }

        // A full rebind, so the header's checkbox and selected count refresh along with the child,
        // before the listener updates the running total.
        notifyDataSetChanged();
        if(listener != null)
        	listener.onPrimaryAction();
    }

    /**
     * Sets a header's displayed size and refreshes that row. For the five checkable groups other
     * than redundant APKs, it also sets their selected total to the same size. That matches
     * setGroupItems, which pre-selects every child of those five. The large-file and deep-cache
     * groups have no selected total, and the redundant-APK total is left alone.
     */
    public void updateGroupSize(String firstField, long size) {
        SelectableTrashItem groupItem = groupItems.get(firstField);
        groupItem.size = size;
        notifyItemChanged(items.indexOf(groupItem));
        
        if(!firstField.equals(context.getString(R.string.group_big_file))   
                && !firstField.equals(context.getString(R.string.group_deep_cache))
                && !firstField.equals(context.getString(R.string.group_redundant_apk))
                && !firstField.equals(context.getString(R.string.group_deep_cache)))
        	groupSizes.put(firstField, size);
    }

    /**
     * Delivers a group's scan results. An empty list removes the header entirely. Large-file and
     * deep-cache lists are stored whole, and any other group gets its child list plus an initial
     * selection. The header is then rebound, so it swaps its progress wheel for a checkbox or an
     * arrow.
     */
    public void setGroupItems(String firstField, ArrayList<JunkItem> list) {
        SelectableTrashItem groupItem = groupItems.get(firstField);
        int position = items.indexOf(groupItem);

        // The position was found before the removal, so notifyItemRemoved reports where the header
        // used to be.
        if (list.size() == 0) {
            items.remove(groupItem);
            groupItems.remove(firstField);
            notifyItemRemoved(position);
        } else {
            if (firstField.equals(context.getString(R.string.group_big_file)))
            	largeFileItems = list;
            else if (firstField.equals(context.getString(R.string.group_deep_cache)))
            	deepCacheItems = list;
            else {
                childItems.put(firstField, list);
                ArrayList<JunkItem> selectedList = new ArrayList<>();
                // Five groups start with every child selected. The redundant-APK group gets an
                // empty selection list, so its children start unchecked.
                if(firstField.equals(context.getString(R.string.group_cache)) || firstField.equals(context.getString(R.string.group_residual_junk))
                   || firstField.equals(context.getString(R.string.group_ad_junk)) || firstField.equals(context.getString(R.string.group_temp))
                   || firstField.equals(context.getString(R.string.group_empty_folder)))
               {
            	   for(JunkItem item : list)
                		selectedList.add(item);
               }
                selectedItems.put(firstField, selectedList);
            }

            notifyItemChanged(position);
        }
    }

    /**
     * Sum of the selected bytes in the six checkable groups. Deep-cache and large-file sizes have
     * no groupSizes entry, so they never count. Example: 1000 in cache, 500 in temp and 0
     * elsewhere gives 1500.
     */
    public long getTotalSize() {
        long sum = 0;
        for (Long size : groupSizes.values())
            sum += size;

        return sum;
    }

    /**
     * Same scheme as removeLargeFiles, but it matches deep-cache items by systemPath. It returns
     * the remaining size, or 0 once the group's header has been removed.
     */
    public long removeDeepCacheItems(ArrayList<String> packages) {
        SelectableTrashItem groupItem = groupItems
                .get(context.getString(R.string.group_deep_cache));
        for (int i = 0; i < packages.size(); i++) {
            String packageName = packages.get(i);
            // A backward scan that stops at the first match, so each package name removes at most
            // one item.
            for (int j = deepCacheItems.size() - 1; j >= 0; j--) {
                JunkItem item = deepCacheItems.get(j);
                if (((SystemJunkItem) item).systemPath.equals(packageName)) {
                    deepCacheItems.remove(j);
                    groupItem.size -= item.size;
                    break;
                }
            }
        }

        // the deep cache group is the first item of the list
        long sum = 0;
        // The header is taken to be at index 0, where the constructor puts it on API 23 and up.
        if (deepCacheItems.size() == 0) {
            items.remove(0);
            groupItems.remove(context.getString(R.string.group_deep_cache));
            notifyItemRemoved(0);
        } else {
            notifyItemChanged(0);
            sum = groupItem.size;
        }

        return sum;
    }

    /**
     * Click handler for any header row; child rows are ignored. The large-file and deep-cache
     * headers start their detail activity for a result. A checkable header expands or collapses
     * once its children have arrived.
     */
    @Override
    public void onItemToggled(int position) {
        // determine if item is group item
        if (!(items.get(position) instanceof SelectableTrashItem))
            return;

        // The context is cast to Activity, because the detail screens are started for a result
        // with a custom slide animation.
        if (items.get(position).type == 4) {// large file group
            Activity a = (Activity) context;
            Intent intent = new Intent(a, LargeFileActivity.class);

            // Only the large-file labels are passed, and removeLargeFiles later matches the
            // returned paths against those same labels.
            String[] paths = new String[largeFileItems.size()];
            for (int i = 0; i < largeFileItems.size(); i++)
                paths[i] = ((ApkJunkItem) largeFileItems.get(i)).label;
            intent.putExtra("SCANNED_LARGE_FILES_PATHS", paths);
            // Request code 1 marks a large-file result, and the deep-cache launch below uses 0.
            ActivityCompat.startActivityForResult(a, intent, 1,
                    ActivityOptionsCompat.makeCustomAnimation(a, R.anim.slide_right_in, R.anim.slide_left_out).toBundle());
        } else if (items.get(position).type == 3) {// deep cache group
            Activity a = (Activity) context;
            Intent intent = new Intent(a, DeepCacheActivity.class);

            // send the scanned packages, names and sizes
            String[] deepCachePaths = new String[deepCacheItems.size()];
            String[] deepCacheNames = new String[deepCacheItems.size()];
            String[] deepCacheSizes = new String[deepCacheItems.size()];
            // Three parallel arrays share each index: the package, the display name, and the byte
            // size as a decimal string. Example: a 4096-byte item puts "4096" in the sizes array.
            for(int i = 0; i < deepCacheItems.size(); i++) {
                deepCachePaths[i] = ((SystemJunkItem) deepCacheItems.get(i)).systemPath;
                deepCacheNames[i] = ((SystemJunkItem) deepCacheItems.get(i)).path;
                deepCacheSizes[i] = "" + ((SystemJunkItem) deepCacheItems.get(i)).size;
            }

            intent.putExtra("SCANNED_DEEP_CACHE_PACKAGES", deepCachePaths);
            intent.putExtra("SCANNED_DEEP_CACHE_NAMES", deepCacheNames);
            intent.putExtra("SCANNED_DEEP_CACHE_SIZES", deepCacheSizes);

            // Request code 0 marks a deep-cache result.
            ActivityCompat.startActivityForResult(a, intent, 0,
                    ActivityOptionsCompat.makeCustomAnimation(a, R.anim.slide_right_in, R.anim.slide_left_out).toBundle());
        } else {
            // A header with no children yet is still scanning, so clicks on it are ignored.
            SelectableTrashItem parentItem = (SelectableTrashItem) items.get(position);
            // determine if it has child items
            if (childItems.get(parentItem.path) == null)
                return;
                
            // On header rows, the selected flag means expanded. It decides whether this click
            // inserts or removes the children.
            parentItem.selected = !parentItem.selected;
            if (parentItem.selected) {
                expandGroup(position);
            } else
                collapseGroup(position);
        }
    }

    /**
     * Header checkbox handler. Checking it selects every child of the group and sets the selected
     * total to their summed size, while unchecking clears both. Example: children of 100 and 250
     * bytes give a total of 350.
     */
    @Override
    public void onItemCheckChanged(int position, boolean checked) {
        SelectableTrashItem parentItem = (SelectableTrashItem) items
                .get(position);
        String firstField = parentItem.path;
        // The bind code shows this checkbox only after setGroupItems has created both lists for
        // the group, so neither lookup is null here.
        if (checked) {
            ArrayList<JunkItem> selectedList = selectedItems.get(firstField);
            ArrayList<JunkItem> childList = childItems.get(firstField);
            selectedList.clear();

            long sum = 0;
            for (JunkItem child : childList) {
                selectedList.add(child);
                sum += child.size;
            }

            groupSizes.put(firstField, sum);
        } else {
            selectedItems.get(firstField).clear();
            groupSizes.put(firstField, 0L);
        }

        // A full rebind, so every visible child checkbox matches the new selection.
        notifyDataSetChanged();
        if(listener != null)
        	listener.onPrimaryAction();
    }

    /**
     * Collects the file paths of all selected children, walking groups in groupTitleIds order.
     * Multi-path items contribute every path, named items contribute their label, and any other
     * class contributes nothing. Deep-cache and large-file items are not included.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < groupTitleIds.length; i++) {
            String firstField = context.getString(groupTitleIds[i]);
            ArrayList<JunkItem> selectedList = selectedItems
                    .get(firstField);
            // A group whose results never arrived, or that was removed as empty, has no selection
            // list and is skipped.
            if (selectedList == null)
                continue;
            for (JunkItem item : selectedList) {
                if (item instanceof JunkListItem)
                    list.addAll(((JunkListItem) item).paths);
                else if (item instanceof JunkNamedItem)
                    list.add(((JunkNamedItem) item).label);
            }
        }

        return list;
    }

    /**
     * Removes one child row and keeps the header, child list, selection and selected total
     * consistent. It only handles thumbnail, cache-list, obsolete-install, crash-dump,
     * residual-app and temp items. Any other class returns without changing anything.
     */
    public void removeItem(int position) {
        JunkItem item = items.get(position);
        String firstField;
        if (item instanceof ThumbnailListItem)
            firstField = context.getString(R.string.group_cache);
        else if (item instanceof CacheListItem)
            firstField = context.getString(R.string.group_residual_junk);
        else if (item instanceof ObsoleteInstallItem|| item instanceof CrashDumpItem)
        	firstField = context.getString(R.string.group_temp);
        else if(item instanceof ResidualAppItem)
        	firstField = context.getString(R.string.group_redundant_apk);
        else if(item instanceof TempJunkItem)
        	firstField = context.getString(R.string.group_empty_folder);
        else
            return;

        // The row goes first, so positions below it shift up by one before the header is looked
        // at.
        items.remove(position);
        notifyItemRemoved(position);
        // remove from child items
        ArrayList<JunkItem> list = childItems.get(firstField);
        list.remove(item);

        // remove from selected items
        ArrayList<JunkItem> selectedList = selectedItems.get(firstField);
        // Records whether the item was selected, which the selected-total adjustment at the end
        // depends on.
        boolean wasSelected = selectedList.remove(item);

        // An empty child list means the removed row was the group's only child. That child sat
        // directly below its header, so the header is now at position-1 and is removed with all of
        // its map entries.
        if (list.size() == 0) {
            childItems.remove(firstField);
            selectedItems.remove(firstField);
            groupItems.remove(firstField);

            items.remove(position - 1);
            notifyItemRemoved(position - 1);// remove group item
        } else {
            // Otherwise the header's displayed size shrinks by the item's size, and the header row
            // is refreshed wherever it now sits.
            SelectableTrashItem groupItem = groupItems.get(firstField);
            groupItem.size -= item.size;
            notifyItemChanged(items.indexOf(groupItem));
        }

        // The item's size is subtracted only when it was selected, and the result is clamped
        // to keep the selected total from going negative.
        long size = groupSizes.get(firstField) - (wasSelected ? item.size : 0);
        groupSizes.put(firstField, size < 0 ? 0 : size);
    }

    /**
     * Reports whether the cache group's selection contains an empty-folder item. On API 23 and up
     * it always returns false.
     */
    public boolean hasCacheItem() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return false;
        }

        boolean result = false;
        String firstField = context.getString(R.string.group_cache);
        ArrayList<JunkItem> selectedList = selectedItems.get(firstField);
        if (selectedList != null) {
            for (JunkItem item : selectedList) {
                if (item instanceof EmptyFolderItem) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Selected bytes per checkable group in a fixed order: cache, residual, ad, temp, empty
     * folder, redundant APK. Temp and ad are swapped here compared with groupTitleIds.
     */
    public long[] getGroupSizes() {
        return new long[] {
                groupSizes.get(context.getString(R.string.group_cache)),
                groupSizes.get(context.getString(R.string.group_residual_junk)),
                groupSizes.get(context.getString(R.string.group_ad_junk)),
                groupSizes.get(context.getString(R.string.group_temp)),
                groupSizes.get(context.getString(R.string.group_empty_folder)),
                groupSizes.get(context.getString(R.string.group_redundant_apk))
        };

    }

    /**
     * Replaces the list with only the selected children, one group after another in groupTitleIds
     * order, with no header rows. It then clears the child and header maps. selectedItems is kept,
     * so getSelectedPaths still works afterwards.
     */
    public void rebuildItems() {
        items.clear();
        for (int i = 0; i < groupTitleIds.length; i++) {
            String firstField = context.getString(groupTitleIds[i]);
            ArrayList<JunkItem> list = selectedItems.get(firstField);
            if (list == null || list.size() <= 0)
                continue;

            // Each selection list is sorted in place, so later reads of selectedItems see the
            // sorted order too.
            Collections.sort(list, Comparators.createItemComparator());
            items.addAll(list);
        }

        childItems.clear();
        groupItems.clear();

        notifyDataSetChanged();
    }

    /**
     * The count is taken before clearing, so the removal notice covers every row that was shown.
     */
    public void clearItems() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while items is null.
        return items == null ? 0 : items.size();
    }

    /**
     * The hashCode makes the stable id, so ids stay stable only while an item's hash does not
     * change.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    /**
     * Row types 2, 3 and 4 pick the header layouts in onCreateViewHolder, and any other type gets
     * the child layout.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    public ArrayList<JunkItem> getLargeFileItems() {
        return largeFileItems;
    }

    public ArrayList<JunkItem> getDeepCacheItems() {
        return deepCacheItems;
    }

    /**
     * Fills a row according to its holder type. Checkable headers show a progress wheel until
     * children arrive, and after that a checkbox and a "title (selected/total)" label. Large-file
     * and deep-cache headers show "title (count)" and an arrow. Child rows show an icon, a title
     * and a size, with the checkbox set from selectedItems.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CheckableGroupViewHolder) {// checkable group
            // Headers react to clicks only in selection mode, which enableSelection turns on.
            holder.itemView.setClickable(selectionMode);
            ((CheckableGroupViewHolder) holder).controller.setEnabled(selectionMode);
            ((CheckableGroupViewHolder) holder).checkBox.setClickable(selectionMode);

            // With no children yet, the row is in its scanning state: progress visible, checkbox
            // hidden, plain title. The controller is hidden once the header has a positive size.
            String firstField = items.get(position).path;
            ArrayList<JunkItem> list = childItems.get(firstField);
            if (list != null) {
                // The header is checked only when every child is selected, so a partial selection
                // shows as unchecked.
                if (selectedItems.get(firstField).size() == list.size()) {
                	((CheckableGroupViewHolder) holder).checkBox.setChecked(true);
                } else {
                	((CheckableGroupViewHolder) holder).checkBox.setChecked(false);
                }
                ((CheckableGroupViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                ((CheckableGroupViewHolder) holder).progress.setVisibility(View.GONE);
                ((CheckableGroupViewHolder) holder).controller.setVisibility(View.VISIBLE);

                int size = selectedItems
                        .get(items.get(position).path).size();
                // Example: for "Cache" with 3 of 10 selected, the text is "Cache (3/10)".
                String text = firstField + " (" + size + "/" + list.size() + ")";
                if (selectedItems.get(items.get(position).path).size() > 0) {
                    final SpannableString ss = new SpannableString(text);
                    // The span starts after the title and " (", and covers just the selected
                    // count. For "Cache (3/10)" it covers index 7 to 8, which is the "3".
                    ss.setSpan(accentSpan, firstField.length() + 2, firstField.length() + 2 + ("" + size).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    ((CheckableGroupViewHolder) holder).title.setText(ss);
                } else {
                    ((CheckableGroupViewHolder) holder).title.setText(text);
                }
            } else {
                ((CheckableGroupViewHolder) holder).controller.setVisibility(groupItems.get(firstField).size > 0 ? View.GONE : View.VISIBLE);
                ((CheckableGroupViewHolder) holder).progress.setVisibility(View.VISIBLE);
                ((CheckableGroupViewHolder) holder).checkBox.setVisibility(View.GONE);
                ((CheckableGroupViewHolder) holder).title.setText(firstField);
            }

            // The size badge appears only for a positive size, so headers that are empty or still
            // scanning show none.
            if (items.get(position).size > 0) {
                ((CheckableGroupViewHolder) holder).size.setVisibility(View.VISIBLE);
                ((CheckableGroupViewHolder) holder).size
                        .setText(FileSizeFormatter.formatSizeOneDecimal(items
                                .get(position).size));
            } else
                ((CheckableGroupViewHolder) holder).size.setVisibility(View.GONE);
        } else if (holder instanceof LargeFileViewHolder || holder instanceof DeepCacheViewHolder) {
            // The same layout logic serves both navigation headers, and only the backing list
            // differs.
            String firstField = items.get(position).path;
            ((GroupViewHolder) holder).itemView.setClickable(selectionMode);

            ArrayList<JunkItem> childList;
            if (holder instanceof LargeFileViewHolder)
                childList = largeFileItems;
            else
                childList = deepCacheItems;


            // A null list means setGroupItems has not delivered this group yet. Once it has, the
            // arrow and the item count replace the progress wheel.
            if (childList != null) {
                ((GroupViewHolder) holder).navigIcon.setVisibility(View.VISIBLE);
                ((GroupViewHolder) holder).progress.setVisibility(View.GONE);
                ((GroupViewHolder) holder).controller.setVisibility(View.VISIBLE);

                ((GroupViewHolder) holder).title.setText(firstField + " (" + childList.size() + ")");
            } else {
                ((GroupViewHolder) holder).controller.setVisibility(groupItems.get(firstField).size > 0 ? View.GONE : View.VISIBLE);
                ((GroupViewHolder) holder).title.setText(firstField);
            }

            if (items.get(position).size > 0) {
                ((GroupViewHolder) holder).size.setVisibility(View.VISIBLE);
                ((GroupViewHolder) holder).size
                        .setText(FileSizeFormatter.formatSizeOneDecimal(items
                                .get(position).size));
            } else
                ((GroupViewHolder) holder).size.setVisibility(View.GONE);
        } else if (holder instanceof ChildViewHolder) {
            // The group title picked here must match onItemChecked's mapping. An unmatched class
            // leaves it empty.
            String firstField = "";
            // Holders are recycled, so the icon is set back to full opacity on every bind.
            JunkItem item = items.get(position);
            ((ChildViewHolder) holder).icon.setAlpha(1f);

            // Residual-app and temp items show their label as a second line and load their icon by
            // that label through the thumbnail loader.
            if (item instanceof ResidualAppItem
            		|| item instanceof TempJunkItem) {
            	firstField = item instanceof ResidualAppItem ? context.getString(R.string.group_redundant_apk)
            			: context.getString(R.string.group_empty_folder);
                String packageName = ((JunkNamedItem) item).label;
                ThumbnailLoader.getInstance(context.getApplicationContext())
                        .display(packageName, ((ChildViewHolder) holder).icon);
                ((ChildViewHolder) holder).path.setVisibility(View.VISIBLE);
                ((ChildViewHolder) holder).path.setText(packageName);
            } else {
                ((ChildViewHolder) holder).path.setVisibility(View.GONE);
                ((ChildViewHolder) holder).path.setText("");
                // Every other class hides the second line and gets an icon and group that depend
                // on its class. Unlisted classes fall back to a generic file icon.
                if (item instanceof ThumbnailListItem) {
                    firstField = context.getString(R.string.group_cache);
                    AppIconCache
                            .getInstance(context.getApplicationContext())
                            .displayIcon(
                                    ((ThumbnailListItem) item).thumbnailPath,
                                    ((ChildViewHolder) holder).icon);
                } else if(item instanceof EmptyFolderItem) {
                	firstField = context.getString(R.string.group_cache);
                	((ChildViewHolder) holder).icon.setImageResource(R.drawable.ic_cache);
				} else if (item instanceof CacheListItem) {
					firstField = context.getString(R.string.group_residual_junk);
					((ChildViewHolder) holder).icon.setImageResource(R.drawable.ic_app_residual);
				} else if(item instanceof LogJunkItem ) {
					firstField = context.getString(R.string.group_residual_junk);
					((ChildViewHolder) holder).icon.setImageResource(R.drawable.ic_broken);
				} else if (item instanceof ResidualFileListItem) {
					firstField = context.getString(R.string.group_ad_junk);
					((ChildViewHolder) holder).icon.setImageResource(R.drawable.ic_adjunk);
                } else if (item instanceof ObsoleteInstallItem) {
					firstField = context.getString(R.string.group_temp);
                    ((ChildViewHolder) holder).icon.setImageResource(R.drawable.ic_gallery_cache);
				}  else if (item instanceof CrashDumpItem) {
					firstField = context.getString(R.string.group_temp);
                    ((ChildViewHolder) holder).icon.setImageResource(R.drawable.ic_temp);
                } else
                    ((ChildViewHolder) holder).icon.setImageResource(R.drawable.ic_file);
            }

            // The checkbox mirrors whether the item is in its group's selection list.
            if (selectedItems.get(firstField).contains(item)) {
                ((ChildViewHolder) holder).checkBox.setChecked(true);
            } else
                ((ChildViewHolder) holder).checkBox.setChecked(false);

            ((ChildViewHolder) holder).title.setText(items.get(position).path);
            ((ChildViewHolder) holder).size.setText(FileSizeFormatter
                    .formatSizeOneDecimal(items.get(position).size));
        }
    }

    /**
     * Chooses the layout and holder from the row type returned by getItemViewType, and passes this
     * adapter in as each holder's listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 2)// checkable group
            viewHolder = new CheckableGroupViewHolder(
                    inflater.inflate(
                            R.layout.layout_list_item_trash_parent, parent,
                            false), this);
        else if (viewType == 3) {// deep cache group
            viewHolder = new DeepCacheViewHolder(
                    inflater.inflate(
                            R.layout.layout_list_item_trash_parent_deep_cache,
                            parent, false), this);
        } else if (viewType == 4) {// large file group
            viewHolder = new LargeFileViewHolder(
                    inflater.inflate(
                            R.layout.layout_list_item_trash_parent_bigfile,
                            parent, false), this);
        } else {
            viewHolder = new ChildViewHolder(
                    inflater.inflate(
                            R.layout.layout_list_item_trash_child, parent,
                            false), this);
        }

        return viewHolder;
    }

    /**
     * Holds a child row's views. A tap anywhere on the row toggles the checkbox, and a long press
     * opens the whitelist dialog.
     */
    static class ChildViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, path;
        SemiCircleTextView size;
        CheckBox checkBox;
        private OnItemCheckedListener listener;

        public ChildViewHolder(View itemView, TrashListAdapter adapter) {
            super(itemView);
            listener = adapter;

            icon = (ImageView) itemView
                    .findViewById(R.id.list_item_trash_child_icon);
            title = (TextView) itemView
                    .findViewById(R.id.list_item_trash_child_title);
            size = (SemiCircleTextView) itemView
                    .findViewById(R.id.list_item_trash_child_size);
            path = (TextView) itemView
                    .findViewById(R.id.list_item_trash_child_path);
            checkBox = (CheckBox) itemView
                    .findViewById(R.id.list_item_trash_child_checkbox);
            // The checkbox has already flipped when this runs, so isChecked is the new state
            // passed to onItemChecked. The NO_POSITION check drops clicks on a row that has no
            // adapter position.
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemChecked(getAdapterPosition(),
                                ((CheckBox) view).isChecked());
                    }
                }

            });
            // performClick flips the checkbox and runs its listener above, so row taps and
            // checkbox taps take the same path.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    checkBox.performClick();
                }

            });
            // The long press is consumed only when the row has a valid position.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemSelected(getAdapterPosition());
                        return true;
                    }
                    return false;
                }

            });
        }

    }

    /**
     * Deep-cache header, which also looks up a group icon view from its layout.
     */
    static class DeepCacheViewHolder extends GroupViewHolder {
        ImageView groupIcon;

        public DeepCacheViewHolder(View itemView, TrashListAdapter adapter) {
            super(itemView, adapter);
            groupIcon = (ImageView) itemView.findViewById(R.id.list_item_trash_group_icon);
        }
    }

    /**
     * Large-file header. It adds nothing to GroupViewHolder, but its class is how onBindViewHolder
     * picks the large-file list.
     */
    static class LargeFileViewHolder extends GroupViewHolder {
        public LargeFileViewHolder(View itemView, TrashListAdapter adapter) {
            super(itemView, adapter);
        }
    }

    /**
     * Shared holder for the two navigation headers. A tap on the row goes to onItemToggled, which
     * opens the matching detail screen.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        SemiCircleTextView size;
        RelativeLayout controller;
        ImageView navigIcon;
        ProgressWheel progress;
        private OnItemToggleListener listener;

        public GroupViewHolder(View itemView, TrashListAdapter adapter) {
            super(itemView);
            listener = adapter;

            title = (TextView) itemView.findViewById(R.id.list_item_trash_group_title);
            size = (SemiCircleTextView) itemView.findViewById(R.id.list_item_trash_group_size);
            controller = (RelativeLayout) itemView.findViewById(R.id.list_item_controller);
            progress = (ProgressWheel) itemView.findViewById(R.id.list_item_trash_group_progress);
            navigIcon = (ImageView) itemView.findViewById(R.id.list_item_trash_group_navi);
            // The navigation arrow is tinted with the accent colour. The controller's parent must
            // be a LinearLayout, because it is cast to one to attach a layout transition with
            // change-disappearing animation turned off.
            navigIcon.setImageDrawable(DrawableTintUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_navigate_right, R.color.theme_trash_cleaner_accent));

            ((LinearLayout) controller.getParent()).setLayoutTransition(new LayoutTransition());
            ((LinearLayout) controller.getParent()).getLayoutTransition().disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);

            // The NO_POSITION check drops taps on a row that has no adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemToggled(getAdapterPosition());
                    }
                }

            });
        }
    }

    /**
     * Holder for a checkable group header. A tap on the row expands or collapses the group, and a
     * tap on the checkbox selects or clears the whole group.
     */
    static class CheckableGroupViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        SemiCircleTextView size;
        RelativeLayout controller;
        CheckBox checkBox;
        ProgressWheel progress;
        private OnItemToggleListener listener;

        public CheckableGroupViewHolder(View itemView, TrashListAdapter adapter) {
            super(itemView);
            listener = adapter;

            title = (TextView) itemView.findViewById(R.id.list_item_trash_group_title);
            size = (SemiCircleTextView) itemView.findViewById(R.id.list_item_trash_group_size);
            controller = (RelativeLayout) itemView.findViewById(R.id.list_item_controller);
            checkBox = (CheckBox) itemView.findViewById(R.id.list_item_trash_group_checkbox);
            // Like GroupViewHolder, the controller's parent is cast to a LinearLayout for its
            // layout transition.
            progress = (ProgressWheel) itemView.findViewById(R.id.list_item_trash_group_progress);

            ((LinearLayout)controller.getParent()).setLayoutTransition(new LayoutTransition());
            ((LinearLayout)controller.getParent()).getLayoutTransition().disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);

            // A row tap goes to onItemToggled, which expands or collapses this group.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemToggled(getAdapterPosition());
                    }
                }

            });
            controller.post(new Runnable() {

                @Override
                public void run() {
                    // Posted so the views are laid out before getHitRect()
                    // is called; enlarges the touch area of the check box
                    Rect delegateArea = new Rect();

                    // The checkbox listener is attached inside the posted runnable, together with
                    // the enlarged touch area. Until it runs, checkbox taps do not reach
                    // onItemCheckChanged.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                    	
                        @Override
                        public void onClick(View view) {
                            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                listener.onItemCheckChanged(getAdapterPosition(), ((CheckBox) view).isChecked());
                            }
                        }

                    });
                    // getHitRect gives the checkbox bounds in its parent's pixel coordinates. The
                    // rectangle is then widened by 200 px on each side and 250 px above and below.
                    checkBox.getHitRect(delegateArea);
                    delegateArea.left -= 200;
                    delegateArea.top -= 250;
                    delegateArea.right += 200;
                    delegateArea.bottom += 250;
                    // The delegate routes touches inside the enlarged rectangle to the checkbox.
                    TouchDelegate touchDelegate = new TouchDelegate(
                            delegateArea, checkBox);
                    // It can be installed only when the checkbox's parent is a View, because
                    // setTouchDelegate is a View method.
                    if (View.class.isInstance(checkBox.getParent())) {
                        ((View) checkBox.getParent())
                                .setTouchDelegate(touchDelegate);
                    }
                }
            });
        }
    }
}
