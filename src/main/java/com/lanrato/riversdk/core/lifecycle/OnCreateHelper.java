/*
 * Called with the game's launch intent at its onCreate; logs the intent and removes every
 * notification this app has posted.
 */
package com.lanrato.riversdk.core.lifecycle;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The game's launch at its onCreate.
 */
public class OnCreateHelper {

    private static final String TAG = "OnCreateHelper";

    /**
     * Logs the launch intent and clears the game's notifications from the tray, since the player
     * has opened the game.
     */
    public static void handleOnCreate(Context context, Intent intent) {
        LogHelper.d(TAG, "handleOnCreate intent=" + intent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may answer null, in which case nothing is cancelled.
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
