/*
 * Runs one Action once on the task runner: schedule stops every queued task, and the first tick
 * executes the action and pops the job.
 */
package unnamed;

/**
 * A task that uses an item once, then ends.
 */
public final class TimedJob extends Task {
    private final String label;
    private final Action action;

    private TimedJob(String label, Action action) {
        this.label = label;
        this.action = action;
        this.tickInterval = 1000L;
    }

    public static void schedule(short itemId, String label, Action action) {
        TaskRunner2.schedule(new TimedJob(label, action));
    }

    protected void update() {
        // An Exception from execute skips the pop, so the action runs again on the next tick.
        this.action.execute();
        TaskRunner2.pop();
    }

    public String toString() {
        return this.label;
    }
}
