/*
 * Resolves resources by name in the calling app's package at run time, so SDK code can reach
 * resources without compiled ids. Each typed getter is getIdentifier with a fixed resource type,
 * which returns 0 when the name is not found. getString and getColor pass that id straight to the
 * framework. Styleables have no identifier, so they are read by reflection from the app's
 * R$styleable class.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks resources up by name in the app's package at run time.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // The package comes from the context, so lookups use the app's package name, not the
        // SDK's.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * Returns the id of a view id resource.
     */
    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static String getString(Context context, String name) {
        // An unknown name resolves to id 0, and the framework then throws
        // Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        return context.getString(getStringId(context, name), formatArgs);
    }

    /**
     * Returns the resolved color value.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getColorId(context, name));
    }

    /**
     * Returns a styleable attribute array; styleables have no identifier, so R$styleable is read.
     */
    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) getStyleableField(context, name);
    }

    /**
     * Returns the index of a styleable attribute, e.g. "Name_attr".
     */
    public static int getStyleableId(Context context, String name) {
        // The name must be an index field such as "Name_attr"; an array field here fails the cast
        // to Integer.
        return (Integer) getStyleableField(context, name);
    }

    private static Object getStyleableField(Context context, String name) {
        try {
            // R$styleable is the JVM name of the nested styleable class, looked for under the
            // app's package name.
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = styleable.getField(name);
            // Styleable fields are static, so no instance is passed.
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as a missing class or field, is turned into
            // IllegalArgumentException naming the styleable.
            throw new IllegalArgumentException("no styleable " + name, e);
        }
    }
}
