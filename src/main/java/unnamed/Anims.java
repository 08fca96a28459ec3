package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.anim), one field a resource, in the style of AppResources.
 */
public final class Anims {
    public final static int pull_down_out = R.anim.pull_down_out;
    public final static int scale_in = R.anim.scale_in;
    public final static int slide_left_in = R.anim.slide_left_in;
    public final static int slide_right_out = R.anim.slide_right_out;
}
