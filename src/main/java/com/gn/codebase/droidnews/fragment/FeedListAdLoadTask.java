package com.gn.codebase.droidnews.fragment;

import com.google.android.gms.ads.AdRequest;

/**
 * Loads the banner once it is in its parent (posted to the banner).
 */
class FeedListAdLoadTask implements Runnable {
    private final FeedListFragment fragment;
    private final AdRequest adRequest;

    FeedListAdLoadTask(FeedListFragment fragment, AdRequest adRequest) {
        this.fragment = fragment;
        this.adRequest = adRequest;
    }

    @Override
    public void run() {
        fragment.adView.loadAd(adRequest);
    }
}
