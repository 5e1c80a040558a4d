/*
 * Plain holder of one platform's binding state, with public fields set by the constructor and
 * every value, including the bound flag, kept as a string.
 */
package com.lanrato.riversdk.global.model;

/**
 * One platform's binding as the web pages read it: the platform's two-letter code (BindInfo's
 * constants), its bound flag ("1" when bound) and the bound account's name.
 */
public class PlatBindInfo {

    public String platform;
    public String is_bind;
    public String name;

    public PlatBindInfo(String platform, String is_bind, String name) {
        this.platform = platform;
        this.is_bind = is_bind;
        this.name = name;
    }
}
