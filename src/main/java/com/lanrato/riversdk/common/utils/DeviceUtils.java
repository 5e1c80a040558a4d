/*
 * Read-only queries about the display and the system bars. Bar heights and the navigation bar
 * setting come from the framework's own resources, looked up by name in the "android" package.
 * When a name is not found its id is 0, and getSystemDimension returns 0 instead of throwing. The
 * visibility checks read the window's flags at call time, so their results follow the current
 * window state.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen, orientation and system bar metrics.
 */
public class DeviceUtils {

    /**
     * True when the current configuration is portrait.
     */
    public static boolean isPortrait(Context context) {
        // Only portrait counts; landscape and undefined orientations both return false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isPortraitDevice(Activity activity) {
        return isPortrait(activity);
    }

    /**
     * Returns {width, height} of the activity's display in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * True when the window is not full screen, so the status bar is shown above it.
     */
    public static boolean hasStatusBar(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        // The status bar counts as shown whenever the FLAG_FULLSCREEN bit is clear.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    /**
     * True when the system is configured to show a navigation bar.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // The id > 0 check returns false instead of throwing when the framework has no such
        // setting.
        return id > 0 && res.getBoolean(id);
    }

    /**
     * True unless the activity hides the navigation bar.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only the HIDE_NAVIGATION flag is checked; other system UI flags do not change the
        // result.
        return (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        // Landscape reads a separate dimension, because the framework gives that case its own
        // size.
        return getSystemDimension(activity, isPortrait(activity)
                ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    public static int dpToPx(Context context, float dp) {
        // The float result is truncated, so 10 dp at density 1.5 gives 15 px, but 3 dp gives 4 px
        // rather than 4.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // A missing dimension gives 0, so callers add nothing for that bar.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
