package com.gn.codebase.droidnews.service;

import com.gn.codebase.core.ServiceLocator;

import unnamed.FeedHttpClient;
import unnamed.GroupUpdateEvent;

/**
 * Ends a FEED_LIST request: stores the group's new items and posts GroupUpdateEvent with them, or
 * with null when the feed could not be fetched or read. Then the service moves to its next
 * request.
 */
class FeedListCallback implements FeedHttpClient.Callback {
    private final FeedService service;
    private final String groupUrl;

    FeedListCallback(FeedService service, String groupUrl) {
        this.service = service;
        this.groupUrl = groupUrl;
    }

    @Override
    public void onResponse(String url, String body) {
        ServiceLocator.instance.getMessageBus().post(new GroupUpdateEvent(groupUrl, service.feedLoader.saveFeedList(groupUrl, body)));
        service.processNextRequest();
    }

    @Override
    public void onFailure(String url) {
        ServiceLocator.instance.getMessageBus().post(new GroupUpdateEvent(groupUrl, null));
        service.processNextRequest();
    }
}
