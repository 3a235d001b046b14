package unnamed;

// The race that the race screen has begun last: its entries, when its time runs out, and whether it
// is run as a battle and online.
public final class ScreenGame {
    public static EnemySprite[] entries;
    public static long endTime;
    public static boolean battle;
    public static boolean online;

    /**
     * The entries array is kept as given, so later changes to it show here.
     */
    public static void begin(EnemySprite[] raceEntries, short secondsLeft, boolean inBattle, boolean isOnline) {
        entries = raceEntries;
        // The short is widened to long before scaling: 30 seconds gives now plus 30000 ms, and a
        // negative count gives an end time already past.
        endTime = System.currentTimeMillis() + secondsLeft * 1000L;
        battle = inBattle;
        online = isOnline;
    }
}
