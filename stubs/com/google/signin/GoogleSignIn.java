// Stand-in for Google sign-in (the outside Google account sign-in service). It signs in one fixed
// stand-in account without any network or UI and answers on the main thread.
package com.google.signin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands out a server auth code and an ID token for a fixed stand-in account.
 */
public class GoogleSignIn {

    public static final String ACCOUNT_ID = "google-user-1";

    public interface Listener {
        void onSuccess(String authCode, String idToken);

        void onError(String message);
    }

    private static volatile boolean initialized;
    private static volatile boolean signedIn;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    public static void signIn(Activity activity, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onError("Google sign-in is not initialized");
                    return;
                }
                // No account picker or network: once init has run, every call signs in the fixed
                // ACCOUNT_ID with a fixed code and ID token, where Google's sign-in lets the user
                // pick an account.
                signedIn = true;
                listener.onSuccess("gp-code-" + ACCOUNT_ID, "gp-idtoken-" + ACCOUNT_ID);
            }
        });
    }

    /**
     * Signing out finishes later; whenDone (may be null) runs on the main thread once it has.
     */
    public static void signOut(final Runnable whenDone) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                signedIn = false;
                if (whenDone != null) {
                    whenDone.run();
                }
            }
        });
    }
}
