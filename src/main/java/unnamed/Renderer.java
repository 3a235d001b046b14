package unnamed;

import main.GameMidlet;

// Helpers of the message and action code: the blank-text check, the message log, and the
// action the player last picked from a list.
public final class Renderer {
    public static int lastSelected = -1;

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static void log(String sender, String message) {
        DebugLog.log(sender + ": " + message);
    }

    public static void markSelected(int index) {
        lastSelected = index;
    }

    // An action that the server reports for the player's own unit was already started here when
    // the player picked it; it is not started a second time.
    public static boolean tryLocalAction(int unitId, int ownerId, short kind, String name) {
        return unitId == GameMidlet.player.turnCount;
    }
}
