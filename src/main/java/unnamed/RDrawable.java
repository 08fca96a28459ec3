package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.drawable), one field a resource, in the style of AppResources.
 */
public final class RDrawable {
    // appcompat's colour of that name, set as a background.
    public final static int ripple_material_light = R.color.ripple_material_light;
}
