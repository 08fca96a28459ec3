package com.gn.codebase.droidnews.fragment;

import com.google.android.gms.ads.AdRequest;

/**
 * Loads the banner once it is in its parent (posted to the banner).
 */
class FavouriteAdLoadTask implements Runnable {
    private final FeedFavouriteFragment fragment;
    private final AdRequest adRequest;

    FavouriteAdLoadTask(FeedFavouriteFragment fragment, AdRequest adRequest) {
        this.fragment = fragment;
        this.adRequest = adRequest;
    }

    @Override
    public void run() {
        fragment.adView.loadAd(adRequest);
    }
}
