/*
 * Starts FeedService for this fragment's group when the list is pulled to refresh, using the
 * fragment's group URL and the feed-list type.
 */
package com.gn.codebase.droidnews.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.gn.codebase.droidnews.service.FeedService;

/**
 * Pull to refresh: asks FeedService to fetch the group's feed. GroupUpdateEvent stops the spinner.
 */
class FeedListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final FeedListFragment fragment;

    FeedListRefreshListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        Intent intent = new Intent(fragment.getActivity(), FeedService.class);
        // These are the same two extras the news home sends for each group, so a refresh fetches
        // this one group the same way.
        intent.putExtra(FeedService.GROUP_URL_KEY, fragment.groupUrl);
        intent.putExtra(FeedService.TYPE_KEY, FeedService.FEED_LIST_TYPE);
        fragment.getActivity().startService(intent);
    }
}
