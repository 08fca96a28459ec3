/*
 * Sets up shared services when the process starts. The ServiceLocator is installed first; then
 * fixed string values are written to its preference store and content URIs are registered under
 * key names in its database URI table. After that, feed sources are initialised, the app info sync
 * is started and LeakCanary is installed. ServiceLocator.install has to stay first, since every
 * later line goes through ServiceLocator.instance.
 */
package com.gn.droidoptimizer;

import com.gn.clean.codebase.appinfo.AppInfoSyncer;
import com.gn.codebase.BaseApplication;
import com.gn.codebase.core.ServiceLocator;
import com.squareup.leakcanary.LeakCanary;

import unnamed.FeedSources;

public class AppApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        ServiceLocator.install(getApplicationContext());

        // These values are put on every start, replacing whatever is stored under the same keys.
        // This code stores the strings exactly as written and does not interpret them.
        ServiceLocator.instance.getPreferenceStore().putString("KEY_APP_MANAGER_B", "UqOZNJvRybratiSj7TV5HHVsvdCVTKSN2R/fF7Bd95xwXfbIPGUnI4cpvXqi7F8M");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_APP_MANAGER_I", "UqOZNJvRybratiSj7TV5HDfFb0UG2MScP5gLbVgivymX2QseMpblSHHseSD/9WZ4");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_DROID_FILES_B", "UqOZNJvRybratiSj7TV5HKu3gQJaOipexAtuEVcX9zVdNe+VlwcS+ONjptOoqe+/");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_DROID_FILES_I", "UqOZNJvRybratiSj7TV5HAMJdRkIIR8UUtV2hwlbCoqzDYpueHsAH0INAmb+e54v");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_ADS_MAIN_BANNER", "UqOZNJvRybratiSj7TV5HMC39VTE/QWjhmqhb+ZbFbadKxf9SvphGzeO9yGHdlY9");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_ADS_MAIN_INTERSTITIAL", "UqOZNJvRybratiSj7TV5HGudwIszXjfj4ZRJiTpLGkab8vEHpiBuE+816znFzYk9");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_TRASH_CLEANER_1", "UqOZNJvRybratiSj7TV5HG+H+sGzWpCDR6qCoMSBTaMDOuNCeno1r/xBcqILxmPq");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_TRASH_CLEANER_2", "UqOZNJvRybratiSj7TV5HHpZWxkR2wx+6J96WOzeZHQZ0+amVjKyLz3GPDT0VbP4");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_MY_PHONE_B", "UqOZNJvRybratiSj7TV5HJ7og2HoKVamZERldn/d2w27RirlNwNF8bV5yzSANUl3");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_ADS_HIBERNATE", "UqOZNJvRybratiSj7TV5HDND9TDyjUfWf9LoKvZN4sYOErCczNFc6xiSed4mjYZM");
        ServiceLocator.instance.getPreferenceStore().putString("KEY_DATA_MONITOR_B", "UqOZNJvRybratiSj7TV5HGRMA5xxMbvCw62UM4hybI8EU6dfFa773iGj4X8ImzKI");

        // Each URI is registered under a key string, so a lookup has to use the same spelling.
        // They are registered before FeedSources.init and the sync below, so anything those read
        // from the locator while starting already finds them.
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_APP_BASE_USAGE", "content://com.gn.datamonitor.provider/base_data");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_APP_DATA_USAGE", "content://com.gn.datamonitor.provider/app_data");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_TRASH_CLEANER", "content://com.gn.trashcleaner.provider/white_list");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_HISTORY", "content://com.gn.droidfiles.provider/history");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_SHORTCUT", "content://com.gn.droidfiles.provider/shortcut");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_APP", "content://com.gn.appmanager.provider/app_info");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_WHITE_LIST", "content://com.gn.appmanager.provider/white_list");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_APP_USAGE", "content://com.gn.appmanager.provider/app_usage");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_HIBERNATE_LIST", "content://com.gn.appmanager.provider/hibernate_list");
        ServiceLocator.instance.getDatabaseUri().put("CONTENT_URI_KEY_FEED", "content://com.gn.droidnews.provider/feed_info");
        // The news groups come from resources (values/news.xml).
        FeedSources.init(this);

        // The first sync fills the app tables before any screen reads them (no screen listens for
        // its broadcast); PackageChangeReceiver keeps them in step afterwards.
        new AppInfoSyncer(this).startSync();

        // Installed last, after the application's own setup has run, to set up memory leak
        // detection for the process.
        LeakCanary.install(this);
    }
}
