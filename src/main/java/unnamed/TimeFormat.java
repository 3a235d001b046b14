package unnamed;

public final class TimeFormat {
    // Time run past the quest's duration (count minutes) by the given seconds, or null when none.
    public static String formatTime(int questId, int seconds) {
        SaveData quest = GameDataStore.findQuestById(questId);
        if (quest == null) {
            return null;
        }
        // Example: count 2 gives a 120 s limit; 185 seconds gives 65 over, shown as "1:5", with
        // seconds not zero-padded.
        int over = seconds - quest.count * 60;
        if (over <= 0) {
            return null;
        }
        return over / 60 + ":" + over % 60;
    }
}
