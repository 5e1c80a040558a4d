/*
 * Checks the overlay permission with the context given at construction. When the permission is
 * missing, it sends the user to the system page that grants it for this package. The result is not
 * awaited, so callers check again later.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Checks and requests the permission to draw over other apps.
 */
public class FloatWindowHelper {

    public static final String TAG = "FloatWindowHelper";

    private final Context context;

    public FloatWindowHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens the system page where the user grants the permission, unless it is already granted.
     */
    public void requestPermission(Activity activity) {
        if (Settings.canDrawOverlays(context)) {
            LogHelper.i(TAG, "requestPermission already granted");
            return;
        }
        // The package URI opens this app's own settings page rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        activity.startActivity(intent);
    }
}
