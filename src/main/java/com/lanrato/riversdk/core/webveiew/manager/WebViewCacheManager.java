package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * Keeps the web preload manifest in the SDK's preferences.
 */
public class WebViewCacheManager {

    public static final String PREFS_NAME = "riversdk_prefs";
    public static final String CACHE_DATA_KEY = "WEBVIEW_CACHE_DATA";

    private static volatile WebViewCacheManager instance;

    private WebViewCacheManager() {
    }

    public static WebViewCacheManager getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheManager.class) {
                if (instance == null) {
                    instance = new WebViewCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Saves the manifest as JSON, replacing the one saved before.
     */
    public void saveCacheData(Context context, CacheEntryData data) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(CACHE_DATA_KEY, GsonUtils.getGson().toJson(data))
                .apply();
    }
}
