package unnamed;

import java.util.ArrayList;

/**
 * Posted on the message bus when a group's feed fetch ends. The result holds the items newly
 * stored (empty when nothing was new); it is null when the feed could not be fetched or read.
 */
public class GroupUpdateEvent {
    private final String groupUrl;
    private final ArrayList<FeedItem> result;

    public GroupUpdateEvent(String groupUrl, ArrayList<FeedItem> result) {
        this.groupUrl = groupUrl;
        this.result = result;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public ArrayList<FeedItem> getResult() {
        return result;
    }
}
