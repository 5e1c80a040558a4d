/*
 * Exercises TaskFlow ordering and threading. recording() builds a named Task that logs "start" and
 * "end" entries into one shared list and counts down a latch, and assertRanAfter compares the
 * positions of those entries. The graph test wires dependencies with addTask and dependsOn before
 * calling start(). The second test calls schedule() on a single task and records the thread it ran
 * on.
 */
package com.lanrato.riversdk.core.task;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.taskflow.TaskFlowManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Task flows run each task after all of its dependencies, off the calling thread.
 */
public class TaskFlowTest {

    /**
     * Synchronized because tasks append from worker threads at the same time; a plain ArrayList
     * could lose or corrupt entries.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The sleep widens the window in which a wrongly ordered dependent could start, so a bad order
     * shows up in the log. The interrupt flag is restored so the running thread still sees it.
     */
    private Task recording(final String name, final long sleepMs, final CountDownLatch done) {
        return new Task(name) {
            @Override
            public void execute() {
                events.add("start " + name);
                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                events.add("end " + name);
                done.countDown();
            }
        };
    }

    private void assertRanAfter(String task, String dependency) {
        // Each name is logged once, so indexOf finds its only entry. If the dependency never
        // ended, end is -1 and the check fails. Example: the log [start params, end params, start
        // ad] gives end=1 and start=2, which passes.
        int end = events.indexOf("end " + dependency);
        int start = events.indexOf("start " + task);
        assertTrue(task + " must start after " + dependency + " ends: " + events, end >= 0 && start > end);
    }

    /** The shape of the SDK init graph. */
    @Test
    public void initGraphRunsEachTaskAfterItsDependencies() throws Exception {
        // Six counts for the six recorded tasks; router comes from createTask, records nothing and
        // is not counted.
        CountDownLatch done = new CountDownLatch(6);
        TaskFlow flow = TaskFlowManager.getInstance().newTaskFlow();
        Task params = recording("params", 100, done);
        Task ad = recording("ad", 50, done);
        Task fb = recording("fb", 0, done);
        Task callback = recording("callback", 0, done);
        Task update = recording("update", 0, done);
        Task other = recording("other", 0, done);

        flow.addTask(params);
        flow.addTask(ad).dependsOn(params);
        flow.addTask(update).dependsOn(params);
        flow.addTask(other).dependsOn(ad);
        // router has no body here. Only fb's order after params is asserted, not its order after
        // router.
        Task router = flow.createTask("RiverRouterInit");
        flow.addTask(fb).dependsOnAll(new Task[]{params, router});
        flow.addTask(callback).dependsOn(ad);
        flow.start();

        assertTrue("all tasks finish", done.await(5, TimeUnit.SECONDS));
        assertRanAfter("ad", "params");
        assertRanAfter("update", "params");
        assertRanAfter("other", "ad");
        assertRanAfter("callback", "ad");
        assertRanAfter("fb", "params");
    }

    @Test
    public void scheduleRunsAOneTaskFlowOffTheCallingThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Thread> ranOn = new AtomicReference<>();
        // addTask returns the task and setName returns it again, so schedule() is called on the
        // task itself rather than on the flow.
        Task task = TaskFlowManager.getInstance().newTaskFlow().addTask(new Task("GlobalSDKOnResume") {
            @Override
            public void execute() {
                ranOn.set(Thread.currentThread());
                done.countDown();
            }
        }).setName("ADPluginInitTask");
        task.schedule();

        assertTrue("task runs", done.await(5, TimeUnit.SECONDS));
        // assertNotSame compares thread identity: the task must have run on a thread other than
        // the JUnit thread.
        assertNotSame(Thread.currentThread(), ranOn.get());
    }
}
