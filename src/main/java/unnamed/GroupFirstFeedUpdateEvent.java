package unnamed;

/**
 * Posted on the message bus when the content of a group's newest item has been stored; the feed
 * carries that item's link and image, so the group's tile can show them.
 */
public class GroupFirstFeedUpdateEvent {
    private final String groupUrl;
    private final FeedItem feed;

    public GroupFirstFeedUpdateEvent(String groupUrl, FeedItem feed) {
        this.groupUrl = groupUrl;
        this.feed = feed;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public FeedItem getFeed() {
        return feed;
    }
}
