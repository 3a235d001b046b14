package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimedJobTest {

    /**
     * Volatile because the action runs on the runner thread.
     */
    private volatile int runs;

    // The spin wheel's use of an item: one press runs its action once, then the job ends.
    @Test
    public void runsItsActionOnceAndEnds() throws InterruptedException {
        TimedJob.schedule((short) 1, "", new Action() {
            public void execute() {
                runs++;
            }
        });
        // Waits up to about 1 s for the job to end, then 50 ms more so a second run would be
        // caught.
        for (int i = 0; i < 200 && TaskRunner2.peek() != null; i++) {
            Thread.sleep(5L);
        }
        Thread.sleep(50L);
        assertNull(TaskRunner2.peek());
        assertEquals(1, runs);
    }
}
