/*
 * Serves preloaded web pages from the app cache to the SDK's web views. Every constructed
 * interceptor stores itself in the static field current, and the static interceptRequest reads
 * only that field, so the last one built is the one that answers. A subclass loads the manifest
 * through getStaticResourceList, then calls closeIntercept or setHtmlList. Files are located
 * through WebViewCacheManager.getCacheFile, the same path the downloads were written to.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Web page caching. A region's subclass pulls the preload manifest in getStaticResourceList and
 * either closes interception or hands over the pages to cache; the SDK's web views then get the
 * cached copies through {@link #interceptRequest(String)}.
 */
public abstract class WebViewCacheInterceptor {
    protected static final String TAG = "WebViewCacheInterceptor";

    /**
     * Settings of an interceptor: the context it works in.
     */
    public static class Config {
        protected final Context context;

        public Config(Context context) {
            // Only the application context is kept, so the interceptor, which ends up in a static
            // field, holds no Activity.
            this.context = context.getApplicationContext();
        }
    }

    /**
     * What the SDK hands to the interceptor's constructor (through ClassFactory).
     */
    public static class Builder extends Config {
        public Builder(Context context) {
            super(context);
        }
    }

    protected Context mContext;
    /** False once the manifest turns preloading off. */
    protected volatile boolean mIntercept = true;
    /** The pages to cache, as full URLs. */
    protected List<String> mHtmlList = new ArrayList<String>();

    /** The interceptor the SDK made last (BaseSDKApi.initWebInterceptor). */
    private static volatile WebViewCacheInterceptor current;

    public WebViewCacheInterceptor(Config config) {
        this.mContext = config.context;
        // Replaces any earlier interceptor; from here on, the earlier one is no longer consulted
        // by interceptRequest.
        current = this;
    }

    /**
     * The cached copy of a preloaded page or resource, or null (the network answers): before an
     * interceptor exists, after closeIntercept, and for a url that was not fetched.
     */
    public static WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor interceptor = current;
        if (interceptor == null || !interceptor.mIntercept || url == null) {
            return null;
        }
        try {
            // Query and fragment are cut before the type is guessed, so "a/index.html?v=2" is
            // guessed from "a/index.html" as text/html; a name the table does not know gives a
            // null MIME type. The FileInputStream opens only when the file exists, which is how
            // unfetched urls fall through to the network.
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(url.split("[?#]")[0]), "UTF-8",
                    new FileInputStream(WebViewCacheManager.getInstance().getCacheFile(interceptor.mContext, url)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Pulls the preload manifest; the callback gets it once.
     */
    public abstract void getStaticResourceList(Callback<CacheEntryData> callback);

    protected void closeIntercept() {
        LogHelper.i(TAG, "intercept closed");
        // The field is volatile so the thread the web view calls interceptRequest on sees the
        // change at once.
        mIntercept = false;
        // A new empty list is assigned instead of calling clear(), so a list handed in through
        // setHtmlList is not emptied under its owner.
        mHtmlList = new ArrayList<String>();
    }

    protected void setHtmlList(List<String> htmlList) {
        mHtmlList = htmlList;
    }
}
