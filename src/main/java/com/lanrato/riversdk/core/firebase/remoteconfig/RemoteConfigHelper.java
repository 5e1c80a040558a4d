/*
 * Writes two remote config values into the SDK's shared preferences file and derives this game's
 * own key name from its package.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.model.BasePrefKeys;

/**
 * Keeps the remote config values the SDK uses in its preferences.
 */
public class RemoteConfigHelper {

    /** The prediction events value. */
    public static final String PREDICTION_EVENTS_KEY = "PREF_PREDICTION_EVENTS";
    /** The value under this game's own key, see {@link #getKey(Context)}. */
    public static final String REMOTE_VALUE_KEY = "PREF_REMOTE_VALUE";

    private static final RemoteConfigHelper INSTANCE = new RemoteConfigHelper();

    private RemoteConfigHelper() {
    }

    public static RemoteConfigHelper getInstance() {
        return INSTANCE;
    }

    /**
     * This game's remote config key: its package name with '.' as '_' (keys allow no dots).
     */
    public static String getKey(Context context) {
        // For example, a package com.example.game gives com_example_game.
        return context.getPackageName().replace('.', '_');
    }

    public void savePredictionEvents(Context context, String predictionEvents) {
        // apply writes asynchronously, so the call returns before the value is on disk, though the
        // stored value is readable at once.
        prefs(context).edit().putString(PREDICTION_EVENTS_KEY, predictionEvents).apply();
    }

    public void saveRemoteValue(Context context, String remoteValue) {
        prefs(context).edit().putString(REMOTE_VALUE_KEY, remoteValue).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
