/*
 * Keeps a single process-wide store of the game's settings bundle, the application context and the
 * current locale. loadConfig must run first. Until it does, the settings are an empty DataBundle,
 * and the context-based lookups (unique id, login id) return "". The many get...Config aliases all
 * return the same DataBundle object, so writes through one are seen by all. The anonymous login id
 * is kept in the shared SDK preferences file named by BasePrefKeys.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceIdHelper;

import java.util.Locale;

/**
 * Holds the game's settings (loaded once), the device identity, the current locale and the
 * persisted anonymous login id. The many config getters all return the one loaded settings
 * bundle; a key absent from it gives the reader's default.
 */
public class ConfigManager {
    public static final String TAG = "ConfigManager";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ConfigManager instance;

    private Context context;
    /**
     * Starts as an empty bundle, so reads before or after a failed loadConfig get null or the
     * caller's default instead of throwing.
     */
    private DataBundle config = new DataBundle();
    private boolean loaded;
    private Locale locale;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the settings class by name with its (Context) constructor, the first time only;
     * later calls just keep the newest application context.
     */
    public synchronized void loadConfig(Context ctx, String configClassName) {
        // The context is replaced even when loaded is already true, so later calls still refresh
        // it.
        context = ctx.getApplicationContext();
        if (loaded) {
            return;
        }
        try {
            // The named class must extend DataBundle and have a public constructor taking a
            // Context. Any failure, including a wrong type, is only logged and leaves loaded
            // false, so the next loadConfig call tries again.
            config = (DataBundle) Class.forName(configClassName).getConstructor(Context.class).newInstance(context);
            loaded = true;
        } catch (Exception e) {
            LogHelper.e(TAG, "loadConfig " + configClassName + " failed: " + e);
        }
    }

    public DataBundle getConfig() {
        return config;
    }

    /**
     * The application context loadConfig was given, null before.
     */
    public Context getContext() {
        return context;
    }

    /**
     * This and the aliases below return the same object as getConfig.
     */
    public DataBundle getSdkConfig() {
        return getConfig();
    }

    public DataBundle getSDKConfig() {
        return getConfig();
    }

    public DataBundle getConfigBundle() {
        return getConfig();
    }

    public DataBundle getConfigData() {
        return getConfig();
    }

    public DataBundle getDataBundle() {
        return getConfig();
    }

    public DataBundle getSettings() {
        return getConfig();
    }

    public DataBundle getGameConfig() {
        return getConfig();
    }

    public DataBundle getPublishConfig() {
        return getConfig();
    }

    public DataBundle getChannelConfig() {
        return getConfig();
    }

    /**
     * A string copy of the settings.
     */
    public DataMap getAdParams() {
        // Goes through RequestEntity, so every non-null value becomes a string; for example, an
        // int 3 becomes "3". The result is a separate map that does not write back to the
        // settings.
        return new DataMap(new RequestEntity(getConfig().getData()));
    }

    public void setLocaleInfo(Locale locale) {
        setLocale(locale);
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Country of the locale last set, "" before one is set.
     */
    public String getCountryCode() {
        return locale == null ? "" : locale.getCountry();
    }

    /**
     * The device model, e.g. "Pixel 7".
     */
    public String getDeviceInfo() {
        return Build.MODEL;
    }

    public String getDeviceId() {
        return getDeviceInfo();
    }

    /**
     * The per-install device UUID, "" before loadConfig gave a context.
     */
    public String getUniqueId() {
        // Builds a new DeviceIdHelper on each call.
        return context == null ? "" : new DeviceIdHelper(context).getDeviceUuid().toString();
    }

    /**
     * The saved anonymous login id, "" when none is saved or before loadConfig gave a context.
     */
    public String getLoginId() {
        if (context == null) {
            return "";
        }
        // Uses the same preferences file and key as saveLoginId.
        return context.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(BasePrefKeys.LOGIN_ID_KEY, "");
    }

    /**
     * Uses the given context rather than the stored one, so it works before loadConfig. apply
     * writes asynchronously, but getLoginId sees the value at once through the shared preferences
     * object.
     */
    public void saveLoginId(Context ctx, String loginId) {
        ctx.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(BasePrefKeys.LOGIN_ID_KEY, loginId).apply();
    }
}
