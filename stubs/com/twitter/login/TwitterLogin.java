// Stand-in for Twitter sign-in (the outside Twitter login kit). It signs in one fixed stand-in
// user without any network or UI and answers on the main thread.
package com.twitter.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands out the user id, user name and the token pair of a fixed stand-in user.
 */
public class TwitterLogin {

    public static final String USER_ID = "tw-user-1";
    public static final String USER_NAME = "tw_user_1";

    public interface Listener {
        void onSuccess(String userId, String userName, String token, String secret);

        void onError(String message);
    }

    private static volatile boolean initialized;
    private static volatile boolean loggedIn;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The activity is never read; success always reports the same user, with a token and secret
     * built from USER_ID rather than issued by Twitter.
     */
    public static void logIn(Activity activity, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onError("Twitter is not initialized");
                    return;
                }
                loggedIn = true;
                listener.onSuccess(USER_ID, USER_NAME, "tw-token-" + USER_ID, "tw-secret-" + USER_ID);
            }
        });
    }

    public static void logOut() {
        loggedIn = false;
    }
}
