/*
 * Shows history rows read from a content provider, newest first by time, in a list where swiping a
 * row to the right deletes it. onCreateView builds the list and swipe handling; onActivityCreated,
 * which runs after it, attaches an empty adapter and starts loader 0. The loader's cursors reach
 * the adapter through onLoadFinished and are dropped in onLoaderReset.
 */
package com.gn.codebase.droidfiles.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.adapter.CursorAdapterBase;
import com.gn.codebase.core.ServiceLocator;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.droidfiles.R;
import com.gn.codebase.droidfiles.adapter.HistoryListAdapter;

public class HistoryFragment extends Fragment
        implements LoaderManager.LoaderCallbacks {

    private RecyclerView historyList;
    private CursorAdapterBase cursorAdapter;

    public static HistoryFragment newInstance(){
        return new HistoryFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor until the loader supplies one. Stable ids are enabled
        // so holders report the item ids that the swipe handler uses.
        cursorAdapter = new HistoryListAdapter(getActivity(), null, 0);
        cursorAdapter.setHasStableIds(true);
        historyList.setAdapter(cursorAdapter);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are ordered by time, most recent first; _id is part of the projection along with
        // the displayed columns.
        String sort = "time DESC";
        String[] cols = new String[] { "_id",
                "name",
                "path",
                "extension",
                "time"
        };
        String uriColumn = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HISTORY");
        return new CursorLoader(getActivity(), Uri.parse(uriColumn), cols, null, null, sort);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shortcut, container, false);
        historyList = (RecyclerView) view.findViewById(android.R.id.list);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        historyList.setHasFixedSize(true);

        // attach swipe to delete
        ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                String uriColumn = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HISTORY");
                getActivity().getContentResolver().delete(Uri.parse(uriColumn + "/" + viewHolder.getItemId()), null, null);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(historyList);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null releases the adapter's hold on the loader's cursor.
        cursorAdapter.swapCursor(null);
    }

    /**
     * An empty result makes the host activity rebuild its options menu before the cursor is handed
     * to the adapter.
     */
    public void loadCursor(Loader<Cursor> loader, Cursor cursor) {
        if (cursor.getCount() == 0)
            getActivity().invalidateOptionsMenu();
        cursorAdapter.changeCursor(cursor);
    }
}
