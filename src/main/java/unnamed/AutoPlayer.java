package unnamed;

/**
 * Starts AutoPlay from OptionsForm: with the option on, the running tasks stop and AutoPlay starts
 * with the given time limit in minutes; with it off, the running tasks stop.
 */
public final class AutoPlayer {
    private static AutoPlayer instance;

    private AutoPlayer() {
    }

    public static AutoPlayer getInstance() {
        if (instance == null) {
            instance = new AutoPlayer();
        }
        return instance;
    }

    public void start(boolean enabled, int minutes) {
        // Running tasks stop in both cases. With the option on, AutoPlay starts only after they
        // have stopped.
        TaskRunner2.stopAll();
        if (enabled) {
            // The limit is set before launch so it is in place when AutoPlay starts.
            AutoPlay.limitMinutes = minutes;
            AutoPlay.launch();
        }
    }
}
