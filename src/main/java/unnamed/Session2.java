package unnamed;

/**
 * A timed session below AutoPlay: while its time runs AutoPlay goes on; once it is up AutoPlay
 * switches to ProviderHolder's task and the session's time starts again. What the session does on
 * its own ticks the code does not show, so update() is left to the session that extends it.
 */
public abstract class Session2 extends Task {
    protected long intervalMs;
    private long deadline;

    /**
     * Gives 1 once the deadline has passed and 0 before. A deadline that was never set is 0, so it
     * reads 1.
     */
    public int remainingTimeState() {
        return System.currentTimeMillis() > deadline ? 1 : 0;
    }

    public void extendDeadline() {
        // Counts intervalMs from now, not from the old deadline.
        deadline = System.currentTimeMillis() + intervalMs;
    }
}
