package com.gn.droidoptimizer.model;

import unnamed.FeedContentProvider;

public class DroidNewsContentProvider extends FeedContentProvider
{

    @Override
    public boolean onCreate()
    {
        super.onCreate();

        // Register the feed_info table and single-row URIs with the inherited matcher
        this.uriMatcher.addURI("com.gn.droidnews.provider", "feed_info", 1);
        // # matches only numeric ids, so non-numeric feed_info paths stay unmatched.
        this.uriMatcher.addURI("com.gn.droidnews.provider", "feed_info/#", 2);
        return true;
    }
}
