/*
 * Web view for the global build that adds URL tracking on top of BaseWebView's page-finished
 * handling.
 */
package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.BaseWebView;

/**
 * Passes each finished page url on to the web operation tracking.
 */
public class GlobalWebView extends BaseWebView {
    public GlobalWebView(Activity activity) {
        super(activity);
    }

    public GlobalWebView(Activity activity, Dialog dialog) {
        super(activity, dialog);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The base handling runs first; then the finished url goes to the tracking manager.
        super.onPageFinished(view, url);
        WebOperationTrackManager.getInstance().interceptUrl(url);
    }
}
