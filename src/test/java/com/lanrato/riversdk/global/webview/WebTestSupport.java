/*
 * Shared setup for the web tests: it loads the SDK config, sets the domain parts so that pages
 * resolve under example.test, and writes a session (or an empty one) to preferences before
 * GameInfoManager and UserInfoCache read it. findWebView and awaitPageCall then let tests reach
 * the SDKWebView inside an activity and wait for a script it evaluates.
 */
package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.model.UserInfoCache;

import org.robolectric.shadows.ShadowWebView;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the web tests: settings, domain "example.test", and a saved session.
 */
public class WebTestSupport {

    public static final String UID = "100001";
    public static final String TOKEN = "tok-1";

    public static void setUp(Context context, boolean loggedIn) {
        ConfigManager.getInstance().loadConfig(context, "com.lanrato.riversdk.core.config.SDKConfig");
        GlobalUrlConstants.REGION_HOST = "example";
        GlobalUrlConstants.ROOT_DOMAIN = "test";
        // The preferences are committed before the inits below, which read them; a logged-out
        // session stores an empty uid and token.
        context.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(BasePrefKeys.LOGIN_STATE_KEY, loggedIn)
                .putString(BasePrefKeys.UID_KEY, loggedIn ? UID : "")
                .putString(BasePrefKeys.LOGIN_TOKEN_KEY, loggedIn ? TOKEN : "")
                .commit();
        // Called again when a test switches sessions, so both caches pick up the newly written
        // values.
        GameInfoManager.getInstance().init(context);
        UserInfoCache.getInstance().init(context);
    }

    public static SDKWebView findWebView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first over the view tree; returns the first SDKWebView reached, or null if the tree
     * has none.
     */
    private static SDKWebView find(View view) {
        if (view instanceof SDKWebView) {
            return (SDKWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SDKWebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the page's function {@code function} was called (background
     * replies included), at most 10 s; returns the script, or null.
     */
    public static String awaitPageCall(SDKWebView webView, String function) throws InterruptedException {
        ShadowWebView shadow = shadowOf(webView);
        // 200 rounds of 50 ms give the 10 s limit; each round looks only at the latest evaluated
        // script.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            String script = shadow.getLastEvaluatedJavascript();
            // The match needs the function name followed by "(", so waiting for "onInit" does not
            // accept a call to "onInitDone(".
            if (script != null && script.startsWith(function + "(")) {
                return script;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
