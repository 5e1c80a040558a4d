/*
 * A process-wide singleton that owns an unbounded cached thread pool and a main-thread Handler
 * made on first need. Pool threads are daemons named riversdk-task-1, riversdk-task-2 and so on,
 * so they never keep the JVM alive. runOnUiThread runs the work inline when already on the main
 * looper, so it is synchronous there and asynchronous from any other thread.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background thread pool plus the main-thread Handler.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool reuses idle threads and creates new ones without limit when all are busy.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "riversdk-task-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile Handler mainHandler;

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the work on a pool thread.
     */
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    public void executeInBackground(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Runs the work now when called on the main thread, else posts it there.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        // Two threads racing here can at most create a second Handler on the same main looper,
        // which posts just the same.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
