package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.id), one field a resource, in the style of AppResources.
 */
public final class RId {
    public final static int feed_list = R.id.feed_list;
    public final static int recycler_view = R.id.recycler_view;
    public final static int refresh_view = R.id.refresh_view;
}
