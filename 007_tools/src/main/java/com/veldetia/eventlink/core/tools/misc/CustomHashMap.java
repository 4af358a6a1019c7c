package com.veldetia.eventlink.core.tools.misc;

import java.util.HashMap;

/**
 * Extends HashMap class to add some getters for easier processing methods.
 */
public class CustomHashMap<K, V> extends HashMap<K, V> {

    /**
     * Returns the default without storing it in the map.
     */
    public V getWithDefault(K key, V defaultValue) {
        return getWithDefault(key, defaultValue, false);
    }

    /**
     * Get key from HashMap, or return default value if key is not found. Depending on "setIfAbsent" flag the default
     * value can also be added to HashMap.
     *
     * @param key           key to look for
     * @param defaultValue  default value to return
     * @param setIfAbsent flag to set default value to HashMap if key is not found
     * @return key value or default value
     */
    public V getWithDefault(K key, V defaultValue, boolean setIfAbsent) {
        // containsKey is checked rather than get() != null so a key mapped to null returns null,
        // not the default.
        if (containsKey(key)) {
            return get(key);
        }
        if (setIfAbsent) {
            // The same default object is stored, so later changes to it are seen through the map.
            put(key, defaultValue);
        }
        return defaultValue;
    }

}
