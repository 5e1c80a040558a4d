/*
 * Drives a platform login. initPlatform checks that the platform can be used, and
 * thirdPartyLoginWithData signs in through PlatformAuth or reuses a held Facebook token. The
 * tokens then go to the subclass's server request for that platform, which answers the callback.
 * sdkLogout and dispose go to PlatformAuth, and canAutoLogin asks GameInfoManager for a saved
 * session. The callback hears from this class only on setup and sign-in failures.
 */
package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.platform.PlatformAuth;
import com.lanrato.riversdk.core.model.GameInfoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform side of login: signs in with Facebook, Google, Twitter, Line or Naver and hands the
 * tokens to the subclass's requestServerForX, which logs in with the game's server.
 */
public abstract class BaseLoginManager {

    public static final String TAG = "BaseLoginManager";

    /**
     * Int in the login data: 2 logs in with the Facebook token already held, with no new sign-in.
     */
    public static final String FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR";
    /**
     * Compared with the int under FB_LOGIN_BEHAVIOR; any other value, or none, means a normal
     * sign-in.
     */
    public static final int FB_BEHAVIOR_CURRENT_TOKEN = 2;

    protected abstract void requestServerForFacebook(Activity activity, String accessToken, String fbUserId,
                                                     boolean registered, Callback<Map<String, String>> callback);

    protected abstract void requestServerForGoogle(Activity activity, String authCode, String idToken,
                                                   boolean registered, Callback<Map<String, String>> callback);

    protected abstract void requestServerForTwitter(Activity activity, String twitterId, String userName,
                                                    String token, String secret, boolean registered,
                                                    Callback<Map<String, String>> callback);

    protected abstract void requestServerForLine(Activity activity, String accessToken, boolean registered,
                                                 Callback<Map<String, String>> callback);

    protected abstract void requestServerForNaver(Activity activity, String accessToken, boolean registered,
                                                  Callback<Map<String, String>> callback);

    /**
     * Sets the platform up: onSuccess when it can sign in, onFailure when the type is no platform
     * or its settings are missing.
     */
    public void initPlatform(Activity activity, UserType userType, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "initPlatform userType=" + userType);
        // The application context is used so the platform setup keeps no reference to the
        // activity.
        if (PlatformAuth.init(activity.getApplicationContext(), userType)) {
            // Code 1 with an empty map means the platform is ready; code 0 carries the reason.
            callback.onSuccess(1, new HashMap<String, String>());
        } else {
            callback.onFailure(0, "unsupported platform: " + userType);
        }
    }

    public void thirdPartyLogin(Activity activity, UserType userType, Callback<Map<String, String>> callback) {
        // An empty bundle has no FB_LOGIN_BEHAVIOR, so it reads 0 and always goes through a fresh
        // sign-in.
        thirdPartyLoginWithData(activity, userType, new Bundle(), callback);
    }

    /**
     * Signs in with the platform and logs in with its tokens. A sign-in that fails reaches the
     * callback as onFailure(0, message).
     */
    public void thirdPartyLoginWithData(final Activity activity, final UserType userType, Bundle data,
                                        final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "thirdPartyLoginWithData userType=" + userType + " data=" + data);
        // Read for every type but used only for Facebook.
        AccessToken current = AccessToken.getCurrentAccessToken();
        // Example: Facebook with a held token and FB_LOGIN_BEHAVIOR 2 skips the sign-in and logs
        // in as registered. With behaviour 0 or no token, it signs in as usual. The data bundle is
        // read only when both other checks pass.
        if (userType == UserType.FACEBOOK_TYPE && current != null
                && data.getInt(FB_LOGIN_BEHAVIOR, 0) == FB_BEHAVIOR_CURRENT_TOKEN) {
            requestServerForFacebook(activity, current.getToken(), current.getUserId(), true, callback);
            return;
        }
        PlatformAuth.signIn(activity, userType, new PlatformAuth.Listener() {
            @Override
            public void onSignedIn(Bundle tokens) {
                // Here KEPT_SESSION is passed as registered, the opposite sense of the bind flow's
                // firstLogin. A missing key reads as false.
                boolean registered = tokens.getBoolean(PlatformAuth.KEPT_SESSION);
                // The token keys per platform match those of the bind flow, and user types other
                // than the five reach no server request.
                switch (userType) {
                    case FACEBOOK_TYPE:
                        requestServerForFacebook(activity, tokens.getString(PlatformAuth.ACCESS_TOKEN),
                                tokens.getString(PlatformAuth.USER_ID), registered, callback);
                        break;
                    case GOOGLE_TYPE:
                        requestServerForGoogle(activity, tokens.getString(PlatformAuth.AUTH_CODE),
                                tokens.getString(PlatformAuth.ID_TOKEN), registered, callback);
                        break;
                    case TWITTER_TYPE:
                        requestServerForTwitter(activity, tokens.getString(PlatformAuth.USER_ID),
                                tokens.getString(PlatformAuth.USER_NAME), tokens.getString(PlatformAuth.TOKEN),
                                tokens.getString(PlatformAuth.SECRET), registered, callback);
                        break;
                    case LINE_TYPE:
                        requestServerForLine(activity, tokens.getString(PlatformAuth.ACCESS_TOKEN), registered, callback);
                        break;
                    case NAVER_TYPE:
                        requestServerForNaver(activity, tokens.getString(PlatformAuth.ACCESS_TOKEN), registered, callback);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(String message) {
                LogHelper.w(TAG, "thirdPartyLogin sign-in failed userType=" + userType + " msg=" + message);
                // Code 0 marks a failure before any server request.
                callback.onFailure(0, message);
            }
        });
    }

    /**
     * A platform login whose server answers ERROR_CODE "1" may fall back to an anonymous login.
     */
    public boolean shouldDirectLogin(UserType userType) {
        // True for the five platform types and false for every other UserType.
        switch (userType) {
            case FACEBOOK_TYPE:
            case GOOGLE_TYPE:
            case TWITTER_TYPE:
            case LINE_TYPE:
            case NAVER_TYPE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Signs out of the platform. Only Google and Line, whose sign-out finishes later, report to
     * the callback (may be null) with onSuccess(1, an empty map).
     */
    public void sdkLogout(Activity activity, UserType userType, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "sdkLogout userType=" + userType);
        PlatformAuth.signOut(userType, callback);
    }

    /**
     * Auto login needs a session that was saved and not logged out.
     */
    public boolean canAutoLogin(Activity activity) {
        // Decided by GameInfoManager.isLoggedIn alone.
        return GameInfoManager.getInstance().isLoggedIn();
    }

    /**
     * The platform sign-ins answer without an activity result, so the base only logs it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * Drops the answers of sign-ins still under way, as the activity that started them goes away.
     */
    public void dispose(Context context) {
        LogHelper.d(TAG, "dispose");
        // Takes no user type, so it covers open sign-ins of every platform.
        PlatformAuth.cancelSignIns();
    }
}
