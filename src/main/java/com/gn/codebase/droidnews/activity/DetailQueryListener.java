package com.gn.codebase.droidnews.activity;

import android.database.Cursor;

import com.gn.codebase.core.ServiceLocator;

import unnamed.FeedItem;
import unnamed.GroupFirstFeedUpdateEvent;
import unnamed.QueryCallback;

/**
 * Receives the newest favourite (token 1, cookie "favourite") and posts it as the favourites
 * group's first item, so the home's favourites tile previews it; with no favourite left the
 * preview is emptied.
 */
class DetailQueryListener implements QueryCallback {
    // Nothing of the host is needed.
    DetailQueryListener(FeedDetailNativeActivity activity) {
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        postNewestFavourite(cookie, cursor);
    }

    static void postNewestFavourite(Object cookie, Cursor cursor) {
        FeedItem feed = new FeedItem((String) cookie);
        if (cursor.moveToFirst()) {
            feed.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            feed.setLink(cursor.getString(cursor.getColumnIndex("link")));
            feed.setImage(cursor.getString(cursor.getColumnIndex("image")));
        }
        cursor.close();
        ServiceLocator.instance.getMessageBus().post(new GroupFirstFeedUpdateEvent((String) cookie, feed));
    }
}
