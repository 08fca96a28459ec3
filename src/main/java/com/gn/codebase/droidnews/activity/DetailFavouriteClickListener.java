package com.gn.codebase.droidnews.activity;

import android.view.View;

/**
 * The article's favourite button: flips the item's favourite flag and stores it.
 */
class DetailFavouriteClickListener implements View.OnClickListener {
    private final FeedDetailNativeActivity activity;

    DetailFavouriteClickListener(FeedDetailNativeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.favourite = !activity.favourite;
        FeedDetailNativeActivity.doUpdateFavourite(activity, activity.favourite);
    }
}
