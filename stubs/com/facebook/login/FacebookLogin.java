// Stand-in for Facebook sign-in (the outside Facebook login SDK). It signs in one fixed stand-in
// user without any network or UI and answers on the main thread, as a sign-in screen would.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

/**
 * Signs in a fixed stand-in user once init has been given an app id.
 */
public class FacebookLogin {

    public static final String USER_ID = "fb-user-1";

    public interface Listener {
        void onSuccess(AccessToken accessToken);

        void onError(String message);
    }

    private static volatile String appId;

    public static void init(Context context, String facebookAppId) {
        appId = facebookAppId;
    }

    /**
     * A current token is handed back as it is; otherwise the stand-in user signs in.
     */
    public static void logIn(Activity activity, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.length() == 0) {
                    listener.onError("Facebook is not initialized");
                    return;
                }
                // Signs in the fixed USER_ID with no login screen or network, where Facebook's
                // login asks the user on its own screen.
                if (AccessToken.getCurrentAccessToken() == null) {
                    AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + USER_ID, USER_ID));
                }
                listener.onSuccess(AccessToken.getCurrentAccessToken());
            }
        });
    }

    public static void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
