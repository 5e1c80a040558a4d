/*
 * Forwards a request for a url to the shared HttpClient without a RequestEntity. NotifyApi's
 * requests, by contrast, build one with the session fields and a sign.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;

import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.net.HttpClient;

import org.json.JSONObject;

/**
 * Plain JSON requests of the web-view cache.
 */
public class WebViewHttpUtils {

    /**
     * GETs the url; the reply's "data" object reaches onSuccess on the main thread.
     */
    public static void getJson(Context context, String url, Callback<JSONObject> callback) {
        HttpClient.getInstance().sendRequest(url, null, callback);
    }
}
