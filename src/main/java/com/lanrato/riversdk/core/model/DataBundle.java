/*
 * Wraps an Android Bundle with typed getters and setters. Boolean reads also accept string values
 * such as those from a settings file.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Typed key/value data backed by an android.os.Bundle.
 */
public class DataBundle {

    /**
     * Shared with whoever passed the Bundle in, and handed out again by getData; changes from
     * either side show up in both.
     */
    private final Bundle data;

    public DataBundle() {
        this(new Bundle());
    }

    /**
     * Wraps the given bundle itself, not a copy.
     */
    public DataBundle(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }

    public void putStringData(String key, String value) {
        data.putString(key, value);
    }

    public void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    /**
     * Null when the key is absent.
     */
    public String getStringData(String key) {
        // Also returns null when the key holds a non-string value.
        return data.getString(key);
    }

    public String getStringData(String key, String defaultValue) {
        return data.getString(key, defaultValue);
    }

    public boolean getBoolData(String key) {
        return getBoolData(key, false);
    }

    /**
     * A Boolean value is returned as is; a String value (as read from a settings file) counts as
     * true when it is "true" in any case. Any other or absent value gives defaultValue.
     */
    public boolean getBoolData(String key, boolean defaultValue) {
        // Example: " TRUE " is trimmed and parsed as true, but "yes" gives false rather than
        // defaultValue. Only a missing key or a value that is neither Boolean nor String falls
        // back to defaultValue.
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            return Boolean.parseBoolean(((String) value).trim());
        }
        return defaultValue;
    }

    public Serializable getSerializableData(String key) {
        return data.getSerializable(key);
    }

    @Override
    public String toString() {
        return "DataBundle" + data;
    }
}
