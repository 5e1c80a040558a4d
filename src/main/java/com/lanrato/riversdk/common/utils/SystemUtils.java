/*
 * Reads the country code from the JVM's default locale, not from the SIM or network.
 */
package com.lanrato.riversdk.common.utils;

import java.util.Locale;

/**
 * System settings helpers.
 */
public class SystemUtils {

    /**
     * The default locale's country code; "" when it has none, never null.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
