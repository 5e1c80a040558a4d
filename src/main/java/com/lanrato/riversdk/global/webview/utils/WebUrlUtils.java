/*
 * Builds the SDK's page URLs from GlobalUrlConstants hosts and paths and appends query parameters.
 * Each append helper fills an insertion-ordered map and hands it to appendParams. appendParams
 * splits off any fragment, picks "?" or "&", skips empty values, URL-encodes the rest and
 * reattaches the fragment. Session values come from GameInfoManager and game values from
 * ConfigManager at call time, so a URL reflects the state when it is built.
 */
package com.lanrato.riversdk.global.webview.utils;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URLs of the SDK's web pages and the query parameters they carry. Parameters go before any "#"
 * route; empty values are left out.
 */
public class WebUrlUtils {
    public static final String TAG = "WebUrlUtils";

    public static final String UID_PARAM = "uid";
    public static final String TOKEN_PARAM = "token";
    public static final String GAME_CODE_PARAM = "gameCode";
    public static final String PRODUCT_ID_PARAM = "productId";
    public static final String LANGUAGE_PARAM = "language";
    public static final String LOGIN_DIR_PARAM = "loginDir";

    public static String getTermsUrl() {
        return GlobalUrlConstants.getSupportUrl() + GlobalUrlConstants.SERVICE_AGREEMENT_PATH;
    }

    public static String getPrivacyUrl() {
        return GlobalUrlConstants.getSupportUrl() + GlobalUrlConstants.PRIVACY_POLICY_PATH;
    }

    public static String getUserAgreementUrl() {
        return getTermsUrl();
    }

    public static String getPrivacyPolicyUrl() {
        return getPrivacyUrl();
    }

    /** Customer service (also the FAQ page), with the session when logged in. */
    public static String getHelpCenterUrl() {
        return appendSession(GlobalUrlConstants.getSupportUrl() + GlobalUrlConstants.SUPPORT_MY_LIST_PATH);
    }

    /** Direct-login address on the passport host. */
    public static String getLoginPath() {
        return GlobalUrlConstants.getPassportUrl() + GlobalUrlConstants.DIR_LOGIN_PATH;
    }

    /**
     * A link as the game or server gives it: trimmed, and "https://" added when it has no scheme.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        // Any text lacking "://" is taken as needing a scheme, so "example.test/a" becomes
        // HTTPS_SCHEME + "example.test/a"; blank input stays blank rather than becoming a lone
        // scheme.
        if (!url.isEmpty() && !url.contains("://")) {
            return GlobalUrlConstants.HTTPS_SCHEME + url;
        }
        return url;
    }

    /** Adds the logged-in user's uid and login token. */
    public static String appendSession(String url) {
        // LinkedHashMap keeps uid ahead of token in the query.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put(UID_PARAM, GameInfoManager.getInstance().getUid());
        params.put(TOKEN_PARAM, GameInfoManager.getInstance().getLoginToken());
        return appendParams(url, params);
    }

    /** Adds the game code, product id and language. */
    public static String appendCommonParams(String url) {
        DataBundle config = ConfigManager.getInstance().getSdkConfig();
        Map<String, String> params = new LinkedHashMap<String, String>();
        // A missing config gives null values, which appendParams drops rather than writing
        // "gameCode=null".
        params.put(GAME_CODE_PARAM, config == null ? null : config.getStringData("GAMECODE"));
        params.put(PRODUCT_ID_PARAM, config == null ? null : config.getStringData("PRODUCTID"));
        params.put(LANGUAGE_PARAM, GameInfoManager.getInstance().getLanguage());
        return appendParams(url, params);
    }

    /** Adds "loginDir": the direct-login address with the session, for a page opened outside. */
    public static String appendLoginDir(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The login address already carries its own "?uid=..&token=.."; encode turns its "?", "&"
        // and "=" into %3F, %26 and %3D, so it stays one loginDir value.
        params.put(LOGIN_DIR_PARAM, appendSession(getLoginPath()));
        return appendParams(url, params);
    }

    private static String appendParams(String url, Map<String, String> params) {
        if (url == null) {
            url = "";
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder builder = new StringBuilder(url);
        // Checks only the part before the fragment, so a "?" inside the route does not count.
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            builder.append(separator).append(entry.getKey()).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        // The logged URL includes the login token.
        LogHelper.d(TAG, "url=" + builder + fragment);
        return builder + fragment;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this fallback, which returns
            // the value unencoded, does not run in practice.
            return value;
        }
    }
}
