package unnamed;

import android.content.Context;

import com.gn.clean.codebase.appinfo.AppIconCache;

/**
 * Frees the app-wide caches the screens fill (the app icons) when the main screen goes away.
 */
public class AppResourceManager {

    private static AppResourceManager instance;
    private final Context context;

    private AppResourceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppResourceManager getInstance(Context context) {
        if (instance == null)
            instance = new AppResourceManager(context);
        return instance;
    }

    public void release() {
        AppIconCache.getInstance(context).clearCache();
    }
}
