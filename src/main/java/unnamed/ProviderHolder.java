package unnamed;

/**
 * Holds the task that AutoPlay switches to when the session below it is a Session2 and its time
 * is up (EventHooks holds the factory for the same switch under SessionState).
 */
public final class ProviderHolder {
    /**
     * Null until assigned. The getter returns it as it is.
     */
    public static Task secondaryScreen;

    public static Task getSecondaryScreen() {
        return secondaryScreen;
    }
}
