package com.gn.codebase.droidnews.activity;

import android.database.Cursor;

import unnamed.QueryCallback;

/**
 * Receives the newest favourite for the home's favourites tile, as DetailQueryListener does.
 */
class WebQueryListener implements QueryCallback {
    // Nothing of the host is needed.
    WebQueryListener(FeedDetailWebActivity activity) {
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        DetailQueryListener.postNewestFavourite(cookie, cursor);
    }
}
