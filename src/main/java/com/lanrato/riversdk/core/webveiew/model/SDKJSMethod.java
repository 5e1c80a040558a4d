/*
 * Lets page JavaScript call Java methods by name. The page's call lands in callMethod on a
 * background thread of the WebView. The method is looked up by reflection on the runtime subclass,
 * then posted to the main looper so handlers can touch views. The activity and web view are held
 * weakly and set by IContentView.initJSData, and replies go back through SDKWebView.invokeJSMethod
 * as one quoted JS string.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Base of the JS bridge. It is added to the web view under {@link #JS_INTERFACE_NAME}; the page
 * calls {@code sdkCtrl.callMethod(name, params)} and the subclass's public {@code name(String)}
 * method runs on the main thread. Answers go back with {@link #invokeJSMethod}.
 */
public class SDKJSMethod {
    public static final String TAG = "SDKJSMethod";

    /** Name under which the page reaches the bridge. */
    public static final String JS_INTERFACE_NAME = "sdkCtrl";

    /**
     * Both references start out empty rather than null, so getActivity and invokeJSMethod see a
     * null target instead of throwing before the setters run.
     */
    protected WeakReference<Activity> mActivityWF = new WeakReference<Activity>(null);
    protected WeakReference<SDKWebView> mWebViewWF = new WeakReference<SDKWebView>(null);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setActivity(Activity activity) {
        mActivityWF = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return mActivityWF.get();
    }

    public void setWebView(SDKWebView webView) {
        mWebViewWF = new WeakReference<SDKWebView>(webView);
    }

    /**
     * Called by the page: runs this bridge's public {@code method(String)} with {@code params}.
     * An unknown name is logged and ignored.
     */
    @JavascriptInterface
    public void callMethod(final String method, final String params) {
        LogHelper.d(TAG, "callMethod method=" + method + " params=" + params);
        final Method target;
        try {
            // getMethod finds only public methods with one String parameter, inherited ones
            // included. For example, callMethod("login", "{}") runs a subclass's public void
            // login(String).
            target = getClass().getMethod(method, String.class);
            target.setAccessible(true);
        } catch (Exception e) {
            LogHelper.e(TAG, "no js method " + method);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception thrown by the handler arrives wrapped in
                    // InvocationTargetException, which is why the log prints getCause().
                    target.invoke(SDKJSMethod.this, params);
                } catch (Exception e) {
                    LogHelper.e(TAG, "js method " + method + " failed: " + e.getCause());
                }
            }
        });
    }

    /**
     * Calls the page function {@code method} with {@code jsonParams} as one string argument.
     * Nothing is called when the name is empty or the web view is gone.
     */
    public void invokeJSMethod(String method, String jsonParams) {
        SDKWebView webView = mWebViewWF.get();
        if (TextUtils.isEmpty(method) || webView == null) {
            LogHelper.w(TAG, "invokeJSMethod skipped method=" + method);
            return;
        }
        // JSONObject.quote turns the params into one JS string literal with quotes and escapes.
        // For example, {"a":1} reaches the page as the string "{\"a\":1}", not as an object.
        webView.invokeJSMethod(method, JSONObject.quote(jsonParams == null ? "" : jsonParams));
    }
}
