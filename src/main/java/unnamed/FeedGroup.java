package unnamed;

/**
 * A tile of the home grid: a feed group (its URL and name) and the preview of its newest item.
 */
public class FeedGroup {
    private String url;
    private String name;
    private FeedPreview preview;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FeedPreview getPreview() {
        return preview;
    }

    public void setPreview(FeedPreview preview) {
        this.preview = preview;
    }
}
