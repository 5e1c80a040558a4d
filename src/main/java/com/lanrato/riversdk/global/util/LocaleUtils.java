/*
 * Holds the SDK's current locale in static state. init records the application context and seeds
 * the locale from the device default. applyLocale replaces the locale, updates the app resources'
 * configuration and passes the locale to ConfigManager. The getters fall back to
 * Locale.getDefault() while nothing is recorded, and once applyLocale has run, useLocalWebUrls
 * reports true for the rest of the process.
 */
package com.lanrato.riversdk.global.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.core.model.ConfigManager;

import java.util.Locale;

/**
 * The SDK's language: the device locale until the game picks one with applyLocale.
 */
public class LocaleUtils {

    /**
     * Kept from init so applyLocale can update resources; while it is null, applyLocale skips the
     * resource update.
     */
    private static Context appContext;

    private static volatile Locale currentLocale;

    /**
     * Set once the game has chosen a language, so pages follow that language's links.
     */
    private static volatile boolean localeApplied;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // Only the first init seeds the locale, so a language applied before init is not replaced
        // by the device default.
        if (currentLocale == null) {
            currentLocale = Locale.getDefault();
        }
    }

    public static Locale getLocaleInfo() {
        return getCurrentLocale();
    }

    public static Locale getCurrentLocale() {
        return currentLocale != null ? currentLocale : Locale.getDefault();
    }

    public static void applyLocale(String language, String country) {
        Locale locale = new Locale(language, country);
        currentLocale = locale;
        localeApplied = true;
        // Also changes the JVM-wide default, which getCurrentLocale's fallback and every other
        // Locale.getDefault() caller then see.
        Locale.setDefault(locale);
        if (appContext != null) {
            Resources resources = appContext.getResources();
            // Edits a copy of the current configuration and hands it back through
            // updateConfiguration.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        ConfigManager.getInstance().setLocale(locale);
    }

    public static boolean useLocalWebUrls() {
        return localeApplied;
    }

    /**
     * The brand goes with the SDK logo: a game that hides the logo hides the brand too.
     */
    public static boolean shouldHideBrand() {
        return ConfigManager.getInstance().getSDKConfig().getBoolData("RiverSDK.HideSDKLogo", false);
    }

    /**
     * Asset-relative path of the FAQ page for the current language, e.g. "faq/faq_en.html".
     */
    public static String getLocalFaqPath(Context context) {
        // Uses only the language code, so en_US and en_GB both give faq/faq_en.html.
        return "faq/faq_" + getCurrentLocale().getLanguage() + ".html";
    }
}
