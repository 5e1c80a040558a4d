/*
 * Carries an account's binding details as a plain bean: a list of PlatBindInfo entries, a login
 * path, a list of supported binding strings and a UserInfo. Each is a public field that is also
 * reachable through a getter and setter. The string constants give two-letter codes for login
 * platforms, for example "fb" for FACEBOOK and "mg" for MIGRATE_CODE.
 */
package com.lanrato.riversdk.global.model;

import java.util.List;

public class BindInfo {

    public static final String FACEBOOK = "fb";
    public static final String TWITTER = "tw";
    public static final String GOOGLEPLAY = "gp";
    public static final String GAMECENTER = "gc";
    public static final String MIGRATE_CODE = "mg";
    public static final String ANYNOMOUS = "am";
    public static final String LINE = "ln";
    public static final String NAVER = "nv";

    public List<PlatBindInfo> bind_info;
    public String loginPath;

    public List<String> bind_support;

    public UserInfo userInfo;

    public BindInfo() {
    }

    /**
     * Sets only bind_info and loginPath; bind_support and userInfo stay null until their setters
     * run.
     */
    public BindInfo(List<PlatBindInfo> bind_info, String loginPath) {
        this.bind_info = bind_info;
        this.loginPath = loginPath;
    }

    public List<PlatBindInfo> getBind_info() {
        return bind_info;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public void setBind_info(List<PlatBindInfo> bind_info) {
        this.bind_info = bind_info;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<String> getBind_support() {
        return bind_support;
    }

    public void setBind_support(List<String> bind_support) {
        this.bind_support = bind_support;
    }
}
