/*
 * Holds the float menu config as read from the server: the on/off state, a URL, the background and
 * ball icon URLs, and the list of entries. DownloadManager reads the image URLs from it, and a
 * missing entry list comes back as null.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * The float menu's config as the server sends it (fields named as in its JSON).
 */
public class FunctionInfo {

    /** "0" turns the float ball off. */
    private String sdk_state;

    private String sdk_url;

    private String sdk_bg_url;

    private String sdk_icon;

    private List<MenuFunctionInfo> function_lists;

    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public String getSdk_bg_url() {
        return sdk_bg_url;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }
}
