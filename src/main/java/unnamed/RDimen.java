package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.dimen), one field a resource, in the style of AppResources.
 */
public final class RDimen {
    public final static int grid_spaceing = R.dimen.grid_spaceing;
}
