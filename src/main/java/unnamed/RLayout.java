package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.layout), one field a resource, in the style of AppResources.
 */
public final class RLayout {
    public final static int fragment_favourite_list = R.layout.fragment_favourite_list;
    public final static int fragment_feed_group = R.layout.fragment_feed_group;
    public final static int fragment_feed_list = R.layout.fragment_feed_list;
}
