/*
 * Application-level setup: onCreate has ConfigManager load the settings through the class named by
 * CONFIG_CLASS, and initDebug switches debug logging from the game's debuggable flag.
 */
package com.lanrato.riversdk.core.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.ConfigManager;

/**
 * Application-level start of the SDK: loads the game's settings before any Activity runs.
 */
public class BaseSDKApplication {

    public static final String CONFIG_CLASS = "com.lanrato.riversdk.core.config.SDKConfig";

    public void onCreate(Context applicationContext) {
        ConfigManager.getInstance().loadConfig(applicationContext, CONFIG_CLASS);
    }

    /**
     * Turns the SDK's debug logs on for a debuggable build of the game.
     */
    protected void initDebug(Context context, String tag) {
        // True only when the installed build has FLAG_DEBUGGABLE set, so a release build turns the
        // logs off.
        boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LogHelper.setDebugable(debug);
        LogHelper.i(tag, "debug log " + (debug ? "on" : "off"));
    }
}
