/*
 * Turns a UserType into the lowercase label the tracking events carry for a login or bind; the
 * labels are plain constants and can also be used directly.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * Tracking labels of the login and bind types.
 */
public class CallLoginType {

    public static final String GUEST = "guest";
    public static final String ACCOUNT = "account";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TWITTER = "twitter";
    public static final String LINE = "line";
    public static final String NAVER = "naver";
    public static final String MIGRATE_CODE = "migrate_code";
    public static final String UNKNOWN = "unknown";

    /**
     * Null and any UserType constant not listed in the switch give "unknown"; ANYNOMOUS_TYPE gives
     * "guest" and NORMAL_TYPE "account".
     */
    public static String get(UserType userType) {
        if (userType == null) {
            return UNKNOWN;
        }
        switch (userType) {
            case ANYNOMOUS_TYPE:
                return GUEST;
            case NORMAL_TYPE:
                return ACCOUNT;
            case FACEBOOK_TYPE:
                return FACEBOOK;
            case GOOGLE_TYPE:
                return GOOGLE;
            case TWITTER_TYPE:
                return TWITTER;
            case LINE_TYPE:
                return LINE;
            case NAVER_TYPE:
                return NAVER;
            // The enum constant and the label share the name MIGRATE_CODE; the label's value is
            // "migrate_code".
            case MIGRATE_CODE:
                return MIGRATE_CODE;
            default:
                return UNKNOWN;
        }
    }
}
