/*
 * Keeps the application context for uploads and starts each ChunkTask on the main thread, where
 * its chunk chain then runs.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.utils.TaskExecutor;

/**
 * Runs chunked uploads; holds the application context they work in.
 */
public class ChunksManager {

    private static Context appContext;

    public static void init(Context context) {
        // Stored as the application context, so no activity is held past its life.
        appContext = context.getApplicationContext();
    }

    /** Null before init. */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Starts the task on the main thread: onStart, then the first chunk.
     */
    public static void start(final ChunkTask task) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        });
    }
}
