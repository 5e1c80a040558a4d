/*
 * Builds the HTTPS base URL of each backend service from a fixed subdomain, a region host and a
 * root domain, and lists the relative paths and page names used under those bases. The region host
 * and root domain are not fixed here. They must be assigned before any URL getter runs, since
 * string concatenation turns an unset field into the text "null".
 */
package com.lanrato.riversdk.global.constant;

import com.lanrato.riversdk.core.constant.BaseUrlConstants;

public class GlobalUrlConstants extends BaseUrlConstants {

    public static final String HTTPS_SCHEME = "https://";

    public static final String DOT = ".";

    public static final String SLASH = "/";

    public static final String DOMAIN_COM = "com";

    public static final String DOMAIN_NAME = "example";

    /**
     * Both fields start as null and are not final; volatile makes a value written by one thread
     * visible to getter calls on any other thread.
     */
    public static volatile String ROOT_DOMAIN ;

    public static volatile String REGION_HOST ;


    public static final String PASSPORT_SUBDOMAIN = "gpassport";

    public static final String SUPPORT_SUBDOMAIN = "gsupport";

    public static final String ABRES_SUBDOMAIN = "gabres";

    public static final String FB_APPS_SUBDOMAIN = "gfbapps";

    public static final String STORE_SUBDOMAIN = "gstore";

    public static final String EVENTS_API_SUBDOMAIN = "geventsapi";

    public static final String COLLECT_DATA_SUBDOMAIN = "gcollectdata";

    public static String getPassportUrl(){
        return HTTPS_SCHEME + PASSPORT_SUBDOMAIN + DOT + REGION_HOST + DOT + ROOT_DOMAIN + SLASH;
    }

    public static String getSupportUrl(){
        return HTTPS_SCHEME + SUPPORT_SUBDOMAIN + DOT + REGION_HOST + DOT + ROOT_DOMAIN + SLASH;
    }

    public static String getAbresUrl(){
        return HTTPS_SCHEME + ABRES_SUBDOMAIN + DOT + REGION_HOST + DOT + ROOT_DOMAIN + SLASH;
    }

    public static String getFbAppsUrl(){
        return HTTPS_SCHEME + FB_APPS_SUBDOMAIN + DOT + REGION_HOST + DOT + ROOT_DOMAIN + SLASH;
    }

    public static String getStoreUrl(){
        return HTTPS_SCHEME + STORE_SUBDOMAIN + DOT + REGION_HOST + DOT + ROOT_DOMAIN + SLASH;
    }

    public static String getEventsApiUrl(){
        return HTTPS_SCHEME + EVENTS_API_SUBDOMAIN + DOT + REGION_HOST + DOT + ROOT_DOMAIN + SLASH;
    }
    public static String getCollectDataUrl(){
        return HTTPS_SCHEME + COLLECT_DATA_SUBDOMAIN + DOT + REGION_HOST + DOT + ROOT_DOMAIN + SLASH;
    }


    public static final String INSTALL_INFO_PATH = "install_info";

    public static final String ADD_SERVER_PATH = "add_server";

    public static final String DIRECT_LOGIN_PATH = "direct_login";

    public static final String REGISTER_PATH = "register/sdk_register";

    public static final String LOGIN_PATH = "login/sdk_login";

    // 第三方登录
    public static final String FACEBOOK_LOGIN_PATH = "facebook/sdk_login";
    public static final String GOOGLE_LOGIN_PATH = "google/sdk_login";
    public static final String MIGRATE_CODE_PATH = "migrate_code";
    public static final String TWITTER_LOGIN_PATH = "twitter/sdk_login";
    public static final String NAVER_LOGIN_PATH = "naver/sdk_login";
    public static final String LINE_LOGIN_PATH = "line/sdk_login";


    public static final String GOOGLE_BIND_PATH = "google/sdk_bind";
    public static final String FACEBOOK_BIND_PATH = "facebook/sdk_bind";
    public static final String TWITTER_BIND_PATH = "twitter/sdk_bind";
    public static final String LINE_BIND_PATH = "line/sdk_bind";
    public static final String NAVER_BIND_PATH = "naver/sdk_bind";


    public static final String GOOGLE_UNBIND_PATH = "google/sdk_unbind";
    public static final String FACEBOOK_UNBIND_PATH = "facebook/sdk_unbind";
    public static final String TWITTER_UNBIND_PATH = "twitter/sdk_unbind";
    public static final String LINE_UNBIND_PATH = "line/sdk_unbind";
    public static final String NAVER_UNBIND_PATH = "naver/sdk_unbind";

    public static final String MOBILE_OPEN_PATH = "isMobileOpen2";

    public static final String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";

    public static final String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";


    public static final String ONE_STORE_SUBMIT_PATH = "one_store/submit";
    public static final String ONE_STORE_CALLBACK_PATH = "one_store/callback_v5";

    public static final String DIR_LOGIN_PATH = "login/dirLogin";

    /**
     * The part after # is a URL fragment, which browsers keep on the client instead of sending in
     * the request. The page script, not the server, reads the route such as /mylist.
     */
    public static final String SUPPORT_MY_LIST_PATH = "platform/support.html#/mylist"; // 在线客服

    /**
     * Unlike its neighbours this is not final, so any code may reassign it and later reads see the
     * new value.
     */
    public static String REGIST_PROFILE_PATH = "platform/passport.html#/registProfile";

    public static final String STARTUP_LOGIN_CV_PATH = "startup_login_cv";

    public static final String GAME_VERIFY_PATH = "game_verify";

    public static final String SERVICE_AGREEMENT_PATH = "center/servicePrivicy/service";
    public static final String PRIVACY_POLICY_PATH = "center/servicePrivicy/privicy";


    public static final String PASSPORT_HOME_PATH = "platform/passport.html#/home";

    public static final String FIND_PWD_PATH = "platform/passport.html#/findPwd";
    public static final String STORE_SELECT_PATH = "platform/store.html#/select";
    public static final String STORE_PAY_PATH = "platform/store.html#/pay";
    public static final String INSTALL_SERVICE_PATH = "platform/passport.html#/installService";
    public static final String EXECUTE_PATH = "river_sdk/execute";
    public static final String PIXEL_GIF_NAME = "ps.gif";

    public static final String COLLECT_TOKEN_PATH = "game_message/collect_token";

    public static final String OPEN_TIMES_PATH = "game_message/open_times";

    public static final String WEBVIEW_PULL_PATH ="webview_op/pull";

    /**
     * These equal the last path segment of PRIVACY_POLICY_PATH and SERVICE_AGREEMENT_PATH.
     */
    public static final String PRIVACY_NAME = "privicy";
    public static final String SERVICE_NAME = "service";

    //单独配置越语页面名称
    public static final String VN_PAGE_NAME = "vn.html";

}
