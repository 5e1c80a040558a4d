/*
 * Fetches the list of web resources to cache from the events API, parses it into CacheEntryData,
 * and makes relative HTML paths absolute using the abres base url. When the preload flag is 1, it
 * registers a network tracking interceptor for those resources, hands the rewritten HTML list to
 * the base interceptor, and saves the data via WebViewCacheManager. Otherwise it switches
 * interception off. Either way the caller receives the data with request id 1.
 */
package com.lanrato.riversdk.global.webview;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewHttpUtils;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 缓存资源全球服拦截器
 */
public class GlobalWebviewInterceptor extends WebViewCacheInterceptor {
    public GlobalWebviewInterceptor(Config config) {
        super(config);
    }

    public void getStaticResourceList(final Callback<CacheEntryData> callback) {
        String host = GlobalUrlConstants.getEventsApiUrl();
        // The request url is the events API host followed by webview_op/pull.
        String url = host + "webview_op/pull";
        WebViewHttpUtils.getJson(mContext, url, new Callback<JSONObject>() {
            @Override
            public void onSuccess(int reqId, JSONObject data) {
                handleSuccessResult(mContext, data, callback);
            }

            @Override
            public void onFailure(int reqId, String error) {
                callback.onFailure(reqId, error);
            }

            @Override
            public void onError(int reqId, String error) {
                callback.onError(reqId, error);
            }
        });
    }

    private void handleSuccessResult(final Context context, JSONObject data,
                                            final Callback<CacheEntryData> callback) {
        Gson gson = GsonUtils.getGson();
        final CacheEntryData cacheEntryData;
        // A Gson parse exception is reported through onError with request id 0 and the exception
        // text, and processing stops.
        try {
            cacheEntryData = gson.fromJson(data.toString(), CacheEntryData.class);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(0, e.toString());
            return;
        }

        // Parsing can also yield null without throwing; that case is logged with the raw JSON and
        // reported as an error with id 0.
        if (cacheEntryData == null) {
            LogHelper.e(TAG, "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!");
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = " + StringUtils.nullSafeString(data));
            callback.onError(0, "unknown error!!");
            return;
        }

        List<String> htmls = cacheEntryData.getHtmls();
        final List<String> modifiedHtmls = new ArrayList<>();
        for (String htmlUrl : htmls) {
            StringBuilder builder = new StringBuilder(htmlUrl);
            // Entries not starting with http (https included) count as relative. The abres base
            // loses its last character and is prefixed, so a base of B/ and an entry /p.html give
            // B/p.html.
            if (!htmlUrl.startsWith("http")) {
                String abresUrl = GlobalUrlConstants.getAbresUrl();
                abresUrl = abresUrl.substring(0, abresUrl.length() - 1);
                builder.insert(0, abresUrl);
            }
            LogHelper.d(TAG,"modified html url=" + builder);
            modifiedHtmls.add(builder.toString());
        }
        cacheEntryData.setHtmls(modifiedHtmls);

        // Any preload value other than 1, including 0, disables interception and skips both
        // interceptor registration and cache saving.
        if (cacheEntryData.getPreload() != 1) {
            closeIntercept();
            LogHelper.i(TAG, "the preload feature is closed.");
            callback.onSuccess(1, cacheEntryData);
        } else {
            // Returns true when the requested url is a substring of any rewritten HTML url or any
            // list entry url; for example, p.html matches B/p.html.
            TrackNetworkInterceptor trackNetworkInterceptor = new TrackNetworkInterceptor() {
                @Override
                public boolean intercept(String url) {
                    if (modifiedHtmls != null) {
                        for (String htmlUrl : modifiedHtmls) {
                            if (htmlUrl.contains(url)) {
                                return true;
                            }
                        }
                    }

                    if (cacheEntryData.getLists() != null) {
                        for (CacheEntry cacheUrlEntry : cacheEntryData.getLists()) {
                            if (cacheUrlEntry.getUrl().contains(url)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };
            // The interceptor, the HTML list and the saved cache all use the rewritten absolute
            // urls, and success is reported only after the save call returns.
            RiverDataMonitor.getInstance().addTrackNetworkInterceptor(trackNetworkInterceptor);
            setHtmlList(modifiedHtmls);
            WebViewCacheManager.getInstance().saveCacheData(context, cacheEntryData);
            callback.onSuccess(1, cacheEntryData);
        }
    }
}
