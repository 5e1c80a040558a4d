/*
 * Shared push logic for a region's Firebase manager. The synced token lives in the SDK preferences
 * through TokenStorage, and changing the user or syncing "" clears it. A push intent is recognised
 * by a non-empty PUSH_ID extra; with an activity it is reported and shown at once, otherwise it
 * waits in pendingPush until handlePendingPush is called from an activity. Showing a push always
 * reports the click first, then runs the subclass's handleNotificationClick on the UI thread.
 */
package com.lanrato.riversdk.core.firebase.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.BasePrefKeys;

/**
 * Push base: keeps the push token last synced to the server, and turns a push that opened the app
 * into a click report and the push's page.
 */
public abstract class BaseFirebaseManager {

    private static final String TAG = "BaseFirebaseManager";

    /** Extra of a push intent naming the push; an intent without it is not a push. */
    public static final String PUSH_ID_KEY = "PUSH_ID";

    /** The (encoded) token the server holds for the current user. */
    protected TokenStorage tokenStorage = new TokenStorage();

    /** A push that opened the app before a screen could show its page. */
    private volatile Bundle pendingPush;

    /**
     * Records the token the server holds; "" clears it, so the next sync uploads the device token
     * again (for the account then logged in).
     */
    public void syncToken(Context context, String token) {
        tokenStorage.saveFirebaseToken(context, token);
    }

    /**
     * The server keeps the token per user, so a changed user drops the synced token.
     */
    public void setUserId(Context context, String userId) {
        syncToken(context, "");
    }

    /**
     * Handles a push intent: an activity reports its click and shows its page now, an application
     * context (the game's onCreate, before init has set the domain) keeps it for
     * {@link #handlePendingPush(Activity)}.
     */
    public void handlePushIntent(Context context, Intent intent) {
        final Bundle extras = intent == null ? null : intent.getExtras();
        // A null intent, missing extras, or a missing or empty PUSH_ID all mean the intent is not
        // a push, and it is ignored.
        if (extras == null || StringUtils.isEmpty(extras.getString(PUSH_ID_KEY))) {
            return;
        }
        LogHelper.d(TAG, "handlePushIntent pushId=" + extras.getString(PUSH_ID_KEY));
        if (context instanceof Activity) {
            showPush((Activity) context, extras);
        } else {
            pendingPush = extras;
        }
    }

    /**
     * Reports the click of the push kept by {@link #handlePushIntent(Context, Intent)} and shows its
     * page, once.
     */
    public void handlePendingPush(Activity activity) {
        Bundle extras = pendingPush;
        // Cleared before showing, so a second call finds nothing and the same push is not shown
        // again.
        pendingPush = null;
        if (extras != null) {
            showPush(activity, extras);
        }
    }

    private void showPush(final Activity activity, final Bundle extras) {
        // The click report uses the application context, so it does not depend on the activity
        // staying alive; only the page is opened on the activity.
        reportPushClick(activity.getApplicationContext(), extras.getString(PUSH_ID_KEY));
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleNotificationClick(activity, extras);
            }
        });
    }

    /** Opens what the push's extras point at. */
    protected abstract void handleNotificationClick(Activity activity, Bundle bundle);

    /** Tells the server the push was opened. */
    protected abstract void reportPushClick(Context context, String pushId);

    /** Opens a push's page in the SDK's web page. */
    protected abstract void openNotificationPage(Activity activity, Bundle bundle);

    /**
     * The synced token in the SDK's preferences.
     */
    public static class TokenStorage {

        public static final String FIREBASE_TOKEN_KEY = "PREF_FIREBASE_TOKEN";

        /** "" when none is synced. */
        public String getFirebaseToken(Context context) {
            return prefs(context).getString(FIREBASE_TOKEN_KEY, "");
        }

        public void saveFirebaseToken(Context context, String token) {
            // commit writes synchronously, so the cleared or new token is stored before syncToken
            // returns.
            prefs(context).edit().putString(FIREBASE_TOKEN_KEY, token).commit();
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
}
