/*
 * LogoProvider that switches to CHANNEL_PARTNER when the country code contains "vi". In that case
 * it fills its own image names and one URL for both terms and privacy. Any other code defers
 * wholly to DefaultLogoProvider.
 */
package com.lanrato.riversdk.global.logo;

import com.lanrato.riversdk.global.logo.model.ImageInfo;
import com.lanrato.riversdk.global.logo.model.LogoConfig;
import com.lanrato.riversdk.global.logo.model.UrlConfig;

/**
 * 越南语地区使用合作渠道的图片和条款链接，其他地区使用默认配置
 */
public class PartnerLogoProvider extends DefaultLogoProvider {

    public static final String TERMS_URL = "https://partner.example/dieu-khoan";

    @Override
    public String getChannelName() {
        if (isViLocale()) {
            return LogoConfig.CHANNEL_PARTNER;
        }
        return super.getChannelName();
    }

    @Override
    public void fillLogos(LogoConfig logoConfig) {
        // The branches are exclusive: the partner branch never calls super, so it must set both
        // the image info and the URL config itself.
        if (isViLocale()) {
            //图片
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setSdkIcon("g1_sdk_icon_funtap");
            imageInfo.setDefaultSdkLogo("g1_sdk_default_logo_funtap");
            imageInfo.setFloatViewLogo("g1_sdk_floatview_logo_funtap");
            logoConfig.setImageInfo(imageInfo);
            //条款和隐私政策使用同一链接
            UrlConfig urlConfig = new UrlConfig();
            urlConfig.setTermsUrl(TERMS_URL);
            // Setting privacy as well as terms keeps UrlConfig.isValid true.
            urlConfig.setPrivacyUrl(TERMS_URL);
            logoConfig.setUrlConfig(urlConfig);
        } else {
            super.fillLogos(logoConfig);
        }
    }

    private boolean isViLocale() {
        // This is a case-sensitive substring test: "vi" and "vi_VN" match, while "VN" does not.
        if (getCountryCode().contains("vi")) {
            return true;
        }
        return false;
    }

}
