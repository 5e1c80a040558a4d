/*
 * Binds a platform account to the current game account in two stages. PlatformAuth.signIn obtains
 * the platform's tokens, then onSignedIn picks the token fields each platform needs and passes
 * them to the subclass's server request for that platform. The subclass owns the server call and
 * answers the callback; this class answers it only when the sign-in fails. Sign-out is passed
 * straight to PlatformAuth.
 */
package com.lanrato.riversdk.core.login.bind;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.platform.PlatformAuth;

import java.util.Map;

/**
 * Platform side of binding: signs in with the platform and hands its tokens to the subclass's
 * requestServerXBind, which binds them to the current account on the game's server.
 */
public abstract class BaseBindManager {

    public static final String TAG = "BaseBindManager";

    protected abstract void requestServerFacebookBind(Activity activity, String accessToken, String fbUserId,
                                                      boolean isFirstLogin, Callback<Map<String, String>> callback);

    protected abstract void requestServerGoogleBind(Activity activity, String code, String idToken,
                                                    boolean isFirstLogin, Callback<Map<String, String>> callback);

    protected abstract void requestServerTwitterBind(Activity activity, String userId, String userName,
                                                     String accessToken, String secretToken, boolean isFirstLogin,
                                                     Callback<Map<String, String>> callback);

    protected abstract void requestServerLineBind(Activity activity, String accessToken, boolean isFirstLogin,
                                                  Callback<Map<String, String>> callback);

    protected abstract void requestServerNaverBind(Activity activity, String accessToken, boolean isFirstLogin,
                                                   Callback<Map<String, String>> callback);

    /**
     * Signs in with the platform and binds its tokens; isFirstLogin tells that a new sign-in took
     * place. A sign-in that fails reaches the callback as onFailure(0, message).
     */
    public void startBind(final Activity activity, final UserType userType, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "startBind userType=" + userType);
        PlatformAuth.signIn(activity, userType, new PlatformAuth.Listener() {
            @Override
            public void onSignedIn(Bundle tokens) {
                // KEPT_SESSION true means the platform reused an existing session, so firstLogin
                // is false. A missing key reads as false, which gives firstLogin true.
                boolean firstLogin = !tokens.getBoolean(PlatformAuth.KEPT_SESSION);
                // Each platform hands over different token keys: Facebook its access token and
                // user id, and Google an auth code and id token. Twitter passes user id, name,
                // token and secret, while Line and Naver pass an access token only. Other user
                // types reach no server request.
                switch (userType) {
                    case FACEBOOK_TYPE:
                        // The Facebook user id is sent as businessToken, as in the login.
                        requestServerFacebookBind(activity, tokens.getString(PlatformAuth.ACCESS_TOKEN),
                                tokens.getString(PlatformAuth.USER_ID), firstLogin, callback);
                        break;
                    case GOOGLE_TYPE:
                        requestServerGoogleBind(activity, tokens.getString(PlatformAuth.AUTH_CODE),
                                tokens.getString(PlatformAuth.ID_TOKEN), firstLogin, callback);
                        break;
                    case TWITTER_TYPE:
                        // The argument order follows requestServerTwitterBind: user id, user name,
                        // token, secret.
                        requestServerTwitterBind(activity, tokens.getString(PlatformAuth.USER_ID),
                                tokens.getString(PlatformAuth.USER_NAME), tokens.getString(PlatformAuth.TOKEN),
                                tokens.getString(PlatformAuth.SECRET), firstLogin, callback);
                        break;
                    case LINE_TYPE:
                        requestServerLineBind(activity, tokens.getString(PlatformAuth.ACCESS_TOKEN), firstLogin, callback);
                        break;
                    case NAVER_TYPE:
                        requestServerNaverBind(activity, tokens.getString(PlatformAuth.ACCESS_TOKEN), firstLogin, callback);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(String message) {
                LogHelper.w(TAG, "startBind sign-in failed userType=" + userType + " msg=" + message);
                // Code 0 marks a failure before any server request was made.
                callback.onFailure(0, message);
            }
        });
    }

    /**
     * Signs out of the platform. Only Google and Line, whose sign-out finishes later, report to
     * the callback (may be null) with onSuccess(1, an empty map).
     */
    public void logoutPlatform(Activity activity, UserType userType, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "logoutPlatform userType=" + userType);
        PlatformAuth.signOut(userType, callback);
    }
}
