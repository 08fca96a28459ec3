/*
 * An enum singleton that adjusts long counters kept in the preference store, keyed by the path
 * fragments in trackedKeys. adjustCounts adds amount to, or subtracts it from, each tracked key
 * found in path, clamps the result at 0, and stops after two keys match. For example, a stored 100
 * minus 150 becomes 0.
 */
package com.gn.codebase.droidfiles.search;

import com.gn.codebase.core.ServiceLocator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public enum UsageTracker {
    INSTANCE;

    public Set<String> trackedKeys;

    private UsageTracker() {
        trackedKeys = new HashSet<>();
    }

    public void adjustCounts(String path, long amount, boolean increase) {
        int count = 0;
        String key;
        long value;
        for (Iterator<String> iterator = trackedKeys.iterator(); iterator.hasNext(); ) {
            key = iterator.next();

            if (path.contains(key)) {
                value = ServiceLocator.instance.getPreferenceStore().getLong(key, 0L);
                ServiceLocator.instance.getPreferenceStore().putLong(key, Math.max(
                        increase ? (value + amount) : (value - amount), 0L
                ));

                count++;
                // HashSet order is unspecified, so when three keys match, which two get updated is
                // not fixed.
                if (count >= 2) {
                    break;
                }
            }
        }
    }

}
