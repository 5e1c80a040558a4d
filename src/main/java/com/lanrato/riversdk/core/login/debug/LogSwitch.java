/*
 * Turns the SDK's debug log on or off for the running process through LogHelper. It stores the
 * choice in private preferences, which LogUploader.start reads at the next launch to turn the log
 * back on.
 */
package com.lanrato.riversdk.core.login.debug;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.log.LogUploader;

/**
 * The SDK's debug log switch, kept in the SDK's preferences so it survives a restart.
 */
public class LogSwitch {
    public static final String TAG = "LogSwitch";

    public static final String PREFS_NAME = "riversdk_prefs";
    public static final String LOG_ENABLE_KEY = "LOG_ENABLE";

    /**
     * Turns the debug log, and its copy in the log file, on or off now and for the next starts.
     */
    public void enableLog(Context context, boolean enable) {
        LogHelper.setDebugable(enable);
        // Turning the log off also detaches the log file, so nothing more is appended to it.
        LogHelper.setLogFile(enable ? LogUploader.getLogFile(context) : null);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(LOG_ENABLE_KEY, enable).apply();
        LogHelper.i(TAG, "log enabled=" + enable);
    }

    public static boolean isLogEnabled(Context context) {
        // A switch that was never set counts as off.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(LOG_ENABLE_KEY, false);
    }
}
