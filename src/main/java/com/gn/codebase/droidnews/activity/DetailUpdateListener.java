package com.gn.codebase.droidnews.activity;

import unnamed.UpdateHandler;

/**
 * Once the favourite flag is stored, the button shows it (the layout's tint for a favourite) and
 * the newest favourite is read again for the home's favourites tile.
 */
class DetailUpdateListener implements UpdateHandler.Listener {
    private final FeedDetailNativeActivity activity;

    DetailUpdateListener(FeedDetailNativeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        activity.favouriteButton.setBackgroundTintList(activity.favourite ? activity.defaultTint : activity.favouriteTint);
        activity.loadLatestFeed();
    }
}
