/*
 * Shows the whitelisted trash entries from a content-provider table, grouped by trash_group under
 * sticky headers, and lets the user check entries and delete them. onCreateView builds the views
 * and must run before onActivityCreated, which creates the adapter, attaches it and starts loader
 * 0. The loader queries the provider sorted by group and then name. Each finished load goes to
 * updateList, which swaps the cursor into WhiteListAdapter and rebuilds the divider decoration
 * around a GroupHeaderAdapter over the same cursor. Check state lives in the adapter keyed by
 * position, and the clean button deletes each checked row through the ContentResolver by its _id.
 */
package com.gn.codebase.trashcleaner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.codebase.adapter.CursorAdapterBase;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.decoration.ItemDividerDecoration;
import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.customview.header.StickyHeaderCallbacks;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.util.DisplayUtils;
import com.gn.file.codebase.cleanup.ThumbnailLoader;

public class WhiteListFragment extends Fragment implements LoaderManager.LoaderCallbacks {

	private View hintView;
	private RecyclerView recyclerView;
	private WhiteListAdapter adapter;
	private Button cleanButton;
	private ItemDividerDecoration itemDecoration;

	public static WhiteListFragment newInstance() {
		return new WhiteListFragment();
	}

	/**
	 * Called on every finished load. An empty cursor shows the hint and hides the whole container
	 * that holds the clean button; a non-empty one does the reverse.
	 */
	public void updateList(Loader<Cursor> loader, Cursor cursor) {
		// update list
		if (cursor.getCount() == 0) {
			hintView.setVisibility(View.VISIBLE);
			((ViewGroup) cleanButton.getParent()).setVisibility(View.GONE);
		} else {
			((ViewGroup) cleanButton.getParent()).setVisibility(View.VISIBLE);
			hintView.setVisibility(View.GONE);
		}
		// The old decoration is removed before a new one is built, so only one divider decoration
		// stays attached; without this, each reload would stack another one.
		recyclerView.removeItemDecoration(itemDecoration);
		adapter.swapCursor(cursor);
		// The header adapter gets the same cursor as the list adapter, so header ids and item rows
		// refer to the same positions.
		AdapterWrapper sectionizedAdapter = new AdapterWrapper(recyclerView, 
			new GroupHeaderAdapter(getActivity(), cursor), false);
		itemDecoration = new ItemDividerDecoration(getActivity(), sectionizedAdapter, false, DecorationPosition.UnderItems);
		itemDecoration.setAdapter(adapter);
		recyclerView.addItemDecoration(itemDecoration);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new WhiteListAdapter(getActivity(), null, 0);
		recyclerView.setAdapter(adapter);
		// The loader is registered on the activity's loader manager with id 0, and this fragment
		// receives its callbacks.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// bindItem, getHeaderId and deleteCheckedItems read these columns by name, so they must
		// stay in the projection.
		String[] projection = { // query columns
				"_id", "name", "package", "trash_group" };
		// Sorting by trash_group first keeps every row of one group together, which the per-group
		// headers need; names then sort case-insensitively, so "apk" comes before "Cache" within a
		// group.
		return new CursorLoader(getActivity(), 
			Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_TRASH_CLEANER")), 
			projection, null, null, "trash_group ASC,name COLLATE NOCASE ASC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_trash_cleaner_white_list, container, false);
		hintView = rootView.findViewById(R.id.hint);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		// A remove duration of zero makes removed rows vanish at once instead of animating out.
		recyclerView.getItemAnimator().setRemoveDuration(0);
		cleanButton = (Button) rootView.findViewById(R.id.clean_button);
		cleanButton.setBackground(DisplayUtils.createButtonBackground(getActivity()));
		cleanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.deleteCheckedItems();
			}
		});
		return rootView;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		updateList(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Supplies sticky headers whose id is the row's trash_group, so consecutive rows with the same
	 * group share one header. createHeaderView returns null, while createHeaderViewHolder inflates
	 * the header layout.
	 */
	public class GroupHeaderAdapter implements StickyHeaderCallbacks {

		private Activity activity;

		protected Cursor cursor;

		public GroupHeaderAdapter(Activity activity, Cursor cursor) {
			this.activity = activity;
			this.cursor = cursor;
		}

		@Override
		public long getHeaderId(int position) {
			// This moves the cursor shared with the list adapter, so the cursor is left at the
			// given position after the call.
			cursor.moveToPosition(position);
			return cursor.getInt(cursor.getColumnIndex("trash_group"));
		}

		@Override
		public View createHeaderView(ViewGroup parent) {
			return null;
		}

		@Override
		public void bindHeaderView(RecyclerView.ViewHolder viewholder, int position) {
			long groupId = getHeaderId(position);
			// Maps group ids 0 to 5 to their titles; for example, a row with trash_group 2 gets
			// the thumbnail title.
			int resId = 0;
			if (groupId == 0) {
				resId = R.string.group_external_cache;
			} else if (groupId == 1) {
				resId = R.string.group_residual_junk;
			} else if (groupId == 2) {
				resId = R.string.thumbnail;
			} else if (groupId == 3) {
				resId = R.string.group_temp;
			} else if (groupId == 4) {
				resId = R.string.group_redundant_apk;
			} else if (groupId == 5) {
				resId = R.string.group_empty_folder;
			}
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewholder;
			headerViewHolder.headerText.setText(resId);
		}

		@Override
		public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
			return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.recycled_view_header, parent, false));
		}

		class HeaderViewHolder extends RecyclerView.ViewHolder {

			TextView headerText;

			public HeaderViewHolder(View itemView) {
				super(itemView);
				headerText = (TextView) itemView.findViewById(R.id.list_header);
			}

		}

	}

	/**
	 * Binds whitelist rows from the cursor and records which positions are checked in
	 * checkedItems, which deleteCheckedItems later reads.
	 */
	private class WhiteListAdapter extends CursorAdapterBase {

		private LayoutInflater inflater;
		private Activity activity;
		private SparseBooleanArray checkedItems;

		public WhiteListAdapter(Activity activity, Cursor c, int flags) {
			super(activity, c, flags);
			this.activity = activity;
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			checkedItems = new SparseBooleanArray();
		}

		public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.layout_list_item_whitelist, parent, false);
			return new ItemViewHolder(view);
		}

		@Override
		public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
			bindItem((ItemViewHolder) holder, cursor);
		}

		public void bindItem(final ItemViewHolder item, Cursor cursor) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String packageName = cursor.getString(cursor.getColumnIndex("package"));
			int trashGroup = cursor.getInt(cursor.getColumnIndex("trash_group"));

			item.primaryText.setText(name);

			// Group 0 draws the app icon looked up by the package column. Groups 1 to 3 use fixed
			// drawables, and groups 4 and 5 pass the package column's value to ThumbnailLoader.
			if (trashGroup == 0) { // app cache
				AppIconCache.getInstance(getActivity().getApplicationContext()).displayIcon(packageName, item.icon);
				try {
					activity.getPackageManager().getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {}
			} else if (trashGroup == 1) { // residual
				item.icon.setImageResource(R.drawable.ic_app_residual);
			} else if (trashGroup == 2) { // thumbnail
				item.icon.setImageResource(R.drawable.ic_gallery_cache);
			} else if (trashGroup == 3) { // temp
				item.icon.setImageResource(R.drawable.ic_temp);
			} else if (trashGroup == 4 // redundant apk or empty folder
				|| trashGroup == 5) {

				ThumbnailLoader.getInstance(getActivity().getApplicationContext())
					.display(packageName, item.icon);
			}

			// A new listener is set on each bind before setChecked below. When setChecked changes
			// the box, it fires this listener, which only writes back the state already in
			// checkedItems.
			item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The position is read when the box changes, not captured at bind time, so
						// the key follows the holder's current adapter position.
						checkedItems.put(item.getAdapterPosition(), true);
					} else {
						checkedItems.delete(item.getAdapterPosition());
					}
				}
			});
			item.checkBox.setChecked(checkedItems.get(item.getAdapterPosition(), false));
		}

		/**
		 * Walks checkedItems from its last index down to 0, so deleting the entry at index i
		 * shifts only entries above it and the lower indices still to be visited stay valid. For
		 * checked positions 1 and 4, key 4 is handled first and then key 1. Each key's cursor row
		 * is read for _id and deleted at the table URI plus "/" plus that id. Nothing here
		 * refreshes the list; it changes when the loader delivers a new cursor.
		 */
		public void deleteCheckedItems() {
			// delete in reversed order
			for (int i = checkedItems.size() - 1; i >= 0; i--) {
				int key = checkedItems.keyAt(i);
				if (checkedItems.get(key)) {
					checkedItems.delete(key);
				}
				Cursor c = (Cursor) getItem(key);
				activity.getContentResolver().delete(

					Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_TRASH_CLEANER") + "/"
						+ c.getInt(c.getColumnIndex("_id"))), null, null);
			}
		}

		/**
		 * Left empty, so content changes reported to this adapter do no work here; new data comes
		 * through onLoadFinished.
		 */
		@Override
		protected void onContentChanged() {
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

	}

	/**
	 * Caches the row's icon, text and checkbox views. A tap anywhere on the row performs a click
	 * on the checkbox, which toggles it and fires its change listener.
	 */
	static class ItemViewHolder extends RecyclerView.ViewHolder {

		ImageView icon;
		TextView primaryText;
		CheckBox checkBox;

		public ItemViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.list_item_icon_wl);
			primaryText = (TextView) view.findViewById(R.id.list_item_primary_wl);
			checkBox = (CheckBox) view.findViewById(R.id.list_item_checkbox_wl);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkBox.performClick();
				}
			});
		}
	}

}
