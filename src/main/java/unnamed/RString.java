package unnamed;

import com.gn.codebase.droidnews.R;

/**
 * Resource ids of the news screens (R.string), one field a resource, in the style of AppResources.
 */
public final class RString {
    // Both spellings name the one "no feed" message.
    public final static int snack_bar_no_feed = R.string.snackbar_no_feed;
    public final static int snackbar_no_feed = R.string.snackbar_no_feed;
}
