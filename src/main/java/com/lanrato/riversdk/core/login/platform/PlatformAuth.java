/*
 * Signs a user in with one of five third-party platforms and signs them out again. signIn first
 * runs init, which sets the platform up. It then notes whether the platform already had a session
 * and starts the platform's own login. Each platform's answer is packed into a Bundle under the
 * public key constants. The answer goes through deliver or fail, which compare a generation
 * snapshot against the shared static counter, so that cancelSignIns can drop answers still on
 * their way. signOut picks the matching platform logout and, for the two asynchronous ones,
 * reports completion to an optional callback.
 */
package com.lanrato.riversdk.core.login.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.FacebookLogin;
import com.google.signin.GoogleSignIn;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.linecorp.login.LineLogin;
import com.naver.login.NaverLogin;
import com.twitter.login.TwitterLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with the five platforms (Facebook, Google, Twitter, Line, Naver), shared by login and
 * bind: sets a platform up, signs in and hands its tokens on in a Bundle, signs out.
 */
public class PlatformAuth {

    public static final String TAG = "PlatformAuth";

    /** Bundle keys of the tokens a sign-in gives. */
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String AUTH_CODE = "authCode";
    public static final String ID_TOKEN = "idToken";
    public static final String TOKEN = "token";
    public static final String SECRET = "secret";
    /** Boolean: the platform was already signed in, so no new sign-in took place. */
    public static final String KEPT_SESSION = "keptSession";

    public interface Listener {
        void onSignedIn(Bundle tokens);

        void onFailure(String message);
    }

    /**
     * Counts cancelSignIns; an answer to a sign-in started before the latest cancel is dropped.
     */
    private static volatile int generation;

    /**
     * All members are static; no instance is made.
     */
    private PlatformAuth() {
    }

    /**
     * Sets the platform up; false for a type that is no platform, or Facebook without a
     * FACEBOOK_APP_ID setting.
     */
    public static boolean init(Context context, UserType userType) {
        // Only the five platform types return true. NULL_TYPE, NORMAL_TYPE, ANYNOMOUS_TYPE and
        // MIGRATE_CODE fall to default, and signIn turns that into an "unsupported platform"
        // failure.
        switch (userType) {
            case FACEBOOK_TYPE:
                // Reads from the settings that ConfigManager.loadConfig loaded. Before that load,
                // or when the key is absent or empty, Facebook cannot start.
                String appId = ConfigManager.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
                if (StringUtils.isEmpty(appId)) {
                    LogHelper.w(TAG, "init FACEBOOK_APP_ID is not set");
                    return false;
                }
                FacebookLogin.init(context, appId);
                return true;
            case GOOGLE_TYPE:
                GoogleSignIn.init(context);
                return true;
            case TWITTER_TYPE:
                TwitterLogin.init(context);
                return true;
            case LINE_TYPE:
                LineLogin.init(context);
                return true;
            case NAVER_TYPE:
                NaverLogin.init(context);
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets the platform up and signs in. The listener is called once, on the main thread.
     */
    public static void signIn(Activity activity, final UserType userType, final Listener listener) {
        LogHelper.d(TAG, "signIn userType=" + userType);
        // init runs on every sign-in with the application context, not the Activity, so the
        // platform setup does not hold the Activity.
        if (!init(activity.getApplicationContext(), userType)) {
            listener.onFailure("unsupported platform: " + userType);
            return;
        }
        // A snapshot of the counter taken before the platform call. For example, if it is 0 here
        // and cancelSignIns runs once before the answer arrives, generation becomes 1, and deliver
        // or fail sees 0 != 1 and drops the answer.
        final int started = generation;
        switch (userType) {
            case FACEBOOK_TYPE:
                // Read before logIn starts, so KEPT_SESSION describes the state before this
                // sign-in, not after it.
                final boolean fbKept = AccessToken.getCurrentAccessToken() != null;
                FacebookLogin.logIn(activity, new FacebookLogin.Listener() {
                    @Override
                    public void onSuccess(AccessToken accessToken) {
                        Bundle tokens = new Bundle();
                        // Facebook gives ACCESS_TOKEN and USER_ID, Google gives AUTH_CODE and
                        // ID_TOKEN, Twitter gives USER_ID, USER_NAME, TOKEN and SECRET, and Line
                        // and Naver give only ACCESS_TOKEN. Readers must look up the keys that
                        // match the platform.
                        tokens.putString(ACCESS_TOKEN, accessToken.getToken());
                        tokens.putString(USER_ID, accessToken.getUserId());
                        deliver(started, listener, tokens, fbKept);
                    }

                    @Override
                    public void onError(String message) {
                        fail(started, listener, message);
                    }
                });
                break;
            case GOOGLE_TYPE:
                final boolean gpKept = GoogleSignIn.isSignedIn();
                GoogleSignIn.signIn(activity, new GoogleSignIn.Listener() {
                    @Override
                    public void onSuccess(String authCode, String idToken) {
                        Bundle tokens = new Bundle();
                        tokens.putString(AUTH_CODE, authCode);
                        tokens.putString(ID_TOKEN, idToken);
                        deliver(started, listener, tokens, gpKept);
                    }

                    @Override
                    public void onError(String message) {
                        fail(started, listener, message);
                    }
                });
                break;
            case TWITTER_TYPE:
                final boolean twKept = TwitterLogin.isLoggedIn();
                TwitterLogin.logIn(activity, new TwitterLogin.Listener() {
                    @Override
                    public void onSuccess(String userId, String userName, String token, String secret) {
                        Bundle tokens = new Bundle();
                        tokens.putString(USER_ID, userId);
                        tokens.putString(USER_NAME, userName);
                        tokens.putString(TOKEN, token);
                        tokens.putString(SECRET, secret);
                        deliver(started, listener, tokens, twKept);
                    }

                    @Override
                    public void onError(String message) {
                        fail(started, listener, message);
                    }
                });
                break;
            case LINE_TYPE:
                final boolean lineKept = LineLogin.isLoggedIn();
                LineLogin.login(activity, new LineLogin.Listener() {
                    @Override
                    public void onSuccess(String accessToken) {
                        Bundle tokens = new Bundle();
                        tokens.putString(ACCESS_TOKEN, accessToken);
                        deliver(started, listener, tokens, lineKept);
                    }

                    @Override
                    public void onError(String message) {
                        fail(started, listener, message);
                    }
                });
                break;
            case NAVER_TYPE:
                final boolean naverKept = NaverLogin.isLoggedIn();
                NaverLogin.login(activity, new NaverLogin.Listener() {
                    @Override
                    public void onSuccess(String accessToken) {
                        Bundle tokens = new Bundle();
                        tokens.putString(ACCESS_TOKEN, accessToken);
                        deliver(started, listener, tokens, naverKept);
                    }

                    @Override
                    public void onError(String message) {
                        fail(started, listener, message);
                    }
                });
                break;
            // init has already rejected every other type, so signIn never gets here.
            default:
                break;
        }
    }

    /**
     * The single path to onSignedIn. It checks the generation first, so a cancelled sign-in never
     * reaches the listener and KEPT_SESSION is added only to answers that are delivered.
     */
    private static void deliver(int started, Listener listener, Bundle tokens, boolean kept) {
        if (started != generation) {
            LogHelper.w(TAG, "sign-in answer after cancel dropped");
            return;
        }
        tokens.putBoolean(KEPT_SESSION, kept);
        listener.onSignedIn(tokens);
    }

    /**
     * The single path to onFailure for platform errors. Cancelled failures are only logged.
     */
    private static void fail(int started, Listener listener, String message) {
        if (started != generation) {
            LogHelper.w(TAG, "sign-in failure after cancel dropped: " + message);
            return;
        }
        listener.onFailure(message);
    }

    /**
     * Signs out of the platform. Only Google and Line, whose sign-out finishes later, report to
     * the callback (may be null) with onSuccess(1, an empty map); the others sign out at once.
     */
    public static void signOut(UserType userType, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "signOut userType=" + userType);
        // A null callback gives a null Runnable, which is passed on unchanged to the Google and
        // Line sign-out calls.
        Runnable whenDone = callback == null ? null : new Runnable() {
            @Override
            public void run() {
                // Each completion gives code 1 and a fresh empty map; no token data comes back
                // from sign-out.
                callback.onSuccess(1, new HashMap<String, String>());
            }
        };
        // NULL_TYPE, NORMAL_TYPE, ANYNOMOUS_TYPE and MIGRATE_CODE do nothing, and the callback is
        // not called for them either.
        switch (userType) {
            case FACEBOOK_TYPE:
                FacebookLogin.logOut();
                break;
            case GOOGLE_TYPE:
                GoogleSignIn.signOut(whenDone);
                break;
            case TWITTER_TYPE:
                TwitterLogin.logOut();
                break;
            case LINE_TYPE:
                LineLogin.logout(whenDone);
                break;
            case NAVER_TYPE:
                NaverLogin.logout();
                break;
            default:
                break;
        }
    }

    /**
     * Stops waiting for the sign-ins under way; their answers are dropped.
     */
    public static void cancelSignIns() {
        // Listeners already waiting stay registered with their platforms; only their answers are
        // dropped when they arrive.
        generation++;
    }
}
