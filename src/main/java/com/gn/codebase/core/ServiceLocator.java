/*
 * Process-wide registry that builds the message bus, key-value store, preference store, HTTP
 * client and activity tracker once per install. It hands them out by fixed string keys. Callers
 * reach it through the static instance, which stays null until install runs.
 */
package com.gn.codebase.core;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;

import unnamed.FeedHttpClient;

public class ServiceLocator {
    public static ServiceLocator instance;
    private HashMap<String, Object> services;

    private ServiceLocator(Context context) {
        services = new HashMap<>();
        // ThreadEnforcer.ANY lets events be posted and handlers registered from any thread.
        services.put("MSG_BUS", new Bus(ThreadEnforcer.ANY));
        services.put("DB_URI", new KeyValueStore());
        services.put("SHARED_PRE", new PreferenceStore(context));
        services.put("HTTP_CLIENT", new FeedHttpClient());
        services.put("ACTIVITY_TRACKER", new ActivityTracker());
    }

    public static void install(Context context) {
        // Each call replaces the instance, so services from an earlier install are no longer
        // reachable through it.
        instance = new ServiceLocator(context);
    }

    public Bus getMessageBus() {
        // Each typed getter casts the entry stored under its key in the constructor.
        return (Bus) services.get("MSG_BUS");
    }

    public KeyValueStore getDatabaseUri() {
        return (KeyValueStore) services.get("DB_URI");
    }

    public PreferenceStore getPreferenceStore() {
        return (PreferenceStore) services.get("SHARED_PRE");
    }

    /**
     * A service by its key, such as "HTTP_CLIENT" (the news part's FeedHttpClient).
     */
    public Object getService(String key) {
        return services.get(key);
    }

    public ActivityTracker getActivityTracker() {
        return (ActivityTracker) services.get("ACTIVITY_TRACKER");
    }
}
