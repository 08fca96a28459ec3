/*
 * Shows saved shortcuts in a RecyclerView fed by a CursorLoader over the shortcut content URI,
 * sorted by name. onCreateView builds the list and a swipe handler, onActivityCreated then
 * attaches the adapter and starts loader 0, and the loader callbacks swap cursors into the
 * adapter. A left swipe deletes the row through the content resolver; the list itself changes only
 * when a new cursor arrives.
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
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.adapter.ShortcutAdapter;

public class BookmarkFragment extends Fragment implements LoaderManager.LoaderCallbacks
{
    private CursorAdapterBase adapter;

    private RecyclerView recyclerView;

    public static BookmarkFragment newInstance ()
    {
        return new BookmarkFragment();
    }

    public void showCursor (Loader<Cursor> loader, Cursor c)
    {
        adapter.swapCursor(c);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView is already set; the adapter starts with no
        // cursor until the loader delivers one.
        adapter = new ShortcutAdapter(getActivity(), null, 0);
        // Without stable ids RecyclerView reports NO_ID from getItemId, and the swipe delete would
        // build a URI ending in -1.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // The fragment itself is the callback, so results arrive in onLoadFinished and
        // onLoaderReset.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b)
    {
        String[] projection = {"_id", "name", "path"};
        String uriString = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_SHORTCUT");
        return new CursorLoader(getActivity(), Uri.parse(uriString), projection, null, null,
                "name ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(FileResources.layout.fragment_shortcut, container, false);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), LinearLayoutManager.VERTICAL));
        // No drag directions and left swipes only; onMove refuses every move, so rows cannot be
        // reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
        {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir)
            {
                String uriString = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_SHORTCUT");
                // Appends the swiped row's item id to the shortcut URI so the delete addresses
                // that single row; the adapter is not touched here.
                getActivity().getContentResolver().delete(Uri.parse(uriString + "/" + viewHolder.getItemId()), null, null);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        showCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // Drops the adapter's cursor when the loader is reset, so the list holds no reference to
        // it.
        adapter.changeCursor(null);
    }
}
