package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.color), one field a resource, in the style of AppResources.
 */
public final class Colors {
    public final static int favourite_default_bg = R.color.favourite_default_bg;
}
