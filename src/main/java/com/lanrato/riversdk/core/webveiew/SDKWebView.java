/*
 * WebView with JavaScript, DOM storage and wide-viewport overview mode turned on. It uses
 * BaseWebView as its client and a chrome client that drives an optional progress bar. Scroll
 * changes go to a callback if one is set, and invokeJSMethod builds a call expression and
 * evaluates it on the view's thread.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The SDK's web view: scripts and DOM storage on, loading progress shown on the given bar, and
 * page functions called through invokeJSMethod.
 */
public class SDKWebView extends WebView {
    public static final String TAG = "SDKWebView";

    /**
     * Told when the page scrolls.
     */
    public interface WebviewScroolCallback {
        void onWebviewScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private final ProgressBar progressBar;
    /**
     * Null until setWebviewScroolCallback is called; until then, scrolls are ignored.
     */
    private WebviewScroolCallback scroolCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public SDKWebView(Activity activity, ProgressBar progressBar) {
        super(activity);
        this.progressBar = progressBar;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebViewClient(new BaseWebView(activity));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                showProgress(newProgress);
            }
        });
    }

    public void setWebviewScroolCallback(WebviewScroolCallback callback) {
        this.scroolCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scroolCallback != null) {
            scroolCallback.onWebviewScroll(l, t, oldl, oldt);
        }
    }

    /**
     * Calls the page function {@code method} with {@code args}, the argument list as script text
     * (e.g. {@code "a",""}). Runs on the view's thread, so it may be called from any thread.
     */
    public void invokeJSMethod(String method, String args) {
        // Example: method "onShare" with args "1,2" gives onShare(1,2), and null args give
        // onShare(). args are inserted as script text, not quoted.
        final String script = method + "(" + (args == null ? "" : args) + ")";
        LogHelper.d(TAG, "invokeJSMethod " + script);
        // post queues the call on the view's thread, where evaluateJavascript must run; its result
        // is discarded through the null callback.
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private void showProgress(int progress) {
        if (progressBar == null) {
            return;
        }
        // At 100 or above the load is done and the bar is hidden. Below 100 the bar is shown with
        // that value, so a new load shows it again.
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }
}
