/*
 * Base for units of work scheduled by TaskFlow. dependsOn fills the dependency list that
 * TaskFlow.start turns into wait counts, addTask sets the owning flow, and the flow calls perform
 * on a pool thread or the main thread. A task must be added to a flow before schedule is called,
 * since schedule only starts that flow.
 */
package com.lanrato.riversdk.core.task;

import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * A named unit of work in a {@link TaskFlow}: it runs on a pool thread (or the main thread, when
 * built so) once every task it depends on has finished.
 */
public abstract class Task {

    private volatile String name;

    /**
     * Null means the thread's priority is left alone; it is set through setThreadPriority.
     */
    private Integer threadPriority;

    boolean onMainThread;

    final List<Task> dependencies = new ArrayList<>();

    TaskFlow flow;

    public Task(String name) {
        this.name = name;
    }

    /**
     * The init tasks' constructor form: a task built with {@code onMainThread} true runs on the main
     * thread (the INIT callback reaches the game there); the priority is accepted and unused.
     */
    public Task(String name, int priority, boolean onMainThread) {
        this(name);
        this.onMainThread = onMainThread;
    }

    public abstract void execute();

    public String getName() {
        return name;
    }

    public Task setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * This task runs only after {@code task} has finished; both must be in the same flow.
     */
    public Task dependsOn(Task task) {
        // A dependency that was not added to the same flow is not waited for.
        dependencies.add(task);
        return this;
    }

    public Task dependsOnAll(Task[] tasks) {
        for (Task task : tasks) {
            dependsOn(task);
        }
        return this;
    }

    /**
     * Starts the flow this task was added to.
     */
    public void schedule() {
        flow.start();
    }

    /**
     * Sets the android.os.Process priority of the thread while this task runs.
     */
    protected void setThreadPriority(int priority) {
        threadPriority = priority;
    }

    void perform() {
        if (threadPriority == null) {
            execute();
            return;
        }
        // Saves the current priority so that the finally block restores it even if execute throws,
        // and the next work on this thread does not inherit it.
        int tid = Process.myTid();
        int oldPriority = Process.getThreadPriority(tid);
        Process.setThreadPriority(threadPriority);
        try {
            execute();
        } finally {
            Process.setThreadPriority(oldPriority);
        }
    }
}
