/*
 * A HashMap of strings with a named string getter.
 */
package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * String parameters, e.g. the settings handed to the ad/attribution SDK.
 */
public class DataMap extends HashMap<String, String> {

    /**
     * Copies the given map's entries, so later changes to either map do not reach the other.
     */
    public DataMap(Map<String, String> values) {
        super(values);
    }

    /**
     * null when the key is absent.
     */
    public String getStringData(String key) {
        return get(key);
    }
}
