package com.gn.codebase.droidnews.fragment;

import android.support.v7.widget.RecyclerView;

/**
 * Loads the next page of favourites when the list is scrolled to its last row and every page so
 * far was full (a load in flight has not filled its page yet, so it is not asked for twice).
 */
class FavouriteScrollListener extends RecyclerView.OnScrollListener {
    private final FeedFavouriteFragment fragment;

    FavouriteScrollListener(FeedFavouriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = fragment.adapter.getItemCount();
        if (dy > 0 && fragment.hasMore && count == fragment.page * 10
                && fragment.layoutManager.findLastVisibleItemPosition() >= count - 1) {
            fragment.page++;
            fragment.loadFavourites();
        }
    }
}
