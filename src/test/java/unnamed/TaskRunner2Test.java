/*
 * Drives the real static task stack with CountingTask, whose 5 ms interval lets a test see ticks
 * within its polling window. The @After step empties the stack so that no task or runner thread
 * leaks into the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class TaskRunner2Test {

    static final class CountingTask extends Task {
        volatile int ticks;
        volatile boolean stopped;
        volatile boolean fail;

        CountingTask() {
            tickInterval = 5L;
        }

        protected void update() {
            ticks++;
            // Counting before the throw lets the failure test see exactly one tick.
            if (fail) {
                throw new Error("broken task");
            }
        }

        protected void onStop() {
            stopped = true;
        }
    }

    @After
    public void clearStack() {
        TaskRunner2.stopAll();
    }

    private static void waitFor(CountingTask task, int ticks) throws InterruptedException {
        // Polls up to 200 times at 5 ms, about a second, and never fails by itself; the asserts
        // after it do.
        for (int i = 0; i < 200 && task.ticks < ticks; i++) {
            Thread.sleep(5L);
        }
    }

    @Test
    public void pushedTaskIsTickedUntilStopped() throws InterruptedException {
        CountingTask task = new CountingTask();
        TaskRunner2.push(task);
        waitFor(task, 3);
        assertTrue(task.ticks >= 3);
        assertTrue(task.isActive());

        TaskRunner2.stopAll();
        assertTrue(task.stopped);
        assertNull(TaskRunner2.peek());
        int after = task.ticks;
        Thread.sleep(50L);
        // One extra tick is allowed, since the runner may already be inside update when stopAll
        // runs.
        assertTrue(task.ticks <= after + 1);
    }

    @Test
    public void onlyTheTopTaskIsTickedAndPopHandsBackToItsParent() throws InterruptedException {
        CountingTask parent = new CountingTask();
        CountingTask child = new CountingTask();
        TaskRunner2.push(parent);
        TaskRunner2.push(child);
        assertSame(parent, child.getParent());
        waitFor(child, 2);
        int parentTicks = parent.ticks;
        Thread.sleep(30L);
        // The parent may still get the tick that was under way when the child was pushed.
        assertTrue(parent.ticks <= parentTicks + 1);

        TaskRunner2.pop();
        assertTrue(child.stopped);
        assertFalse(parent.stopped);
        assertSame(parent, TaskRunner2.peek());
        int before = parent.ticks;
        // The target counts from the parent's ticks just before, so two fresh ticks prove the
        // runner moved back to it.
        waitFor(parent, before + 2);
        assertTrue(parent.ticks >= before + 2);
    }

    @Test
    public void taskThatFailsWithAnErrorIsDropped() throws InterruptedException {
        CountingTask task = new CountingTask();
        task.fail = true;
        TaskRunner2.push(task);
        for (int i = 0; i < 200 && !task.stopped; i++) {
            Thread.sleep(5L);
        }
        assertTrue(task.stopped);
        assertNull(TaskRunner2.peek());
        // The Error pops the task after its first update, so no second tick runs.
        assertEquals(1, task.ticks);
    }
}
