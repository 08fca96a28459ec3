package com.gn.codebase.droidnews.fragment;

import android.support.v7.widget.RecyclerView;

/**
 * Loads the next page when the list is scrolled to its last row and the last load filled its
 * limit. hasMoreItems stays false until the new page arrives, so one page is asked for at a time.
 */
class FeedListScrollListener extends RecyclerView.OnScrollListener {
    private final FeedListFragment fragment;

    FeedListScrollListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && fragment.hasMoreItems
                && fragment.layoutManager.findLastVisibleItemPosition() >= fragment.layoutManager.getItemCount() - 1) {
            fragment.hasMoreItems = false;
            fragment.page++;
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
    }
}
