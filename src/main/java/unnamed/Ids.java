package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.id), one field a resource, in the style of AppResources.
 */
public final class Ids {
    public final static int backdrop = R.id.backdrop;
    public final static int collapsing_toolbar = R.id.collapsing_toolbar;
    public final static int container = R.id.container;
    public final static int favourite = R.id.favourite;
    public final static int toolbar = R.id.toolbar;
    public final static int web = R.id.web;
}
