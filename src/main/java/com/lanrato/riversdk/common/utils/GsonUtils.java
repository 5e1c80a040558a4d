/*
 * Holds one Gson built when the class loads, shared by JsonUtils and StringUtils.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * The SDK's shared Gson instance.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
