/*
 * Lists app records in a RecyclerView with a checkbox per row, tracking checked rows in a
 * SparseBooleanArray keyed by position. setItems replaces the list and rebuilds the checks from
 * each record's enabled flag. Checkbox taps and long presses come back from ItemViewHolder through
 * ItemEventListener. A long press opens a dialog that either opens the app's system settings page
 * or adds the app to a white list through a content provider. Checked positions drive the total
 * size, the selected package list and removeSelected, and removeItem shifts keys so they stay
 * aligned with items.
 */
package com.gn.codebase.memorybooster.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.R;

import java.util.ArrayList;

public class AppListAdapter extends BaseListAdapter implements ItemEventListener{
	
	private ArrayList<AppRecord> items;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Holds only checked positions as keys; unchecked rows are absent rather than stored as false.
	 */
	private SparseBooleanArray checkedItems;
	private OnRefreshListener dataChangeListener;
	private OnItemChangeListener callback;
	/**
	 * Position of the row whose settings page was last opened from the dialog, or -1 for none;
	 * cleared by resetForceClosedPosition.
	 */
	private int forceClosedPosition = -1;
	
	public AppListAdapter(Activity activity, OnItemChangeListener callback){
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.callback = callback;
		checkedItems = new SparseBooleanArray();
		// items is still null here, so this only clears the empty array.
		syncCheckedState();
		setHasStableIds(true);
	}
	
	/**
	 * Rebuilds checks from each record's getEnabled flag; a null list leaves nothing checked.
	 */
	private void syncCheckedState(){
		checkedItems.clear();
		if(items != null)
		for(int i = 0; i < items.size(); i++){
			if(items.get(i).getEnabled())
				checkedItems.put(i, true);
		}
	}
	
	public int getForceClosedPosition(){
		return forceClosedPosition;
	}
	
	@Override
	public void onItemLongClick(final int position) {
		android.support.v7.app.AlertDialog.Builder builder 
		= new android.support.v7.app.AlertDialog.Builder(activity,
				ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", R.style.AppCompatAlertDialogMemoryBoosterStyle));
		
		// getAppName supplies the package used for the icon, the settings URI and the white-list
		// row, while the title shows getPackageName.
		AlertDialog ad = builder.setIcon(AppIconCache.getInstance(activity.getApplicationContext()).getDrawable(items.get(position).getAppName()))
					.setTitle(items.get(position).getPackageName())
					.setMessage(activity.getResources().getString(R.string.dialog_package_name) + items.get(position).getAppName())
					.setPositiveButton(R.string.dialog_force_close, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Only records the position and tells the callback; the row itself
							// stays in the list here.
							forceClosedPosition = position;
							Uri packageURI = Uri.parse("package:" + items.get(position).getAppName());
							activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));		
							if(callback != null)
								callback.onItemRemoved(position);
						}					
					}).setNegativeButton(R.string.dialog_add_to_wl, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							ContentValues values = new ContentValues();
							// Stores the package in the "package" column of the white-list table
							// under CONTENT_URI_KEY_WHITE_LIST, then drops the row locally.
							values.put("package", items.get(position).getAppName());
							activity.getContentResolver().insert(
									Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_WHITE_LIST")), values);
							
							removeItem(position);
							if(callback != null)
								callback.onItemChanged(position);
						}					
					}).create();
		ad.show();
	}

	@Override
	public void onItemCheckedChange(int position, boolean isChecked) {
		// Unchecking deletes the key, so checkedItems.size() counts only checked rows.
		if(isChecked) 
			checkedItems.put(position, isChecked);
		else
			checkedItems.delete(position);
		if(dataChangeListener != null)
			dataChangeListener.onRefresh();
	}
	
	public void setDataChangeListener(OnRefreshListener dataChangeListener){
		this.dataChangeListener = dataChangeListener;
	}
	
	public void setItems(ArrayList<AppRecord> items){
		this.items = items;
		syncCheckedState();
		notifyDataSetChanged();
	}
	
	public void resetForceClosedPosition(){
		forceClosedPosition = -1;
	}

	/**
	 * Re-keys checks around the removed row: keys below stay, the removed key is dropped and keys
	 * above shift down by one. Example: checked {0, 2, 5}, removing 2 gives {0, 4}.
	 */
	public void removeItem(int position){
		SparseBooleanArray newItems = new SparseBooleanArray();
		for(int k =0; k < checkedItems.size(); k++){
			int key = checkedItems.keyAt(k);
			if(key < position)
				newItems.put(key, true);
			else if(key > position)
				newItems.put(key - 1, true);
		}
		
		checkedItems = null;
		checkedItems = newItems;

		
		items.remove(position);
		notifyItemRemoved(position);
	}
	
	public ArrayList<AppRecord> getItems(){
		return items;
	}
	
	/**
	 * Sums getFirstTime over checked rows; the result is 0 when items is null or nothing is
	 * checked.
	 */
	public long getTotalSize(){
		long size = 0;
		if(items != null)
		for(int i = 0; i < checkedItems.size(); i++) 
			size += items.get(checkedItems.keyAt(i)).getFirstTime();
		
		return size;
	}
	
	/**
	 * Walks from the highest checked key down, because removing a row only shifts keys above it
	 * and the lower keys still to visit stay valid. Example: checked {1, 3} removes 3, then 1.
	 */
	public void removeSelected(){
		for(int i = checkedItems.size() - 1; i >= 0; i--){
			 removeItem(checkedItems.keyAt(i));
		}
	}
	
	public ArrayList<String> getSelectedPackageNames(){
		ArrayList<String> selected = new ArrayList<String>(checkedItems.size());
		for(int i = 0; i < checkedItems.size(); i++) {
			 // Inserting at index 0 reverses the key order, so the list runs from the highest
			 // checked position to the lowest.
			 selected.add(0, items.get(checkedItems.keyAt(i)).getAppName());
		}
		return selected;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		// Stable ids come from each record's hashCode, which keeps row animations tied to records
		// across removals.
		return items.get(position).hashCode();
	}
	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ItemViewHolder) {
			((ItemViewHolder)holder).primaryText.setText(items.get(position).getPackageName());
			((ItemViewHolder)holder).secondaryText.setText(items.get(position).getProcessName());
			String pkg = items.get(position).getAppName();
			// Icons are loaded through the shared AppIconCache keyed by package.
			AppIconCache.getInstance(activity.getApplicationContext()).displayIcon(pkg, ((ItemViewHolder)holder).icon);
			((ItemViewHolder)holder).checkBox.setChecked(checkedItems.get(position, false));
		}
	}
 
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(inflater.inflate(R.layout.layout_list_item_memory, parent, false), this);
	}
	

    /**
     * Finds one row's views and routes its taps and long presses to the adapter's
     * ItemEventListener methods.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
    	
    	private ItemEventListener listener;
        ImageView icon;
        TextView primaryText, secondaryText;
        CheckBox checkBox;
 
        public ItemViewHolder(View view, AppListAdapter adapter) {
			super(view);
			listener = adapter;
			icon = (ImageView)view.findViewById(R.id.list_item_icon_memory);
			primaryText = (TextView)view.findViewById(R.id.list_item_primary_memory);
			secondaryText = (TextView)view.findViewById(R.id.list_item_secondary_memory);

			checkBox = (CheckBox)view.findViewById(R.id.list_item_checkbox_memory);
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A holder being removed or not yet laid out has no position, so the tap is
					// ignored.
					if(getAdapterPosition() == RecyclerView.NO_POSITION)
						return;
					listener.onItemCheckedChange(getAdapterPosition(), ((CheckBox)view).isChecked());
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row toggles the checkbox and fires its listener, so
					// both taps take the same path.
					checkBox.performClick();	
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Returning false when there is no position leaves the long press unhandled.
					if(getAdapterPosition() == RecyclerView.NO_POSITION)
						return false;
					
					listener.onItemLongClick(getAdapterPosition());
					return true;
				}
			});
		}      
    }


}
