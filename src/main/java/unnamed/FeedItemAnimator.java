package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The news lists' item animator: rows fade in when added and out when removed, over the durations
 * the lists set.
 */
public class FeedItemAnimator extends DefaultItemAnimator {
}
