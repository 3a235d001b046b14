package unnamed;

/**
 * A task that repeats a shop action once a tick while the player stays on the map where it was set up.
 * It is set up from the action's confirmation dialog.
 */
public final class TickerTask extends Task {
    private final String label;
    private final Action action;
    private final int map;

    private TickerTask(String label, Action action, int map) {
        this.label = label;
        this.action = action;
        this.map = map;
        // Ticked once a second, so the action repeats at most once a second.
        this.tickInterval = 1000L;
    }

    public static boolean isValidEntry(int map, String label) {
        // Accepts only a non-empty label, and only while the task stack is empty.
        return label != null && label.length() > 0 && TaskRunner2.peek() == null;
    }

    public static void scheduleSetup(String label, int sourceId, int actionCode, int extra, String targetLabel, Action action) {
        // The map is recorded when the dialog is built, not when it is confirmed.
        GameState.showConfirm(label, new StartAction(new TickerTask(targetLabel, action, GameActions.instance.getLevelIndex())));
    }

    protected void update() {
        // Leaving the recorded map ends the task before the action runs again.
        if (GameActions.instance.getLevelIndex() != this.map) {
            TaskRunner2.pop();
            return;
        }
        this.action.execute();
        // Touching after each run keeps the task from counting as idle.
        touch();
    }

    public String toString() {
        return this.label;
    }

    static final class StartAction implements Action {
        private final TickerTask task;

        StartAction(TickerTask task) {
            this.task = task;
        }

        public void execute() {
            // Replaces any running tasks with this one.
            TaskRunner2.schedule(this.task);
        }
    }
}
