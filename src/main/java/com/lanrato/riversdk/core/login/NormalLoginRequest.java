/*
 * Wraps the caller's JSON callback. It times a login or register request from its first prepare
 * call, logs the user type with the elapsed time, then passes the result or error on unchanged.
 */
package com.lanrato.riversdk.core.login;

import android.os.SystemClock;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/**
 * A login or register request of one user type: hands the server's reply to the caller's callback
 * and logs how long the server took since prepare().
 */
public class NormalLoginRequest extends JsonCallback<JSONObject> {

    private static final String TAG = "NormalLoginRequest";

    private final UserType userType;

    private final JsonCallback<JSONObject> callback;

    private long startTime;

    public NormalLoginRequest(UserType userType, JsonCallback<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
    }

    /**
     * Marks the request as started; HttpClient.post calls it too, so only the first call counts.
     */
    public void prepare() {
        // A start time of 0 means not yet started, so later prepare calls keep the first time.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void callbackSuccess(JSONObject data) {
        LogHelper.d(TAG, userType + " reply after " + elapsed() + " ms");
        callback.callbackSuccess(data);
    }

    @Override
    public void callbackError(String message) {
        LogHelper.w(TAG, userType + " failed after " + elapsed() + " ms: " + message);
        callback.callbackError(message);
    }

    private long elapsed() {
        // Example: prepare at 5000 ms of uptime and a reply at 5350 ms logs 350 ms.
        // elapsedRealtime is not affected by changes to the wall clock.
        return SystemClock.elapsedRealtime() - startTime;
    }
}
