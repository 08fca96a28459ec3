/*
 * Extends the inherited app-data provider's URI matcher, after its own setup, with four tables:
 * app_info, app_usage, white_list and hibernate_list. Each is registered twice: the bare path for
 * the whole table gets an odd code, and the path ending in a numeric id gets the next even code.
 */
package com.gn.droidoptimizer.model;

import com.gn.clean.codebase.backup.AppDataProvider;

public class DroidAppContentProvider extends AppDataProvider {
    @Override
    public boolean onCreate() {
        super.onCreate();
        uriMatcher.addURI("com.gn.appmanager.provider", "app_info", 1);
        uriMatcher.addURI("com.gn.appmanager.provider", "app_info/#",
                2);
        uriMatcher.addURI("com.gn.appmanager.provider", "app_usage", 3);
        uriMatcher.addURI("com.gn.appmanager.provider", "app_usage/#",
                4);
        uriMatcher.addURI("com.gn.appmanager.provider", "white_list", 5);
        uriMatcher.addURI("com.gn.appmanager.provider", "white_list/#",
                6);
        uriMatcher.addURI("com.gn.appmanager.provider", "hibernate_list", 7);
        uriMatcher.addURI("com.gn.appmanager.provider", "hibernate_list/#",
                8);
        return true;
    }
}
