/*
 * In-memory string map; get returns null for an absent key, and put replaces any earlier value.
 */
package com.gn.codebase.core;

import java.util.HashMap;

public class KeyValueStore {
    private HashMap<String, String> map;

    public KeyValueStore() {
        map = new HashMap<>();
    }

    public String get(String key) {
        return map.get(key);
    }

    public void put(String key, String value) {
        map.put(key, value);
    }
}
