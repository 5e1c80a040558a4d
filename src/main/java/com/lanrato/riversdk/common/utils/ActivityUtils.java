/*
 * Static helpers for activities, dialogs and the clipboard, plus a one-second click debounce whose
 * last accepted time is shared by every caller in the process.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Activity, dialog and click helpers.
 */
public class ActivityUtils {

    private static final long FAST_CLICK_INTERVAL_MS = 1000;

    private static long lastClickTime;

    /**
     * The current time in Unix seconds, as sent in signed requests.
     */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds, so 12345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * True when called again within a second of the last accepted click.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Only an accepted click moves lastClickTime. With a click accepted at 0 ms, a tap at 600
        // ms is rejected and one at 1200 ms is accepted. synchronized keeps the check and update
        // together across threads.
        if (now - lastClickTime < FAST_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * True when the activity is not null, not finishing and not destroyed.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActivityValid(activity);
    }

    /**
     * Dismisses the dialog if it is showing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is "text"; only the text is given to the system clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
