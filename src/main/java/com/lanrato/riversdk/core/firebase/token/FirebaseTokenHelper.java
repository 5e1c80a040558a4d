/*
 * Asks the push service for this install's token with the application context and turns its answer
 * into a TokenCallback: the token on success, or ERROR_NO_TOKEN with the service's message on
 * failure.
 */
package com.lanrato.riversdk.core.firebase.token;

import android.content.Context;

import com.google.firebase.messaging.PushTokenService;

/**
 * Gets this install's push token from the push service.
 */
public class FirebaseTokenHelper {

    private static final FirebaseTokenHelper INSTANCE = new FirebaseTokenHelper();

    /** Push token failure code. */
    public static final int ERROR_NO_TOKEN = -1;

    private FirebaseTokenHelper() {
    }

    public static FirebaseTokenHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Answers on the main thread.
     */
    public void getToken(Context context, final TokenCallback<String> callback) {
        // The application context is passed so the request is not tied to the caller's activity.
        PushTokenService.getToken(context.getApplicationContext(), new PushTokenService.Listener() {
            @Override
            public void onToken(String token) {
                callback.onSuccess(token);
            }

            @Override
            public void onError(String message) {
                callback.onFailed(ERROR_NO_TOKEN, message);
            }
        });
    }

    public interface TokenCallback<T> {
        void onSuccess(T data);

        void onFailed(int code, String msg);
    }
}
