/*
 * Lists the ways a user can sign in, stored by constant name and read back with toUserType.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * How a user signed in. toString() is name(), and toUserType reads either back.
 */
public enum UserType {
    NULL_TYPE,
    NORMAL_TYPE,
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    TWITTER_TYPE,
    LINE_TYPE,
    NAVER_TYPE,
    MIGRATE_CODE;

    /**
     * Returns the type with this name, or NULL_TYPE for null or an unknown name.
     */
    public static UserType toUserType(String name) {
        // The match is exact and case-sensitive, so "normal_type" gives NULL_TYPE. equals is
        // called on the constant, so a null name fails every match and reaches the fallback.
        for (UserType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
