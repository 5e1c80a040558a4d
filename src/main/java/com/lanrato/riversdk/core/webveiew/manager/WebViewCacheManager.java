/*
 * Stores the preload manifest and the downloaded copies it lists. saveCacheData writes the
 * manifest as JSON into preferences and collects the page urls plus each listed resource's url. A
 * TaskExecutor thread then downloads each url to the path getCacheFile derives.
 * WebViewCacheInterceptor derives the same path for an incoming request, so both sides must keep
 * going through getCacheFile.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.floatview.download.DownloadManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the web preload manifest in the SDK's preferences and copies of its pages and resources in
 * the app's cache, where the SDK's web views are answered from (WebViewCacheInterceptor).
 */
public class WebViewCacheManager {

    public static final String PREFS_NAME = "riversdk_prefs";
    public static final String CACHE_DATA_KEY = "WEBVIEW_CACHE_DATA";

    private static final String DIR_NAME = "g1_webview_cache";

    private static volatile WebViewCacheManager instance;

    private WebViewCacheManager() {
    }

    /**
     * Double-checked locking; because instance is volatile, a second thread never sees a
     * half-built object.
     */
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
     * Saves the manifest as JSON, replacing the one saved before, and fetches its pages and listed
     * resources into the cache on a background thread.
     */
    public void saveCacheData(final Context context, CacheEntryData data) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(CACHE_DATA_KEY, GsonUtils.getGson().toJson(data))
                .apply();
        // The urls are copied into a new list, so the background task iterates its own list and
        // not the manifest's, which a caller could change afterwards.
        final List<String> urls = new ArrayList<String>(data.getHtmls());
        if (data.getLists() != null) {
            for (CacheEntry entry : data.getLists()) {
                urls.add(entry.getUrl());
            }
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    DownloadManager.getInstance().fetch(url, getCacheFile(context, url));
                }
            }
        });
    }

    /**
     * The cached copy of a page or resource, whatever its query and fragment; it exists once fetched.
     */
    public File getCacheFile(Context context, String url) {
        String key = url.split("[?#]")[0];
        // The name is the hex hash of the url without query and fragment, plus its length. For
        // example, a 20-character url hashing to 255 becomes "ff_20". Urls that differ only in
        // query share one file, as would two urls with equal hash and equal length.
        return new File(new File(context.getCacheDir(), DIR_NAME), Integer.toHexString(key.hashCode()) + "_" + key.length());
    }
}
