package unnamed;

// Helpers of the message and action code: the blank-text check, the message log, and the
// action the player last picked from a list.
public final class Renderer {
    /**
     * -1 means nothing has been picked yet.
     */
    public static int lastSelected = -1;

    /**
     * Null, empty and all-space text count as empty: "  " is empty, " a " is not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static void log(String sender, String message) {
        DebugLog.log(sender + ": " + message);
    }

    public static void markSelected(int index) {
        lastSelected = index;
    }

    // A unit's action or message goes first to the running task, as server messages do (Validator.check).
    public static boolean tryLocalAction(int unitId, int ownerId, short kind, String name) {
        Task task = TaskRunner2.peek();
        // False when no task is running. Otherwise the task's answer decides.
        return task != null && task.onRequest(unitId, ownerId, kind, name);
    }
}
