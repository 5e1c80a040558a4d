/*
 * Runs a dependency graph of tasks. addTask collects them. start counts, for each task, how many
 * of its dependencies belong to this flow and submits those with none. finished runs after every
 * task, counts down its dependents and submits each one that reaches zero. The dependents and
 * waiting maps are built under the flow's lock by start and then read by pool and main threads.
 */
package com.lanrato.riversdk.core.task;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A graph of tasks: start() runs each task on a pool thread (or the main thread, see Task) after
 * all of its dependencies in this flow have finished. A task that throws still counts as finished
 * for its dependents.
 */
public class TaskFlow {

    private static final String TAG = "TaskFlow";

    private final List<Task> tasks = new ArrayList<>();

    private final Map<Task, List<Task>> dependents = new HashMap<>();

    private final Map<Task, AtomicInteger> waiting = new HashMap<>();

    /**
     * Sets the task's flow even when the task is already in the list; adding a task twice keeps
     * one entry.
     */
    public Task addTask(Task task) {
        task.flow = this;
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        return task;
    }

    /**
     * Adds a task that does nothing but mark the point {@code name}; the flow finishes it when its
     * own dependencies are done, so tasks may depend on it.
     */
    public Task createTask(String name) {
        return addTask(new Task(name) {
            @Override
            public void execute() {
            }
        });
    }

    public void start() {
        List<Task> ready = new ArrayList<>();
        synchronized (this) {
            for (Task task : tasks) {
                dependents.put(task, new ArrayList<Task>());
            }
            // Example: A; B dependsOn A; C dependsOn A and B. This gives counts A=0, B=1, C=2, so
            // only A is submitted. A's end takes B to 0 and C to 1, and B's end takes C to 0.
            for (Task task : tasks) {
                int count = 0;
                for (Task dependency : task.dependencies) {
                    if (dependents.containsKey(dependency)) {
                        dependents.get(dependency).add(task);
                        count++;
                    }
                }
                waiting.put(task, new AtomicInteger(count));
                if (count == 0) {
                    ready.add(task);
                }
            }
        }
        // Submitted outside the lock. Tasks in a dependency cycle never reach zero and never run.
        for (Task task : ready) {
            submit(task);
        }
    }

    private void submit(final Task task) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "run task " + task.getName());
                try {
                    task.perform();
                } catch (RuntimeException e) {
                    LogHelper.e(TAG, "task " + task.getName() + " failed: " + e);
                } finally {
                    finished(task);
                }
            }
        };
        if (task.onMainThread) {
            TaskExecutor.getInstance().runOnUiThread(run);
        } else {
            TaskExecutor.getInstance().execute(run);
        }
    }

    private void finished(Task task) {
        List<Task> next;
        synchronized (this) {
            next = dependents.get(task);
        }
        for (Task dependent : next) {
            // The AtomicInteger decrement lets exactly one finishing dependency see zero, so each
            // dependent is submitted once even when its dependencies end on different threads.
            if (waiting.get(dependent).decrementAndGet() == 0) {
                submit(dependent);
            }
        }
    }
}
