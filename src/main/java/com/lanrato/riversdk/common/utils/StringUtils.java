/*
 * String checks go through TextUtils, so null and "" both count as empty, and two nulls count as
 * equal. toText is the one conversion; the four methods after it are aliases, so their
 * JSON-sounding names do not change the output. A String comes back unchanged, not quoted.
 */
package com.lanrato.riversdk.common.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * String checks and the object-to-log-text conversion.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Text of an object for a log line: "null", a string or JSON value as is, any other object as
     * Gson JSON.
     */
    public static String toText(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof CharSequence || object instanceof JSONObject || object instanceof JSONArray) {
            // JSONObject and JSONArray give their own compact JSON text; any other CharSequence is
            // returned as its text.
            return object.toString();
        }
        // Any other object goes through the shared Gson; for example, a map of "a" to "1" becomes
        // {"a":"1"}.
        return GsonUtils.getGson().toJson(object);
    }

    public static String toJson(Object object) {
        return toText(object);
    }

    public static String toJsonString(JSONObject object) {
        return toText(object);
    }

    public static String jsonToString(JSONObject object) {
        return toText(object);
    }

    public static String nullSafeString(Object object) {
        return toText(object);
    }
}
