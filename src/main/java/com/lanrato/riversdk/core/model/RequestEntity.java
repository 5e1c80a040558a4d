/*
 * A string map used as the body of a server request, optionally filled from a Bundle.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Form parameters of one request to the game's server.
 */
public class RequestEntity extends HashMap<String, String> {

    public RequestEntity() {
    }

    /**
     * Copies every non-null value of the bundle as a string.
     */
    public RequestEntity(Bundle params) {
        // Example: a Bundle holding {"a": 5, "b": null} gives {"a": "5"}. Values become strings
        // with String.valueOf, and null values are left out.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                put(key, String.valueOf(value));
            }
        }
    }
}
