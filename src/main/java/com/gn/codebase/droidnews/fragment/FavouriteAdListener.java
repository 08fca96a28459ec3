package com.gn.codebase.droidnews.fragment;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * The banner under the list shows once an ad has loaded.
 */
class FavouriteAdListener extends AdListener {
    private final FeedFavouriteFragment fragment;

    FavouriteAdListener(FeedFavouriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        fragment.adView.setVisibility(View.VISIBLE);
    }
}
