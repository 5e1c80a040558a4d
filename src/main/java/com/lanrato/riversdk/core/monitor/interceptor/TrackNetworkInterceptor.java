package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Tells RiverDataMonitor whether a loaded url was served from the web-view cache.
 */
public interface TrackNetworkInterceptor {

    /**
     * @return true when the url counts as a cached (preloaded) resource
     */
    boolean intercept(String url);
}
