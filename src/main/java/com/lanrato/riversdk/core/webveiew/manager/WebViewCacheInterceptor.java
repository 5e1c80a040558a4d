package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Web page caching. A region's subclass pulls the preload manifest in getStaticResourceList and
 * either closes interception or hands over the pages to cache.
 */
public abstract class WebViewCacheInterceptor {
    protected static final String TAG = "WebViewCacheInterceptor";

    /**
     * Settings of an interceptor: the context it works in.
     */
    public static class Config {
        protected final Context context;

        public Config(Context context) {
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

    public WebViewCacheInterceptor(Config config) {
        this.mContext = config.context;
    }

    /**
     * Pulls the preload manifest; the callback gets it once.
     */
    public abstract void getStaticResourceList(Callback<CacheEntryData> callback);

    protected void closeIntercept() {
        LogHelper.i(TAG, "intercept closed");
        mIntercept = false;
        mHtmlList = new ArrayList<String>();
    }

    protected void setHtmlList(List<String> htmlList) {
        mHtmlList = htmlList;
    }
}
