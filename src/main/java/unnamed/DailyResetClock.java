/*
 * Tracks per-key daily completion against a day boundary: each key's mark stores the day index it
 * was set in, and a later check compares that index with the current day index for the same time.
 * Day indices come from shifting epoch milliseconds by a fixed net offset and dividing by a
 * 24-hour cycle, and the two alternate keys use a second offset. All strings and integer constants
 * are decoded in the static initializer, which must finish before any method reads intTable or the
 * key fields. Marking and checking share one Hashtable and synchronize on the class.
 */
package unnamed;

import java.util.Hashtable;

public final class DailyResetClock {

    private static final long CYCLE_MS = 24L * 60L * 60L * 1000L;
    private static final long DAILY_LOCAL_OFFSET_MS = 7L * 60L * 60L * 1000L;
    private static final long DEFAULT_CYCLE_OFFSET_MS = 6L * 60L * 60L * 1000L;
    private static final long ALT_CYCLE_OFFSET_MS = 60L * 1000L;

    /**
     * Maps each key to a Long day index of its last mark, computed with that key's own offset;
     * Hashtable rejects null keys, so marking or checking a null key throws NullPointerException.
     */
    private static final Hashtable lastMarkedByKey;
    private static long lastCycleDay;
    private static long lastCycleDayAlt;
    private static boolean cycleInitialized;

    // Keys whose day boundary uses the alternate offset.
    private static String altResetKey;
    private static String secondAltResetKey;
    // Further keys that are only gathered into the key list.
    private static String firstListedKey;
    private static String secondListedKey;
    private static String thirdListedKey;
    private static String fourthListedKey;
    private static String fifthListedKey;
    private static String sixthListedKey;

    // Integer constants unpacked from an encoded string when the class loads.
    private static int[] intTable;
    private static String intTableSource;

    static {
        // Keys must be decoded first because initIntTable reads intTableSource, which
        // initStringKeys sets.
        initStringKeys();
        initIntTable();

        String[] keys = new String[intTable[2]];

        keys[intTable[1]] = firstListedKey;
        keys[intTable[0]] = altResetKey;
        keys[intTable[3]] = secondAltResetKey;
        keys[intTable[4]] = secondListedKey;
        keys[intTable[5]] = thirdListedKey;
        keys[intTable[6]] = fourthListedKey;
        keys[intTable[7]] = fifthListedKey;
        keys[intTable[8]] = sixthListedKey;

        lastMarkedByKey = new Hashtable();
        lastCycleDay = -1L;
        lastCycleDayAlt = -1L;
    }

    /**
     * The result is picked from table entries rather than boolean literals, so its value depends
     * on intTable[0] and intTable[1].
     */
    public static boolean isDoneOn(String key, long timeMillis) {
        if (!isMarkedOn(key, timeMillis))
            return intTable[1] != 0;
        return intTable[0] != 0;
    }

    private static void initStringKeys() {
        altResetKey = decodeString(new byte[]{});
        secondAltResetKey = decodeString(new byte[]{});
        firstListedKey = decodeString(new byte[]{});
        secondListedKey = decodeString(new byte[]{});
        thirdListedKey = decodeString(new byte[]{});
        fourthListedKey = decodeString(new byte[]{});
        fifthListedKey = decodeString(new byte[]{});
        sixthListedKey = decodeString(new byte[]{});
        intTableSource = decodeString(new byte[]{});
    }

    // Packs every four chars of the source string into one int.
    private static void initIntTable() {
        String source = intTableSource;
        // Integer division drops a trailing partial group: a 10-char source gives 2 ints, and
        // chars 0,0,1,2 pack to 258.
        int i = source.length() / 4;
        intTable = new int[i];
        for (int i1 = 0; i1 < i; ++i1)
            intTable[i1] = (source.charAt(i1 * 4) << 24) |
                    (source.charAt(i1 * 4 + 1) << 16) |
                    (source.charAt(i1 * 4 + 2) << 8) |
                    (source.charAt(i1 * 4 + 3));
    }

    // Decodes an encoded string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        // A 16-bit rolling hash times 31 is matched against the last two data bytes read
        // big-endian; decoded bytes 1,2 give 1 then 33, so the tail must be 0x00,0x21.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static long getDayIndex(long timeMillis) {
        // The net shift is +1 hour, so a day starts at 23:00 UTC; 23:00 on the epoch day
        // (82,800,000 ms) gives (82,800,000+3,600,000)/86,400,000 = 1. Division truncates toward
        // zero, so negative times round up rather than down.
        return (timeMillis + DAILY_LOCAL_OFFSET_MS - DEFAULT_CYCLE_OFFSET_MS) / CYCLE_MS;
    }

    public static long getDayIndexAlt(long timeMillis) {
        // The net shift is 6 h 59 min, which puts the boundary at 17:01 UTC.
        return (timeMillis + DAILY_LOCAL_OFFSET_MS - ALT_CYCLE_OFFSET_MS) / CYCLE_MS;
    }

    public static boolean usesAltOffset(String key) {
        if (!altResetKey.equals(key) && !secondAltResetKey.equals(key))
            return intTable[1] != 0;
        return intTable[0] != 0;
    }

    public static long getDayIndexFor(String key, long timeMillis) {
        if (usesAltOffset(key))
            return getDayIndexAlt(timeMillis);
        return getDayIndex(timeMillis);
    }

    public static long msUntilReset(String key, long timeMillis) {
        long offset = usesAltOffset(key) ? ALT_CYCLE_OFFSET_MS : DEFAULT_CYCLE_OFFSET_MS;
        // At time 0 with the default offset this gives 86,400,000 - 3,600,000 = 82,800,000 ms (23
        // hours); exactly on a boundary it returns a full cycle, never 0.
        return CYCLE_MS - (timeMillis + DAILY_LOCAL_OFFSET_MS - offset) % CYCLE_MS;
    }

    public static boolean isDoneToday(String key) {
        return isDoneOn(key, System.currentTimeMillis());
    }

    public static void markDoneNow(String key) {
        markDoneAt(key, System.currentTimeMillis());
    }

    public static synchronized void refreshCycle(long timeMillis) {
        long day = getDayIndex(timeMillis);
        long altDay = getDayIndexAlt(timeMillis);
        // Both indices are rewritten together whenever either day changes or the flag is clear;
        // nothing else here reads lastCycleDay or lastCycleDayAlt.
        if (!cycleInitialized || day != lastCycleDay || altDay != lastCycleDayAlt) {
            lastCycleDay = day;
            lastCycleDayAlt = altDay;
            cycleInitialized = intTable[0] != 0;
        }
    }

    public static synchronized void markDoneAt(String key, long timeMillis) {
        refreshCycle(timeMillis);
        // A repeated mark on the same key replaces the stored day.
        lastMarkedByKey.put(key, new Long(getDayIndexFor(key, timeMillis)));
    }

    public static synchronized boolean isMarkedOn(String key, long timeMillis) {
        refreshCycle(timeMillis);
        Long markedDay = (Long) lastMarkedByKey.get(key);
        // A missing entry and a mark from an earlier day both fall through to the second result.
        if (markedDay != null && markedDay.longValue() == getDayIndexFor(key, timeMillis))
            return intTable[0] != 0;
        return intTable[1] != 0;
    }
}
