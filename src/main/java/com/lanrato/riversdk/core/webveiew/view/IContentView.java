/*
 * Base of the SDK's web page views. A subclass builds sdkWebView, then calls initJSData to attach
 * the bridge. Lifecycle calls then reach onCreate, which loads the bundle's url; onResume and
 * onPause, which pass through to the WebView; and onDestroy, which detaches and destroys it. Back
 * presses walk the page history before closing the activity.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.factory.ClassFactory;

/**
 * A web page hosted by SDKWebActivity. The subclass creates {@link #sdkWebView}; this base adds
 * the JS bridge to it, loads the page's "url" on create and forwards the lifecycle to it.
 */
public abstract class IContentView extends IView implements SDKWebView.WebviewScroolCallback {
    public static final String TAG = "IContentView";

    /** DataBundle key of the page URL. */
    public static final String URL_KEY = "url";
    /** DataBundle key of the JS bridge class name, built through ClassFactory. */
    public static final String JS_METHOD_CLASS_KEY = "JS_METHOD_CLASS";

    protected SDKWebView sdkWebView;
    protected SDKJSMethod sdkJSMethod;
    protected DataBundle dataBundle;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.dataBundle = dataBundle;
    }

    /**
     * Creates the bridge named by {@link #JS_METHOD_CLASS_KEY} and adds it to the web view as
     * "sdkCtrl". Call after sdkWebView exists.
     */
    protected void initJSData() {
        String className = dataBundle == null ? null : dataBundle.getStringData(JS_METHOD_CLASS_KEY);
        sdkJSMethod = (SDKJSMethod) ClassFactory.createByName(className);
        // The bridge gets this view's activity and web view before it is exposed to the page, so a
        // page calling at once finds both set.
        sdkJSMethod.setActivity(getActivity());
        sdkJSMethod.setWebView(sdkWebView);
        sdkWebView.addJavascriptInterface(sdkJSMethod, SDKJSMethod.JS_INTERFACE_NAME);
    }

    @Override
    public void onCreate(Activity activity) {
        String url = dataBundle == null ? null : dataBundle.getStringData(URL_KEY);
        LogHelper.d(TAG, "load url=" + url);
        // With no web view or an empty url, the page stays blank instead of failing.
        if (sdkWebView != null && !TextUtils.isEmpty(url)) {
            sdkWebView.loadUrl(url);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (sdkWebView != null) {
            // Passes the activity's resume and pause on to the WebView, so it can stop and restart
            // its work while hidden.
            sdkWebView.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (sdkWebView != null) {
            // The order matters. The bridge is removed first so the page can no longer reach it.
            // Next the view is detached from its parent, since a WebView is taken out of the view
            // tree before destroy(). Then it is destroyed, and nulling the field turns later
            // lifecycle and back calls into no-ops.
            sdkWebView.removeJavascriptInterface(SDKJSMethod.JS_INTERFACE_NAME);
            if (sdkWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) sdkWebView.getParent()).removeView(sdkWebView);
            }
            sdkWebView.destroy();
            sdkWebView = null;
        }
    }

    /**
     * Goes back in the page's history; at its start the activity closes.
     */
    @Override
    public void onBackPressed() {
        // Once the web view is gone, back always closes the activity.
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Empty here; a subclass overrides it to react to the page's scrolling.
     */
    @Override
    public void onWebviewScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }
}
