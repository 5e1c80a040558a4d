// Stand-in for NAVER sign-in (the outside NAVER login SDK). It signs in one fixed stand-in user
// without any network or UI and answers on the main thread.
package com.naver.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands out the access token of a fixed stand-in user.
 */
public class NaverLogin {

    public static final String USER_ID = "naver-user-1";

    public interface Listener {
        void onSuccess(String accessToken);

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
     * The activity is never read, and every success hands out one fixed token, whereas a real
     * sign-in gets its token from the server.
     */
    public static void login(Activity activity, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onError("NAVER is not initialized");
                    return;
                }
                loggedIn = true;
                listener.onSuccess("naver-token-" + USER_ID);
            }
        });
    }

    public static void logout() {
        loggedIn = false;
    }
}
