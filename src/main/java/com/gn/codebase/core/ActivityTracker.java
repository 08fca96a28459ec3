package com.gn.codebase.core;

import android.app.Activity;

import java.util.HashSet;

/**
 * The screens that hold themselves registered while they are resumed, so background work can tell
 * whether one of them is in front (the locator's getActivityTracker()).
 */
public class ActivityTracker {
    private final HashSet<Activity> activities = new HashSet<>();

    public synchronized void register(Activity activity) {
        activities.add(activity);
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    public synchronized boolean isEmpty() {
        return activities.isEmpty();
    }
}
