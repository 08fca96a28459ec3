package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.anim), one field a resource, in the style of AppResources.
 */
public final class RAnim {
    public final static int pull_up_in = R.anim.pull_up_in;
    public final static int scale_out = R.anim.scale_out;
}
