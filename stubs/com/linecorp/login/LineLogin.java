// Stand-in for LINE sign-in (the outside LINE login SDK). It signs in one fixed stand-in user
// without any network or UI and answers on the main thread.
package com.linecorp.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands out the access token of a fixed stand-in user.
 */
public class LineLogin {

    public static final String USER_ID = "line-user-1";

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

    public static void login(Activity activity, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onError("LINE is not initialized");
                    return;
                }
                loggedIn = true;
                listener.onSuccess("line-token-" + USER_ID);
            }
        });
    }

    /**
     * Logging out finishes later; whenDone (may be null) runs on the main thread once it has.
     */
    public static void logout(final Runnable whenDone) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loggedIn = false;
                if (whenDone != null) {
                    whenDone.run();
                }
            }
        });
    }
}
