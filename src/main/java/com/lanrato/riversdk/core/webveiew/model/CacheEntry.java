/*
 * Holds one resource url, which saveCacheData adds to the download list.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * One resource of the preload manifest.
 */
public class CacheEntry {

    private String url;

    public String getUrl() {
        return url;
    }
}
