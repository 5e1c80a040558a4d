/*
 * Maps each supported SDK language to a language tag and a country code; fromLanguage looks a
 * constant up by country, and toString prints the tag followed by the country.
 */
package com.lanrato.riversdk.global.model;

public enum SDKLanguage {
    SIMPLIFIED_CHINESE("zh-CN", "CN"),
    ENGLISH("en-US", "US"),
    TRADITIONAL_CHINESE("zh-TW", "TW"),
    HK("zh-TW", "HK"),
    MO("zh-TW", "MO"),
    VIETNAMESE("vi-VN", "VN"),
    THAI("th-TH", "TH"),
    KOREAN("ko-KR", "KR"),
    JAPANESE("ja-JP", "JP"),
    FRENCH("fr-FR", "FR"),
    GERMAN("de-DE", "DE"),
    PORTUGUESE("pt-PT", "PT"),
    SPANISH("es-ES", "ES"),
    RUSSIAN("ru-RU", "RU"),
    TURKISH("tr-TR", "TR"),
    ITALY("it-IT", "IT");

    private String language;
    private String country;


    SDKLanguage(String language) {
        this.language = language;
    }

    SDKLanguage(String language, String country) {
        this.language = language;
        this.country = country;
    }

    public String getCountry() {
        return this.country;
    }

    public String getLanguage() {
        return this.language;
    }

    /**
     * Returns the first constant, in declaration order, whose country equals the given one
     * ignoring case, e.g. "hk" yields HK and "Tw" yields TRADITIONAL_CHINESE; a null or unknown
     * country returns null.
     */
    public static SDKLanguage fromLanguage(String language, String country) {
        for (SDKLanguage sdkLanguage : SDKLanguage.values()) {
            if (sdkLanguage.getCountry().equalsIgnoreCase(country)) {
                return sdkLanguage;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // HK prints as zh-TW-HK, so the tag alone does not tell HK, MO and TRADITIONAL_CHINESE
        // apart.
        return this.language + "-" + this.country;
    }
}
