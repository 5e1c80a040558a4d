/*
 * Carries the manifest. WebViewCacheManager serializes it with Gson under these field names, so
 * renaming a field changes the JSON saved in preferences.
 */
package com.lanrato.riversdk.core.webveiew.model;

import java.util.List;

/**
 * The preload manifest of web pages: the pages ("htmls"), whether to preload them ("preload",
 * 1 = on) and their resources ("lists").
 */
public class CacheEntryData {

    private List<String> htmls;
    private int preload;
    private List<CacheEntry> lists;

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public int getPreload() {
        return preload;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }
}
