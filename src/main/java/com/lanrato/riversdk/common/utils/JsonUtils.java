/*
 * A singleton that hands both directions of JSON mapping to the shared Gson, so all mapping uses
 * the same default settings.
 */
package com.lanrato.riversdk.common.utils;

/**
 * JSON mapping through the shared Gson instance.
 */
public class JsonUtils {

    private static final JsonUtils INSTANCE = new JsonUtils();

    /**
     * The private constructor makes getInstance the only way to reach the instance.
     */
    private JsonUtils() {
    }

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return GsonUtils.getGson().fromJson(json, type);
    }

    public String toJson(Object object) {
        return GsonUtils.getGson().toJson(object);
    }
}
