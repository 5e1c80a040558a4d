/*
 * Eager singleton that hands out a new, empty TaskFlow on each call; the flows share no state with
 * each other.
 */
package com.lanrato.riversdk.core.taskflow;

import com.lanrato.riversdk.core.task.TaskFlow;

/**
 * Makes task flows.
 */
public class TaskFlowManager {

    private static final TaskFlowManager INSTANCE = new TaskFlowManager();

    private TaskFlowManager() {
    }

    public static TaskFlowManager getInstance() {
        return INSTANCE;
    }

    public TaskFlow newTaskFlow() {
        return new TaskFlow();
    }
}
