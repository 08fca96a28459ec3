package com.gn.codebase.droidnews.service;

import com.gn.codebase.core.ServiceLocator;

import unnamed.FeedHttpClient;
import unnamed.FeedItem;
import unnamed.GroupFirstFeedUpdateEvent;

/**
 * Ends a content request: stores the item's article. For the group's newest item
 * (FEED_FIRST_CONTENT) it posts GroupFirstFeedUpdateEvent. Then the service moves to its next
 * request.
 */
class FeedContentCallback implements FeedHttpClient.Callback {
    private final FeedService service;
    private final String type;
    private final String groupUrl;

    FeedContentCallback(FeedService service, String type, String groupUrl) {
        this.service = service;
        this.type = type;
        this.groupUrl = groupUrl;
    }

    @Override
    public void onResponse(String url, String body) {
        FeedItem feed = service.feedLoader.saveFeedContent(url, body);
        if (feed != null && FeedService.FEED_FIRST_CONTENT_TYPE.equals(type)) {
            ServiceLocator.instance.getMessageBus().post(new GroupFirstFeedUpdateEvent(groupUrl, feed));
        }
        service.processNextRequest();
    }

    @Override
    public void onFailure(String url) {
        service.processNextRequest();
    }
}
