/*
 * Base LogoProvider that reports CHANNEL_DEFAULT. It fills a LogoConfig with a fixed set of image
 * names and with terms and privacy URLs from WebUrlUtils. Subclasses use getCountryCode to choose
 * region-specific assets and call back into these methods otherwise.
 */
package com.lanrato.riversdk.global.logo;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.SystemUtils;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.global.logo.model.ImageInfo;
import com.lanrato.riversdk.global.logo.model.LogoConfig;
import com.lanrato.riversdk.global.logo.model.UrlConfig;
import com.lanrato.riversdk.global.webview.utils.WebUrlUtils;

public class DefaultLogoProvider implements LogoProvider {

    @Override
    public String getChannelName() {
        return LogoConfig.CHANNEL_DEFAULT;
    }

    @Override
    public void fillLogos(final LogoConfig logoConfig) {
        //图片
        ImageInfo imageInfo = new ImageInfo();
        // These are plain name strings; this class does not check that they resolve to anything.
        imageInfo.setSdkIcon("g1_sdk_icon");
        imageInfo.setDefaultSdkLogo("g1_sdk_default_logo");
        imageInfo.setFloatViewLogo("g1_sdk_floatview_logo");
        logoConfig.setImageInfo(imageInfo);
        //H5链接
        UrlConfig urlConfig = new UrlConfig();
        // If WebUrlUtils returns an empty or null URL, LogoConfig.isReady will report false.
        urlConfig.setTermsUrl(WebUrlUtils.getTermsUrl());
        urlConfig.setPrivacyUrl(WebUrlUtils.getPrivacyUrl());
        logoConfig.setUrlConfig(urlConfig);
    }

    /**
     * Prefers the country code held by ConfigManager, and asks SystemUtils only when that code is
     * null or empty.
     */
    protected String getCountryCode() {
        String countryCode = ConfigManager.getInstance().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = SystemUtils.getCountryCode();
        }
        return countryCode;
    }

}
