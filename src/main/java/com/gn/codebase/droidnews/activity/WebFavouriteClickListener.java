package com.gn.codebase.droidnews.activity;

import android.view.View;

/**
 * The web article's favourite button: flips the item's favourite flag and stores it.
 */
class WebFavouriteClickListener implements View.OnClickListener {
    private final FeedDetailWebActivity activity;

    WebFavouriteClickListener(FeedDetailWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.favourite = !activity.favourite;
        FeedDetailWebActivity.doUpdateFavourite(activity, activity.favourite);
    }
}
