/*
 * Lists the package names in the whitelist table with a checkbox on each row. A CursorLoader reads
 * the rows sorted by package, ignoring case, and hands them to the adapter. Each loader result
 * also sets the empty state: no rows shows a hint and hides the clean button. The adapter keeps
 * checks by adapter position in memory. The clean button deletes each checked row from the
 * whitelist content provider by its _id.
 */
package com.gn.codebase.memorybooster.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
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
import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.memorybooster.AppResources;
import com.gn.codebase.util.DisplayUtils;

public class WhiteListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static WhiteListFragment newInstance() {
        return new WhiteListFragment();
    }

    private RecyclerView recyclerView;
    private WhiteListAdapter adapter;
    private RecyclerView.ItemDecoration itemDecoration;
    private Button cleanButton;
    private View hintView;

    /**
     * Must run after onCreateView, since it uses the hint, list and button found there. An empty
     * cursor also takes the divider decoration off the list before the adapter takes the cursor.
     */
    public void swapCursor(final Loader<Cursor> loader, final Cursor cursor) {
        if(cursor.getCount() == 0) {
            hintView.setVisibility(View.VISIBLE);
            recyclerView.removeItemDecoration(itemDecoration);
            ((ViewGroup) cleanButton.getParent()).setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.GONE);
            ((ViewGroup) cleanButton.getParent()).setVisibility(View.VISIBLE);
        }
        adapter.changeCursor(cursor);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no cursor; the loader started next supplies one through onLoadFinished.
        adapter = new WhiteListAdapter(getActivity(), null, 0);
        recyclerView.setAdapter(adapter);

        // Loader id 0 is registered on the activity's loader manager, which can hand back an
        // existing loader with that id.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // _id is read for deletes and package for the label and icon.
        final String[] projection = { "_id", "package" };
        CursorLoader cursorLoader =
                new CursorLoader(
                        getActivity(),
                        Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_WHITE_LIST")),
                        projection,
                        null,
                        null,
                        "package COLLATE NOCASE ASC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        swapCursor(loader, data);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Drops the cursor so the adapter stops reading data the loader is about to release.
        adapter.changeCursor(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle b) {
        View rootView = inflater.inflate(AppResources.layout.fragment_memory_booster_white_list, container, false);
        hintView = rootView.findViewById(AppResources.id.hint);

        recyclerView = (RecyclerView) rootView.findViewById(AppResources.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Removed rows vanish at once instead of fading out.
        recyclerView.getItemAnimator().setRemoveDuration(0);

        itemDecoration = new DividerDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        cleanButton = (Button) rootView.findViewById(AppResources.id.clean_button);
        cleanButton.setBackground(DisplayUtils.createButtonBackground(getActivity()));
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                adapter.removeChecked();
            }
        });

        return rootView;
    }

    private class WhiteListAdapter extends CursorAdapterBase<WhiteListViewHolder> {
        private Activity activity;
        private LayoutInflater inflater;
        /**
         * Keyed by adapter position. A position is present only while checked, because unchecking
         * deletes it.
         */
        private SparseBooleanArray checkedPositions;

        public WhiteListAdapter(android.app.Activity activity, Cursor c, int flags) {
            super(activity, c, flags);
            this.activity = activity;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            checkedPositions = new SparseBooleanArray();
        }

        public WhiteListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new WhiteListViewHolder(
                    inflater.inflate(
                            AppResources.layout.layout_list_item_whitelist,
                            parent,
                            false));
        }

        @Override
        public void bindViewHolder(final WhiteListViewHolder holder, final Cursor cursor) {
            // The icon comes from the shared icon cache, keyed by package name.
            String pkg = cursor.getString(cursor.getColumnIndex("package"));

            AppIconCache.getInstance(getActivity().getApplicationContext()).displayIcon(pkg, holder.icon);

            try {
                ApplicationInfo app = activity.getPackageManager()
                        .getPackageInfo(pkg, 0).applicationInfo;

                String label;
                label = app.loadLabel(activity.getPackageManager()).toString();

                holder.label.setText(label);
            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.label.setText(pkg);
            }

            // The listener is replaced before setChecked below, so restoring the recycled checkbox
            // only rewrites this row's own entry.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if(isChecked)
                        checkedPositions.put(holder.getAdapterPosition(), true);
                    else
                        checkedPositions.delete(holder.getAdapterPosition());
                }
            });

            // Restores the check state for the position this holder now shows, since holders are
            // reused across rows.
            holder.checkBox.setChecked(checkedPositions.get(holder.getAdapterPosition(), false));
        }

        @Override
        protected void onContentChanged() {
        }

        public void removeChecked() {
            for(int i = checkedPositions.size()-1; i >= 0 ; i--) //in reverse because the array becomes smaller
            {
                // Each key is a position that was checked. Its entry is cleared, then the row at
                // that position is deleted by _id on the whitelist URI.
                int indexInArray = checkedPositions.keyAt(i);
                if(checkedPositions.get(indexInArray)) checkedPositions.delete(indexInArray);

                Cursor c = (Cursor) getItem(indexInArray);
                activity.getContentResolver().delete(
                        Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_WHITE_LIST")+"/"+
                                c.getInt(c.getColumnIndex("_id"))),
                        null,
                        null);
            }
        }

        @Override
        public WhiteListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }
    }

    /**
     * Holds the icon, label and checkbox of one whitelist row.
     */
    static class WhiteListViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;

        public WhiteListViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(AppResources.id.list_item_icon_wl);
            label = (TextView) itemView.findViewById(AppResources.id.list_item_primary_wl);
            checkBox = (CheckBox) itemView.findViewById(AppResources.id.list_item_checkbox_wl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A tap anywhere on the row goes to the checkbox, which also fires its change
                    // listener and updates the checked positions.
                    checkBox.performClick();
                }
            });
        }
    }
}
