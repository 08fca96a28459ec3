package unnamed;

/**
 * What a group's tile shows: the image and link of the group's newest stored item. Both stay null
 * while the group has no items.
 */
public class FeedPreview {
    private final String groupUrl;
    private String image;
    private String link;

    public FeedPreview(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
