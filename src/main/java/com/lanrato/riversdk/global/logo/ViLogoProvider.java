/*
 * LogoProvider that keeps DefaultLogoProvider's URLs. When the country code contains "vi", it
 * swaps in an alternate image set and reports CHANNEL_VI.
 */
package com.lanrato.riversdk.global.logo;

import com.lanrato.riversdk.global.logo.model.ImageInfo;
import com.lanrato.riversdk.global.logo.model.LogoConfig;

/**
 * 越南语地区的icon、logo、悬浮窗logo使用_100d资源
 */
public class ViLogoProvider extends DefaultLogoProvider {

    @Override
    public String getChannelName() {
        if (isViLocale()) {
            return LogoConfig.CHANNEL_VI;
        }
        return super.getChannelName();
    }

    @Override
    public void fillLogos(LogoConfig logoConfig) {
        // super runs first, so the URL config is always the default one and only the images are
        // replaced afterwards.
        super.fillLogos(logoConfig);
        if (isViLocale()) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setSdkIcon("g1_sdk_icon_100d");
            imageInfo.setDefaultSdkLogo("g1_sdk_default_logo_100d");
            imageInfo.setFloatViewLogo("g1_sdk_floatview_logo_100d");
            logoConfig.setImageInfo(imageInfo);
        }
    }

    private boolean isViLocale() {
        // Same substring test as PartnerLogoProvider: "vi_VN" matches, while "VN" does not.
        if (getCountryCode().contains("vi")) {
            return true;
        }
        return false;
    }
}
