/*
 * Adds URI routes to the inherited data-usage provider after its own setup: app_data and
 * base_data, each as a whole table (codes 1 and 3) and as one row by numeric id (codes 2 and 4).
 */
package com.gn.droidoptimizer.model;

import com.gn.codebase.datamonitor.stats.DataUsageProvider;

public class DataMonitorContentProvider extends DataUsageProvider {
    @Override
    public boolean onCreate() {
        super.onCreate();
        URI_MATCHER.addURI("com.gn.datamonitor.provider", "app_data", 1);
        URI_MATCHER.addURI("com.gn.datamonitor.provider", "app_data/#", 2);
        URI_MATCHER.addURI("com.gn.datamonitor.provider", "base_data", 3);
        URI_MATCHER.addURI("com.gn.datamonitor.provider", "base_data/#", 4);
        return true;
    }
}
