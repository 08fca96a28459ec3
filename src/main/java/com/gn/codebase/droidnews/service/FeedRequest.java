package com.gn.codebase.droidnews.service;

import java.util.HashMap;

/**
 * One queued FeedService request, keyed as the start intent's extras: the group URL, the item URL
 * (content requests only) and the request type.
 */
class FeedRequest extends HashMap<String, String> {
    FeedRequest(FeedService service, String groupUrl, String feedUrl, String type) {
        put(FeedService.GROUP_URL_KEY, groupUrl);
        put(FeedService.FEED_URL_KEY, feedUrl);
        put(FeedService.TYPE_KEY, type);
    }
}
