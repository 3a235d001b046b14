package unnamed;

// The state of the match screen that the match packets set: whether it must be drawn anew and
// whether it is locked.
public final class ScreenState {
    private static ScreenState instance;
    private static boolean locked;
    public boolean needsRedraw;

    private ScreenState() {
    }

    /**
     * Created on first use without locking, so the first call should come from one thread.
     */
    public static ScreenState getInstance() {
        if (instance == null) {
            instance = new ScreenState();
        }
        return instance;
    }

    /**
     * locked is static, so it is shared and not held by the instance.
     */
    public static void setLocked(boolean value) {
        locked = value;
    }
}
