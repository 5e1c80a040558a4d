/*
 * Sends the user to the system settings screen for this app's notifications, choosing the intent
 * by API level and starting it from the given Activity.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The system's notification settings of the game.
 */
public class NotificationUtil {

    private static final String TAG = "NotificationUtil";

    /**
     * Opens the game's notification settings (Android 8+), else its app details page.
     */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // The per-app notification settings action exists from API 26 and names the app through
        // the package extra. Older systems get the app details page instead, addressed by a
        // package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        LogHelper.d(TAG, "openNotificationSettings " + intent);
        activity.startActivity(intent);
    }
}
