/*
 * Reports the package name of the app most likely in the foreground, or null when none is found.
 * Before Lollipop it reads the top running task from ActivityManager. From Lollipop on it picks
 * the most recently used package other than this app from usage statistics.
 */
package com.gn.clean.codebase.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ForegroundAppDetector {
    public static String getForegroundPackage(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return getForegroundPackageLegacy(context);
        }
        return getForegroundPackageFromUsageStats(context);
    }

    @SuppressWarnings("deprecation")
    private static String getForegroundPackageLegacy(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the top task, and the package of its top activity is
        // the answer.
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            return tasks.get(0).topActivity.getPackageName();
        }
        return null;
    }

    @TargetApi(21)
    private static String getForegroundPackageFromUsageStats(Context context) {
        // Usage stats of the last 3 minutes; the most recently used other app wins
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long timeEnd = System.currentTimeMillis();
        // 3*60*1000 is 180000 ms, so the window covers the three minutes before now.
        long timeBeg = timeEnd - 3*60*1000;
        List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timeBeg, timeEnd);
        if (appList != null && appList.size() > 0) {
            // Keyed by last-used time, so lastKey() gives the newest entry. Two packages with the
            // same time collide, and the later one in the list replaces the earlier.
            SortedMap<Long, UsageStats> appMap = new TreeMap<>();
            for (UsageStats usageStats : appList) {
                if (!usageStats.getPackageName().equals(context.getPackageName())) {
                    appMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
            }
            if (appMap != null && !appMap.isEmpty()) {
                return appMap.get(appMap.lastKey()).getPackageName();
            }
        }
        return null;
    }
}
