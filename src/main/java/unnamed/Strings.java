package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.string), one field a resource, in the style of AppResources.
 */
public final class Strings {
    public final static int disclaimer_title = R.string.disclaimer_title;
}
