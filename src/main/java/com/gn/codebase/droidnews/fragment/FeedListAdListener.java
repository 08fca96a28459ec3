package com.gn.codebase.droidnews.fragment;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * The banner under the list shows once an ad has loaded.
 */
class FeedListAdListener extends AdListener {
    private final FeedListFragment fragment;

    FeedListAdListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        fragment.adView.setVisibility(View.VISIBLE);
    }
}
