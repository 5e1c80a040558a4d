/*
 * A singleton facade over FirebaseManager for push handling, where almost every method is a single
 * call passed straight on. The only logic kept here is in initNotification: it checks whether the
 * app's notifications are already on and skips the prompt if so. Otherwise it posts the permission
 * dialog to the UI thread. No state is kept between calls.
 */
package com.lanrato.riversdk.global.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.global.firebase.FirebaseManager;

/**
 * Push for the game: the push that opened it, the notification permission prompt and the push
 * token sync, all through {@link FirebaseManager}.
 */
public class NotificationManager {

    private static final String TAG = "NotificationManager";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking or null check.
     */
    private static final NotificationManager INSTANCE = new NotificationManager();

    private NotificationManager() {
    }

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called once a role is reported: shows the page of a push that opened the game before a
     * player and role were there.
     */
    public void initPush(Activity activity) {
        FirebaseManager.getInstance().handlePendingPush(activity);
    }

    /**
     * Offers to turn notifications on when the game's notifications are off.
     */
    public void initNotification(final Activity activity) {
        // NotificationManagerCompat checks whether the app's notifications are enabled, so the
        // prompt is shown only when they are off.
        boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        LogHelper.d(TAG, "initNotification enabled=" + enabled);
        if (enabled) {
            return;
        }
        // The dialog is posted through TaskExecutor's runOnUiThread, so it is shown on the UI
        // thread whichever thread calls this method.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirebaseManager.getInstance().showNoticePermissionDialog(activity);
            }
        });
    }

    /**
     * Uploads this install's push token when the server does not hold it yet.
     */
    public void syncFirebaseToken(Activity activity) {
        FirebaseManager.getInstance().syncFirebaseToken(activity);
    }

    /**
     * Reports a push that opened the game and shows its page (see FirebaseManager).
     */
    public void handlePushIntent(Context context, Intent intent) {
        FirebaseManager.getInstance().handlePushIntent(context, intent);
    }
}
