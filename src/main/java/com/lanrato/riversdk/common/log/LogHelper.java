/*
 * Gates and mirrors SDK log lines. The static debugable flag decides whether d and i write
 * anything, while w and e always go to logcat. Every written line also passes through toFile,
 * which appends it to logFile when one is set. Both switches are volatile statics shared by all
 * threads, and file appends are serialized on the class lock so lines from different threads do
 * not interleave.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Logging facade over android.util.Log. Debug and info lines are written only while the debug
 * switch is on; warnings and errors always. While a log file is set, every written line is also
 * appended to it.
 */
public class LogHelper {

    private static final String TAG = "RiverSDK";

    private static volatile boolean debugable = false;

    private static volatile File logFile;

    public static void setDebugable(boolean debugable) {
        LogHelper.debugable = debugable;
    }

    /**
     * The file the written lines are appended to; null stops writing them to a file.
     */
    public static void setLogFile(File file) {
        logFile = file;
    }

    private static void toFile(String level, String tag, String msg) {
        // The local copy keeps a concurrent setLogFile(null) between the check and the write from
        // taking effect halfway through.
        File file = logFile;
        if (file == null) {
            return;
        }
        synchronized (LogHelper.class) {
            // The file is opened in append mode for each line and closed by try-with-resources. A
            // failure only warns to logcat directly, not through toFile, so it cannot recurse.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(new Date() + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w(TAG, "log file not written: " + e);
            }
        }
    }

    /**
     * Traces the calling class and method.
     */
    public static void d() {
        if (debugable) {
            // Index 0 of the trace is d() itself, so index 1 is the method that called it.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
            toFile("D", TAG, caller.getClassName() + "." + caller.getMethodName());
        }
    }

    public static void d(String tag, String msg) {
        if (debugable) {
            Log.d(tag, msg);
            toFile("D", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugable) {
            Log.i(tag, msg);
            toFile("I", tag, msg);
        }
    }

    /**
     * Logs a callback result: its status code and data.
     */
    public static void i(String tag, int status, Map<String, String> data) {
        // The map is printed through its toString, for example "status=0 data={k=v}".
        i(tag, "status=" + status + " data=" + data);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        toFile("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toFile("E", tag, msg);
    }
}
