/*
 * WebViewClient for SDK pages. Loads of http, https and file URLs are left to the WebView, while
 * any other scheme is handed to the system as an ACTION_VIEW intent. Request interception asks
 * WebViewCacheInterceptor first. The activity or dialog given at construction supplies the context
 * for those intents.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;

/**
 * Web view client of the SDK pages: http(s) links stay in the page, other schemes (market:,
 * intent:, mailto: ...) go to the app that handles them; preloaded pages come from the cache.
 */
public class BaseWebView extends WebViewClient {
    public static final String TAG = "BaseWebView";

    protected Activity mActivity;
    /** The dialog that hosts the page, when it is not an activity's own. */
    protected Dialog mDialog;

    public BaseWebView(Activity activity) {
        this.mActivity = activity;
    }

    public BaseWebView(Activity activity, Dialog dialog) {
        this.mActivity = activity;
        this.mDialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself; a null URL also takes this path.
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return false;
        }
        // Context order: the activity, else the dialog's context, else the WebView's own context.
        Context context = mActivity != null ? mActivity : (mDialog != null ? mDialog.getContext() : view.getContext());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "no app opens url=" + url);
        }
        // Returns true even when no app could open the URL, so the WebView never tries to load a
        // scheme it cannot show.
        return true;
    }

    /**
     * Preloaded pages and resources come from the cache (WebViewCacheInterceptor), the rest from
     * the network.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse cached = WebViewCacheInterceptor.interceptRequest(url);
        // A null from the interceptor means there is no cached copy, so the default network load
        // is used.
        return cached != null ? cached : super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogHelper.d(TAG, "onPageFinished url=" + url);
    }
}
