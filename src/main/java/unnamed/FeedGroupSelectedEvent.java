package unnamed;

/**
 * Posted on the message bus when a tile of the home grid is clicked; position is the tile's
 * adapter position.
 */
public class FeedGroupSelectedEvent {
    public final int position;

    public FeedGroupSelectedEvent(int position) {
        this.position = position;
    }
}
