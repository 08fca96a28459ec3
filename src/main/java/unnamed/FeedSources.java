package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.gn.codebase.droidnews.R;

import java.util.HashMap;

/**
 * The feed groups. Each group is one feed URL, named for display; the URLs and names come from
 * the string arrays news_group_urls and news_group_names. ALL_GROUPS is every tile of the home:
 * the groups and then the pseudo-group "favourite".
 */
public class FeedSources {
    public static String[] GROUP_URLS = new String[0];
    public static String[] ALL_GROUPS = new String[] { "favourite" };
    public static final HashMap<String, String> GROUP_NAMES = new HashMap<>();

    public static void init(Context context) {
        Resources res = context.getResources();
        init(res.getStringArray(R.array.news_group_urls), res.getStringArray(R.array.news_group_names),
                context.getString(R.string.news_favourite));
    }

    public static void init(String[] urls, String[] names, String favouriteName) {
        GROUP_NAMES.clear();
        ALL_GROUPS = new String[urls.length + 1];
        for (int i = 0; i < urls.length; i++) {
            GROUP_NAMES.put(urls[i], names[i]);
            ALL_GROUPS[i] = urls[i];
        }
        ALL_GROUPS[urls.length] = "favourite";
        GROUP_NAMES.put("favourite", favouriteName);
        GROUP_URLS = urls;
    }
}
