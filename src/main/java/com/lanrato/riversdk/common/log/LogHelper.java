package com.lanrato.riversdk.common.log;

import android.util.Log;

import java.util.Map;

/**
 * Logging facade over android.util.Log. Debug and info lines are written only while the debug
 * switch is on; warnings and errors always.
 */
public class LogHelper {

    private static final String TAG = "RiverSDK";

    private static volatile boolean debugable = false;

    public static void setDebugable(boolean debugable) {
        LogHelper.debugable = debugable;
    }

    /**
     * Traces the calling class and method.
     */
    public static void d() {
        if (debugable) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
        }
    }

    public static void d(String tag, String msg) {
        if (debugable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugable) {
            Log.i(tag, msg);
        }
    }

    /**
     * Logs a callback result: its status code and data.
     */
    public static void i(String tag, int status, Map<String, String> data) {
        i(tag, "status=" + status + " data=" + data);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
