/*
 * Builds a Configuration from a copy of the context's current one, so the context's own
 * configuration is untouched. As a side effect, it stores the language in GameInfoManager.
 */
package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;

import com.lanrato.riversdk.core.model.GameInfoManager;

import java.util.Locale;

/**
 * Turns the game's language code into a Configuration for that locale.
 */
public class LocaleConfigUtils {

    /**
     * @param languageIso the code GameInfoManager.setLanguageIso maps to a tag such as "ko-KR";
     *                    an unknown code keeps the language already set
     */
    public static Configuration createConfiguration(Context context, int languageIso) {
        GameInfoManager.getInstance().setLanguageIso(languageIso);
        String tag = GameInfoManager.getInstance().getLanguage();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (tag != null && !tag.isEmpty()) {
            // Example: "ko-KR" gives Locale("ko", "KR") and "ko" gives Locale("ko", ""); any parts
            // after the second are ignored.
            String[] parts = tag.split("-");
            configuration.setLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
        }
        return configuration;
    }
}
