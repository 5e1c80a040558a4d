/*
 * Holds the three image names a logo channel supplies: the float view logo, the default SDK logo
 * and the SDK icon. Besides plain getters and setters, it has a completeness check that
 * LogoConfig.isReady relies on.
 */
package com.lanrato.riversdk.global.logo.model;

import android.text.TextUtils;

public class ImageInfo {

    /**
     * 悬浮窗上的logo
     */
    private String floatViewLogo;

    private String defaultSdkLogo;

    private String sdkIcon;

    public void setFloatViewLogo(final String floatViewLogo) {
        this.floatViewLogo = floatViewLogo;
    }

    public void setDefaultSdkLogo(final String defaultSdkLogo) {
        this.defaultSdkLogo = defaultSdkLogo;
    }

    public String getFloatViewLogo() {
        return floatViewLogo;
    }

    public String getDefaultSdkLogo() {
        return defaultSdkLogo;
    }

    public String getSdkIcon() {
        return sdkIcon;
    }

    public void setSdkIcon(final String sdkIcon) {
        this.sdkIcon = sdkIcon;
    }

    /**
     * 所有参数都要具备
     */
    public boolean isComplete() {
        // TextUtils.isEmpty treats null and "" alike, so a new ImageInfo, or one with any field
        // left unset, counts as incomplete.
        return !TextUtils.isEmpty(floatViewLogo) && !TextUtils.isEmpty(defaultSdkLogo) && !TextUtils.isEmpty(sdkIcon);
    }

    @Override
    public String toString() {
        // Unset fields print as null.
        return "ImageInfo{" +
                "floatViewLogo='" + floatViewLogo + '\'' +
                ", defaultSdkLogo='" + defaultSdkLogo + '\'' +
                ", sdkIcon='" + sdkIcon + '\'' +
                '}';
    }
}
