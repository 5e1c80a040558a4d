/*
 * Keeps an activity and a message and shows them as a short Toast on every display call; it does
 * not extend Dialog.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.widget.Toast;

/**
 * A short message shown over the activity.
 */
public class ToastDialog {

    private final Activity activity;
    private final String message;

    public ToastDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void display() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
