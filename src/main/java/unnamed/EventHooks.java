package unnamed;

/**
 * The hook through which the running session gets the next task to run on top of it.
 */
public final class EventHooks {
    /**
     * Null until assigned, so a caller finds no factory before then.
     */
    public static ScreenFactory screenHandler;

    public interface ScreenFactory {
        Task createScreen(boolean flag);
    }
}
