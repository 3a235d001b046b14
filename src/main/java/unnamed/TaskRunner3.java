package unnamed;

/**
 * A job requested from the tools menu: its kind, a range of values and the id it applies to, or an
 * option switched on or off. register() runs it on the task stack. What each kind does is not
 * known (the kinds are hidden constants), so a job logs its request and ends.
 */
public final class TaskRunner3 extends Task {
    private final int kind;
    private final int low;
    private final int high;
    private final int id;
    /**
     * Set only by create(). It is separate from Task.isEnabled(), which stays true, so the job is
     * always ticked.
     */
    private boolean enabled;

    public TaskRunner3(int kind) {
        this(kind, 0, 0, 0);
    }

    public TaskRunner3(int kind, int low, int high, int id) {
        this.kind = kind;
        this.low = low;
        this.high = high;
        this.id = id;
    }

    public static TaskRunner3 create(int option, boolean enabled) {
        TaskRunner3 task = new TaskRunner3(option);
        task.enabled = enabled;
        return task;
    }

    public static void register(TaskRunner3 task) {
        // Replaces every task on the stack with this one.
        TaskRunner2.schedule(task);
    }

    /**
     * Runs once: logs the fields separated by spaces, e.g. "3 0 10 7 true", then pops itself.
     */
    protected void update() {
        DebugLog.log(new StringBuffer().append(this.kind).append(' ').append(this.low).append(' ').append(this.high)
                .append(' ').append(this.id).append(' ').append(this.enabled).toString());
        TaskRunner2.pop();
    }
}
