/*
 * Builds and starts the intents that show the SDK's web pages. getWebUrl maps a
 * WebViewUtil.WebType to a URL and adds uid and token for pages that need a login. The private
 * createIntent wraps any URL for SDKWebActivity together with the content-view and JS-method class
 * names. The many public entry points are thin wrappers that end either in start or startForResult
 * for the in-app page, or in openBrowser for an external app.
 */
package com.lanrato.riversdk.global.webview.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.global.constant.GlobalConstants;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.webview.utils.WebUrlUtils;

/**
 * Opens the SDK's web pages: in SDKWebActivity (hosting GlobalWebContentView) or in the external
 * browser. A page kind's URL comes from getWebUrl; the Bundle's entries (e.g. "url",
 * "purchase_info") travel to the page's DataBundle.
 */
public class WebViewLauncher {
    public static final String TAG = "WebViewLauncher";

    /** Bundle key of a link given by the caller (float menu, push). */
    public static final String URL_KEY = IContentView.URL_KEY;

    /**
     * The page URL of a kind, with the session where the page needs a login.
     */
    public static String getWebUrl(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        switch (type) {
            case ACCOUNT:
                // ACCOUNT, WRITE_USER_INFO and RECHARGE always pass through appendSession, and FAQ
                // does so inside getHelpCenterUrl; an empty uid or token is left out by
                // WebUrlUtils.
                return WebUrlUtils.appendSession(GlobalUrlConstants.getPassportUrl() + GlobalUrlConstants.PASSPORT_HOME_PATH);
            case FAQ:
                return WebUrlUtils.getHelpCenterUrl();
            case WRITE_USER_INFO:
                return WebUrlUtils.appendSession(GlobalUrlConstants.getPassportUrl() + GlobalUrlConstants.REGIST_PROFILE_PATH);
            case RECHARGE:
                return WebUrlUtils.appendSession(GlobalUrlConstants.getStoreUrl() + GlobalUrlConstants.STORE_PAY_PATH);
            default:
                // FLOATVIEW_MENU, NOTIFICATION_FUNCTION: the caller's link
                String url = bundle == null ? null : bundle.getString(URL_KEY);
                return WebUrlUtils.appendSession(WebUrlUtils.normalizeUrl(url));
        }
    }

    /**
     * The intent of the in-app page of a kind; the bundle's entries go with it.
     */
    public static Intent createIntent(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        return createIntent(activity, getWebUrl(activity, type, bundle), bundle);
    }

    public static void start(Activity activity, Intent intent) {
        // The logged extras include the page URL with its uid and token.
        LogHelper.d(TAG, "start " + intent.getExtras());
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, WebViewUtil.WebType type, Bundle bundle, int requestCode) {
        // The result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(createIntent(activity, type, bundle), requestCode);
    }

    public static void openWebView(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        start(activity, createIntent(activity, type, bundle));
    }

    public static void startWebView(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        openWebView(activity, type, bundle);
    }

    /** Opens the URL in the in-app page. */
    public static void openUrl(Activity activity, String url) {
        start(activity, createIntent(activity, url, null));
    }

    /** Opens a bundled (file:///android_asset/...) or given URL in the in-app page. */
    public static void openLocalUrl(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void openPolicyPage(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void openHelpPage(Activity activity, String url) {
        openUrl(activity, url);
    }

    /** Opens the URL in the external browser. */
    public static void open(Activity activity, String url) {
        openBrowser(activity, url);
    }

    public static void openBrowser(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        openBrowser(activity, getWebUrl(activity, type, bundle));
    }

    public static void openBrowser(Activity activity, String url) {
        LogHelper.d(TAG, "openBrowser url=" + url);
        try {
            // An implicit ACTION_VIEW intent; Uri.parse does not validate, so a malformed URL
            // shows up only as no app able to open it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // The failure is only logged; the caller is not told the page did not open.
            LogHelper.e(TAG, "no browser opens url=" + url);
        }
    }

    private static Intent createIntent(Activity activity, String url, Bundle bundle) {
        Intent intent = new Intent(activity, SDKWebActivity.class);
        if (bundle != null) {
            // The caller's extras go in first so the fixed keys written afterward win: a bundle
            // "url" entry is replaced by the URL from getWebUrl, which for link-based types was
            // itself built from that entry.
            intent.putExtras(bundle);
        }
        intent.putExtra(SDKWebActivity.IVIEW_CLASS_PATH, GlobalConstants.WEB_CONTENT_VIEW_CLASS);
        intent.putExtra(IContentView.JS_METHOD_CLASS_KEY, GlobalConstants.JS_METHOD_CLASS);
        intent.putExtra(URL_KEY, url);
        return intent;
    }
}
