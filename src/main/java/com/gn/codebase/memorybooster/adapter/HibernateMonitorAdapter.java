/*
 * Backs a checkable RecyclerView list of apps that can be added to the hibernate list. Each row
 * shows a label, an icon and an optional secondary line. Selections are kept as row position to
 * package name in a SparseArray and are fed by MonitorViewHolder clicks through
 * onItemCheckedChange, which also notifies the OnRefreshListener. hibernateSelected inserts each
 * selected package into the hibernate list table and removes its row, while updateApps carries
 * selections across a new list by package name. Unlike HibernateAdapter, checkboxes always show
 * and long presses do nothing.
 */
package com.gn.codebase.memorybooster.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.gn.codebase.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class HibernateMonitorAdapter extends BaseListAdapter implements ItemEventListener  {
    /**
     * Kept and changed in place, not copied, so the list given to the constructor tracks every
     * insert and removal made here.
     */
    private ArrayList<AppDetailInfo> apps;
    private Activity activity;
    /**
     * Keys are row positions and values are package name Strings, cast back on read.
     */
    private SparseArray selectedPositions;
    private LayoutInflater inflater;
    private OnRefreshListener listener;
    public HibernateMonitorAdapter(Activity activity, ArrayList<AppDetailInfo> apps, OnRefreshListener listener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.apps = apps;
        this.listener = listener;
        selectedPositions = new SparseArray();
        setHasStableIds(true);
    }
    /**
     * Walks backwards so removals do not disturb the indices still to be read. A selection is
     * dropped only when getPackageInfo throws NameNotFoundException. The list rebinds only when
     * something was selected.
     */
    public void pruneUninstalledSelections() {
        if(selectedPositions.size()>0) {
            for(int i = selectedPositions.size()-1;i>=0;i--) {
                int position = selectedPositions.keyAt(i);
                String packageName = (String) selectedPositions.valueAt(i);
                try {
                    activity.getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    selectedPositions.remove(position);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    public void onItemCheckedChange(int position,boolean isChecked) {
        if(isChecked){
            // The package name is stored so that hibernateSelected and pruneUninstalledSelections
            // can work from the selection alone.
            selectedPositions.put(position,apps.get(position).packageName);
        }else{
            selectedPositions.delete(position);
        }
        if(listener!=null){
            listener.onRefresh();
        }
        notifyDataSetChanged();
    }

    /**
     * Example: selected {1:"b"} and a new list [b, x] give {0:"b"}; a package missing from the new
     * list loses its selection.
     */
    public void updateApps(ArrayList<AppDetailInfo> apps) {
        // Selections follow their packages to the rows of the new list.
        HashSet<String> selected = new HashSet<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            selected.add((String) selectedPositions.valueAt(i));
        }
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
    public void hibernateSelected() {
        // Walks from the highest position down so each apps.remove leaves the lower selected
        // positions valid; moving upward would shift them after the first removal.
        for(int i = selectedPositions.size()-1;i>=0;i--){
            int position = selectedPositions.keyAt(i);
            ContentValues values = new ContentValues();
            values.put("package",(String) selectedPositions.valueAt(i));
            // Adds one row per package to the table found in ServiceLocator under
            // CONTENT_URI_KEY_HIBERNATE_LIST. The row is written before it is removed from the
            // list.
            activity.getContentResolver().insert(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HIBERNATE_LIST")), values);
            apps.remove(position);
            notifyItemRemoved(position);
        }
        // Cleared after the loop because the removals above have made the old positions
        // meaningless.
        selectedPositions.clear();
    }
    public int getSelectedCount() {return selectedPositions.size();}

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }
    @Override
    public long getItemId(int position) {
        // AppDetailInfo inherits the identity hashCode, so each id stays with its object.
        return apps == null?0:apps.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MonitorViewHolder) {
            AppDetailInfo info = apps.get(position);
            ((MonitorViewHolder) holder).primaryText.setText(info.label);
            // When sizeBytes is positive, its value is formatted with TimeUtils.formatDuration. If
            // that gives D, the text is D, or D + " | GCM" when usesGcm is set, and the span
            // colours the last three characters.
            if(info.sizeBytes>0){
                ((MonitorViewHolder) holder).secondaryText.setVisibility(View.VISIBLE);
                String durationString = TimeUtils.formatDuration(activity,info.sizeBytes)+(info.usesGcm?" | GCM":"");
                SpannableString spannableDuration;
                int index;
                // A text without " | GCM" gives index -1 and is shown plain.
                if ((index = durationString.indexOf("GCM")) > 0) {
                    spannableDuration = new SpannableString(durationString);
                /* color the "GCM" portion of the text differently */
                    spannableDuration.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.hibernate_gcm)), index, index + "GCM".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ((MonitorViewHolder) holder).secondaryText.setText(spannableDuration);
                } else {
                    ((MonitorViewHolder) holder).secondaryText.setText(durationString);
                }
            }else if(info.usesGcm){
                ((MonitorViewHolder) holder).secondaryText.setVisibility(View.VISIBLE);
                SpannableString spannableDuration = new SpannableString("GCM");
                /* color the "GCM" text differently */
                spannableDuration.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.hibernate_gcm)),0 , "GCM".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ((MonitorViewHolder) holder).secondaryText.setText(spannableDuration);
            }else{
                ((MonitorViewHolder) holder).secondaryText.setVisibility(View.GONE);
            }
            ((MonitorViewHolder) holder).checkBox.setChecked(selectedPositions.get(position)!=null);
            // The icon is loaded by package name through the shared AppIconCache.
            AppIconCache.getInstance(activity.getApplicationContext()).displayIcon(apps.get(position).packageName,((MonitorViewHolder) holder).icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MonitorViewHolder(inflater.inflate(R.layout.layout_list_item_hibernate_monitor, parent, false),this);
    }

    /**
     * A non-static inner class, so its dialog code can reach the adapter's activity.
     */
    private class MonitorViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        CheckBox checkBox;
        private ItemEventListener listener;

        public MonitorViewHolder(View itemView, HibernateMonitorAdapter listener) {
            super(itemView);
            this.listener = listener;
            icon = (ImageView) itemView.findViewById(R.id.list_item_icon_app);
            primaryText = (TextView) itemView.findViewById(R.id.list_item_primary_app);
            secondaryText = (TextView) itemView.findViewById(R.id.list_item_secondary_app);
            secondaryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The explanation dialog opens only when the line mentions GCM. A line showing
                    // only a duration ignores the tap.
                    if(((TextView)v).getText().toString().contains("GCM")){
                        // The dialog theme is read from the preference store, falling back to the
                        // memory booster alert style.
                        int theme = ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", R.style.AppCompatAlertDialogMemoryBoosterStyle);
                        new AlertDialog.Builder(activity,theme)
                                .setTitle(R.string.hibernate_monitor_gcm_explain_title)
                                .setMessage(R.string.hibernate_monitor_gcm_explain_message)
                                .setPositiveButton(android.R.string.ok,null)
                                .create()
                                .show();
                    }
                }
            });
            checkBox = (CheckBox) itemView.findViewById(R.id.list_item_check);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Events at NO_POSITION are dropped because that value indexes no row.
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION) {
                        MonitorViewHolder.this.listener.onItemCheckedChange(getAdapterPosition(), ((CheckBox) v).isChecked());
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row clicks the checkbox, so both follow the same selection
                    // path.
                    checkBox.performClick();
                }
            });
        }
    }

}
