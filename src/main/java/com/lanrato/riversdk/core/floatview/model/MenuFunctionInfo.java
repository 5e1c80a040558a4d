/*
 * Holds one float menu entry as the server describes it: its id, type, name and per-language
 * names, how and where it opens, its icon URL and its unread mark. Only the unread mark can be
 * changed after loading, through setHAS_RED_POINT.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.util.Map;

/**
 * One entry of the float menu (fields named as in the server's JSON).
 */
public class MenuFunctionInfo {

    private String FUNCTION_CONFIG_ID;

    private String FUNCTION_TYPE;

    private String FUNCTION_NAME;

    /** Language tag to the entry's name in that language. */
    private Map FUNCTION_LANG_NAME;

    /** "browser" or "webview". */
    private String FUNCTION_OPEN;

    private String FORWARD_LINK;

    private String FUNCTION_ICON;

    /** "1" while the entry is unread. */
    private String HAS_RED_POINT;

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public Map getFUNCTION_LANG_NAME() {
        return FUNCTION_LANG_NAME;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String hasRedPoint) {
        this.HAS_RED_POINT = hasRedPoint;
    }
}
