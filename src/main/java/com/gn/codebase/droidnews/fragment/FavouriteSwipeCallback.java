/*
 * Drives swipes on the favourites list through ItemTouchHelper. Dragging is refused. A swipe
 * writes favourite 0 to that item's row in the content provider, then tells the adapter to drop
 * the row at the swiped position.
 */
package com.gn.codebase.droidnews.fragment;

import android.content.ContentValues;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.gn.codebase.core.ServiceLocator;

import unnamed.FeedItem;

/**
 * Swiping a favourite away unfavourites it (favourite 0 on feed_info/<id>) and drops it from the
 * list.
 */
class FavouriteSwipeCallback extends ItemTouchHelper.SimpleCallback {
    private final FeedFavouriteFragment fragment;

    FavouriteSwipeCallback(FeedFavouriteFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.fragment = fragment;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false rejects every move, so drag-to-reorder never takes effect.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The same adapter position is used both to look up the item and to remove it from the
        // list afterwards.
        int position = viewHolder.getAdapterPosition();
        FeedItem item = fragment.adapter.getItem(position);
        ContentValues cv = new ContentValues();
        cv.put("favourite", 0);
        // The row URI is the feed content URI with the item id appended, so id 42 gives that URI
        // plus "/42". update blocks until the provider returns, before the row leaves the list.
        fragment.getActivity().getContentResolver().update(
                Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED") + "/" + item.getId()), cv, null, null);
        fragment.adapter.handleResult(position);
    }
}
