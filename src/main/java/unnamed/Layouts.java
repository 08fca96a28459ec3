package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.layout), one field a resource, in the style of AppResources.
 */
public final class Layouts {
    public final static int activity_container_with_static_tb = R.layout.activity_container_with_static_tb;
    public final static int activity_disclaimer = R.layout.activity_disclaimer;
    public final static int activity_feed_detail = R.layout.activity_feed_detail;
    public final static int activity_feed_detail_no_thumb = R.layout.activity_feed_detail_no_thumb;
    public final static int activity_feed_web = R.layout.activity_feed_web;
}
