/*
 * Holds only the WebType enum: the set of page kinds that callers pass to choose which URL a page
 * opens.
 */
package com.lanrato.riversdk.core.webveiew.utils;

/**
 * Web page kinds the SDK opens; the launcher picks each page's URL by its kind.
 */
public class WebViewUtil {

    public enum WebType {
        ACCOUNT,                // user center
        FAQ,                    // customer service / FAQ
        WRITE_USER_INFO,        // complete the account profile
        FLOATVIEW_MENU,         // a float menu link
        NOTIFICATION_FUNCTION,  // a push notification link
        RECHARGE                // third-party recharge
    }
}
