/*
 * Backs a RecyclerView list of hibernated or pending apps that can be selected and removed from
 * the hibernate list. Selections live in a SparseArray keyed by row position, with the package
 * name as value, so every change that shifts rows rebuilds or clears it. Check clicks come back
 * from HibernateViewHolder through onItemCheckedChange, which updates the selection, notifies the
 * OnRefreshListener and rebinds. selectionMode, set only by setSelectionMode, decides whether
 * checkboxes show; a long press outside it only informs the SelectionCallback.
 */
package com.gn.codebase.memorybooster.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HibernateAdapter extends BaseListAdapter implements ItemEventListener {
    /**
     * The list passed to the constructor is kept and changed in place by updateApps and
     * unhibernateSelected, so any other holder of it sees the same rows.
     */
    private ArrayList<AppInfo> apps;
    private Activity activity;
    private SelectionCallback selectionCallback;
    /**
     * Raw SparseArray: keys are row positions and values are package name Strings, cast back on
     * every read.
     */
    private SparseArray selectedPositions;
    private LayoutInflater inflater;
    private OnRefreshListener selectionListener;
    private boolean selectionMode;
    public HibernateAdapter(Activity activity, ArrayList<AppInfo> apps, OnRefreshListener selectionListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.apps = apps;
        this.selectionListener = selectionListener;
        selectedPositions = new SparseArray();
        // Stable ids come from getItemId, which hashes each AppInfo.
        setHasStableIds(true);
    }

    @Override
    public void onItemLongClick(int position) {
        // A long press in selection mode does nothing. Outside selection mode it only calls the
        // callback; it does not set selectionMode itself.
        if(!selectionMode){
            if (selectionCallback!=null){
                selectionCallback.onSelectionStart();
            }
        }
    }

    @Override
    public void onItemCheckedChange(int position,boolean isChecked) {
        if(isChecked){
            // The package name is stored with the position so the selection can be matched to
            // packages later.
            selectedPositions.put(position,apps.get(position).packageName);
        }else{
            selectedPositions.delete(position);
        }
        if(selectionListener!=null){
            selectionListener.onRefresh();
        }
        notifyDataSetChanged();
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Example: selected {0:"a", 2:"c"} and a new list [c, b, a] give {0:"c", 2:"a"}; packages
     * missing from the new list lose their selection.
     */
    public void updateApps(ArrayList<AppInfo> apps) {
        // Selections follow their packages to the rows of the new list.
        HashSet<String> selected = new HashSet<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            selected.add((String) selectedPositions.valueAt(i));
        }
        // apps is refilled rather than replaced, keeping the shared list object.
        this.apps.clear();
        this.apps.addAll(apps);
        selectedPositions.clear();
        for (int i = 0; i < this.apps.size(); i++) {
            if (selected.contains(this.apps.get(i).packageName)) {
                selectedPositions.put(i, this.apps.get(i).packageName);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Entering and leaving selection mode both start with nothing selected.
        this.selectedPositions.clear();
        notifyDataSetChanged();
    }

    public boolean hasPendingApps(){
        // True only outside selection mode and only when some row has state 0, the group
        // HibernateHeaderAdapter titles as pending.
        if(!selectionMode){
            for(AppInfo appInfo: apps){
                if(appInfo.state == 0){
                    return true;
                }
            }
        }
        return  false;
    }
    public void removeUninstalledSelections() {
        if(selectionMode && selectedPositions.size()>0) {
            // Iterates backwards while removing, so the entries still to be visited keep their
            // indices.
            for(int i = selectedPositions.size()-1;i>=0;i--) {
                int position = selectedPositions.keyAt(i);
                String packageName = (String) selectedPositions.valueAt(i);
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, and only that case drops the selection.
                    activity.getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    selectedPositions.remove(position);
                }
            }
            notifyDataSetChanged();
        }
    }
    public void setAllSelected(boolean allSelected) {
        if (allSelected) {
            for(int i=0;i<apps.size();i++){
                selectedPositions.put(i,apps.get(i).packageName);
            }
        }else{
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    public int unhibernateSelected() {
        // SparseArray keys are sorted ascending, so this walks from the highest position down.
        // Example: with {1, 3} selected, row 3 goes first and row 1 still points at the right app;
        // going upward would remove row 1 and then hit the former row 4.
        for(int i = selectedPositions.size()-1;i>=0;i--){
            int position = selectedPositions.keyAt(i);
            apps.remove(position);
            // Deletes the package's row from the hibernate list table. The content URI is looked
            // up from ServiceLocator under CONTENT_URI_KEY_HIBERNATE_LIST.
            activity.getContentResolver().delete(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HIBERNATE_LIST")),
                    "package=?",new String[]{(String) selectedPositions.valueAt(i)});
            notifyItemRemoved(position);
        }
        selectedPositions.clear();
        // Returns how many rows remain, which is 0 when the list is emptied.
        return apps.size();
    }

    public int getSelectedCount() {return selectedPositions.size();}

    public List<AppInfo> getApps() {return apps;}

    public boolean isAllSelected() {
        // Compares counts only, so an empty list with nothing selected counts as all selected.
        return selectedPositions.size() == apps.size();
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }
    @Override
    public long getItemId(int position) {
        // AppInfo does not override hashCode, so the id follows the object, not its position.
        return apps.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HibernateViewHolder) {
            ((HibernateViewHolder) holder).primaryText.setText(apps.get(position).label);
            // State 2 rows get the hibernate colour. Every other state resets to the primary
            // colour, because recycled holders keep the colour of their last row.
            if(apps.get(position).state == 2){
                ((HibernateViewHolder) holder).primaryText.setTextColor(ContextCompat.getColor(activity, R.color.hibernate_color));
            }else{
                ((HibernateViewHolder) holder).primaryText.setTextColor(ContextCompat.getColor(activity, R.color.primary_text));
            }
            AppIconCache.getInstance(activity.getApplicationContext()).displayIcon(apps.get(position).packageName,((HibernateViewHolder) holder).icon);
            // The checked state is set on every bind, so a recycled holder never shows a stale
            // tick.
            if(selectionMode){
                ((HibernateViewHolder) holder).checkController.setVisibility(View.VISIBLE);
                ((HibernateViewHolder) holder).checkBox.setChecked(selectedPositions.get(position)!=null);

            }else{
                ((HibernateViewHolder) holder).checkController.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HibernateViewHolder(inflater.inflate(R.layout.layout_list_item_hibernate, parent, false),this);
    }

    public interface SelectionCallback {
        void onSelectionStart();
    }



    /**
     * Forwards check and long-press events to the adapter through ItemEventListener, using the
     * holder's current adapter position.
     */
    static class HibernateViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView primaryText;
        CheckBox checkBox;
        View checkController;
        private ItemEventListener listener;

        public HibernateViewHolder(View itemView, HibernateAdapter listener) {
            super(itemView);
            this.listener = listener;
            icon = (ImageView) itemView.findViewById(R.id.list_item_icon_hibernate);
            primaryText = (TextView) itemView.findViewById(R.id.list_item_primary_hibernate);
            checkBox = (CheckBox) itemView.findViewById(R.id.list_item_checkbox_hibernate);
            checkController = itemView.findViewById(R.id.list_item_checkbox_controller);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is skipped because it does not index any row in apps.
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION) {
                        HibernateViewHolder.this.listener.onItemCheckedChange(getAdapterPosition(), ((CheckBox) v).isChecked());
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row clicks the checkbox, so it toggles the box and reports
                    // through the same path.
                    checkBox.performClick();
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed only when it was passed on to the adapter.
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION) {
                        HibernateViewHolder.this.listener.onItemLongClick(getAdapterPosition());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

}
