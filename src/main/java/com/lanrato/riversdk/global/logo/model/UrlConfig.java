/*
 * Holds the terms and privacy URLs for a logo channel.
 */
package com.lanrato.riversdk.global.logo.model;

import android.text.TextUtils;

public class UrlConfig {

    /**
     * 服务条款地址
     */
    private String termsUrl;

    /**
     * 隐私政策地址
     */
    private String privacyUrl;

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(final String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(final String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public boolean isValid() {
        // Both URLs must be non-null and non-empty; for example, a terms URL set with privacy left
        // null gives false.
        return !TextUtils.isEmpty(termsUrl) && !TextUtils.isEmpty(privacyUrl);
    }

}
