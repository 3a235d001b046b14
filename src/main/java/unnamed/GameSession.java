/*
 * Keeps a paused flag and pending byte data on one current session; while none is set, the setters
 * do nothing and isWaitingState answers false.
 */
package unnamed;

public final class GameSession {

    private static GameSession current;
    private byte[][] pendingData;
    private boolean paused;

    public static GameSession currentSession() {
        return current;
    }

    public static void setPendingData(byte[][] data) {
        if (current != null) {
            current.pendingData = data;
        }
    }

    public static boolean isWaitingState() {
        return current != null && current.paused;
    }

    public static void pauseSession(boolean paused) {
        if (current != null) {
            current.paused = paused;
        }
    }

    /**
     * Clears the pause and drops any pending data in one step.
     */
    public static void restartSession() {
        if (current != null) {
            current.paused = false;
            current.pendingData = null;
        }
    }
}
