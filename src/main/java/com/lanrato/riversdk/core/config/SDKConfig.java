/*
 * Constructor-only loader: it parses the bundled properties file as UTF-8 and copies each entry
 * into the DataBundle's string data.
 */
package com.lanrato.riversdk.core.config;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's settings, read from the properties file {@link #FILE_NAME} that the game ships in its
 * assets (GAMECODE, PRODUCTID, SECRETKEY, FACEBOOK_APP_ID, USER_MODE, RiverSDK.* keys).
 * Created by name through ConfigManager.loadConfig. A missing file leaves it empty, so every
 * reader gets its default.
 */
public class SDKConfig extends DataBundle {
    public static final String TAG = "SDKConfig";
    public static final String FILE_NAME = "riversdk.properties";

    public SDKConfig(Context context) {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            LogHelper.e(TAG, "no settings read from assets/" + FILE_NAME + ": " + e);
        }
        for (String key : properties.stringPropertyNames()) {
            // Values are trimmed, so a line "GAMECODE = abc  " stores "abc"; a key repeated in the
            // file keeps its last value.
            putStringData(key, properties.getProperty(key).trim());
        }
    }
}
