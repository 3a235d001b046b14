/*
 * Carries the player to a map and waits for the game to report it. cleanUpAndMove closes a
 * secondary session and the active menu, then sends a move unless the player is already there.
 * moveTo adds a position notice and a zero-size rect. Each wait polls every 100 ms until its
 * condition holds, the timeout passes or the task stack empties, so stopping all tasks also ends a
 * wait.
 */
package unnamed;

/**
 * Travel helpers of the tasks: leaving open windows, changing map and zone, walking, and waiting for
 * the game to follow. Maps are the ids of GameActions.getMode(), zones those of getScore().
 */
public final class TaskRunner {
    private static final int[] inputSlots = new int[0];
    private static final int[] definedSlots = new int[0];

    /**
     * Linear scan that returns false for an empty table.
     */
    private static boolean contains(int[] table, int value) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInputSlot(int map) {
        return contains(inputSlots, map);
    }

    public static boolean isSlotDefined(int map) {
        return contains(definedSlots, map);
    }

    public static boolean cleanUpAndMove(int map) {
        GameActions actions = GameActions.instance;
        if (actions.hasSecondary()) {
            actions.clearSession();
        }
        GameState.activeMenu = null;
        if (actions.getLevelIndex() == map) {
            return true;
        }
        // The wait allows 15 s for the level index to change; false means it timed out or the
        // stack emptied.
        actions.sendMove(map, -1);
        return waitForMap(map, 15000L);
    }

    public static boolean prepareSlot(int map) {
        if (GameActions.instance.getLevelIndex() == map) {
            return true;
        }
        return cleanUpAndMove(map);
    }

    public static boolean moveTo(int map, int x, int y) {
        GameActions actions = GameActions.instance;
        // Short-circuits: cleanUpAndMove runs only when the player is on another map, so a walk on
        // the current map leaves the menu and session as they are.
        if (actions.getLevelIndex() != map && !cleanUpAndMove(map)) {
            return false;
        }
        actions.notifyGame(x, y);
        actions.sendRect(x, y, 0, 0);
        return true;
    }

    public static boolean waitUntilReady(long timeout) {
        return Signals.flushSignal.awaitNext(timeout);
    }

    /**
     * Waits for a change, not an arrival: with map 3 and zone 2 it returns true as soon as the
     * level index leaves 3 or the last state leaves 2.
     */
    public static boolean waitForStateAndPos(int map, int zone, long timeout) {
        GameActions actions = GameActions.instance;
        long deadline = System.currentTimeMillis() + timeout;
        while (actions.getLevelIndex() == map && actions.getLastState() == zone) {
            if (System.currentTimeMillis() >= deadline || TaskRunner2.peek() == null) {
                return false;
            }
            sleep(100L);
        }
        return true;
    }

    /**
     * Swallows the interrupt that pop and stopAll send, so a wait wakes early and rechecks peek()
     * instead of sleeping out its 100 ms.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    private static boolean waitForMap(int map, long timeout) {
        GameActions actions = GameActions.instance;
        long deadline = System.currentTimeMillis() + timeout;
        while (actions.getLevelIndex() != map) {
            if (System.currentTimeMillis() >= deadline || TaskRunner2.peek() == null) {
                return false;
            }
            sleep(100L);
        }
        return true;
    }
}
