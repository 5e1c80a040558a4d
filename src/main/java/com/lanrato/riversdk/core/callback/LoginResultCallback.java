/*
 * Adds the source activity to a login result: the three-argument onResult stores the activity
 * first, so the subclass's two-argument onResult can use it.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;

import java.util.Map;

/**
 * A login callback that is also told which SDK login activity the result comes from.
 */
public abstract class LoginResultCallback implements SDKCallback {

    /**
     * The activity last attached, null before.
     */
    protected Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void onResult(Activity activity, int code, Map<String, String> data) {
        attach(activity);
        onResult(code, data);
    }
}
