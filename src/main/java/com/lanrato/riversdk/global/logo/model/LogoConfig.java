/*
 * Bundles a channel's image info and URL config; the CHANNEL_ constants are the names the
 * LogoProvider classes return.
 */
package com.lanrato.riversdk.global.logo.model;

public class LogoConfig {

    public static final String CHANNEL_DEFAULT = "37games";
    public static final String CHANNEL_VI = "100d";
    public static final String CHANNEL_PARTNER = "funtap";

    private ImageInfo imageInfo;
    private UrlConfig urlConfig;

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(final ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    public void setUrlConfig(final UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    /**
     * 图片和链接都要有才算配置完成
     */
    public boolean isReady() {
        // The null checks come first, so isComplete and isValid are never called on null; a
        // freshly built LogoConfig returns false.
        return imageInfo != null && imageInfo.isComplete() &&
                urlConfig != null && urlConfig.isValid();
    }


}
