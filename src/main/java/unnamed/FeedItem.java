/*
 * Mutable holder for one item. The group is fixed when the item is built, and every other field
 * starts empty (0, false or null) until setters fill it. FeedListAdapter fills it from a feed_info
 * row, and FeedLoader fills it from a parsed feed.
 */
package unnamed;

/**
 * One row of feed_info. The group is the feed URL the item came from, or "favourite" for items
 * read back for the favourites list.
 */
public class FeedItem {
    private final String group;
    private int id;
    private String title;
    private String link;
    private String description;
    /**
     * Null until the item's page has been stored; once it is set, FeedListAdapter opens the native
     * detail screen instead of the web one.
     */
    private String fullDescription;
    /**
     * Null means the item has no image, and the list hides its image view.
     */
    private String image;
    /**
     * 0 counts as no time: the list shows an empty time for it.
     */
    private long timestamp;
    private boolean favourite;

    public FeedItem(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Seconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
