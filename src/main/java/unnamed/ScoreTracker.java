/*
 * Keeps per-owner score counters and a time or score allowance in memory and persists them as two
 * byte records per owner through RecordStorage. Owners are keyed as "_" plus the owner plus one of
 * two suffixes, one for counters and one for start and limit state. switchProfile must run first:
 * it sets ownerId, then loads counters before state, and every later add, set or reset writes back
 * through saveCounters or saveStart. Methods that change state are synchronized on the class, and
 * isExpired checks the loaded limits.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public final class ScoreTracker {
    public static int totalScore;
    public static int sessionScore;
    public static int bonusCount;
    public static int extraCount;
    public static int penaltyCount;
    public static int streakCount;
    /**
     * Absolute end time in epoch milliseconds; 0 means no time limit, which isExpired treats as
     * never reached.
     */
    private static long expiryTime;
    public static int durationDays;
    public static String expiryDate;
    public static String ownerId;
    /**
     * Total score cap checked by isExpired; zero or negative disables the cap.
     */
    public static int scoreLimit;
    private static long startTime;
    private static int startIndex;
    private static long lastUpdateTime;
    private static int currentId;
    /**
     * Last score seen by updateScore; holding constants[1] marks it as unset, so the next update
     * is ignored.
     */
    private static int lastValue;
    /**
     * Owners whose counters have already been loaded in this process; used by loadCounters to spot
     * a first load.
     */
    private static final Hashtable savedOwners;
    private static int[] constants;
    private static String encodedConstants;

    private static String dataSuffix;
    private static String fallbackSuffix;
    private static String timeZoneId;

    private static int guardFlag;

    static {
        // initStrings must run before initConstants, because the constants array is unpacked from
        // encodedConstants, and constants[1] is then read just below.
        initStrings();
        initConstants();
        expiryDate = "";
        lastValue = constants[1];
        currentId = constants[1];
        savedOwners = new Hashtable();
    }

    public static String[] getRecordNames() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        String[] stores = RecordStorage.listStoreNames();
        Vector result = new Vector();
        // Keeps names that start with "_" and end in either suffix, then strips the prefix and
        // suffix using the lengths in constants[2] and constants[5]; the owner is listed once even
        // if both of its records exist.
        for (int i = constants[0]; i < stores.length; i++) {
            String store = stores[i];
            if (store.startsWith("_")
                    && (store.endsWith(dataSuffix) || store.endsWith(fallbackSuffix))) {
                String user = store.substring(constants[2], store.length() - constants[5]);
                if (user.length() > 0 && !result.contains(user)) {
                    result.addElement(user);
                }
            }
        }
        String[] out = new String[result.size()];
        result.copyInto(out);
        return out;
    }

    public static synchronized void switchProfile(int id, String owner, int score) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // The score is recorded even when the profile is unchanged, so the next updateScore
        // computes its delta from here.
        ScoreTracker.lastValue = score;
        if (id != ScoreTracker.currentId
                || ScoreTracker.ownerId == null
                || !ScoreTracker.ownerId.equals(owner)) {
            ScoreTracker.currentId = id;
            ScoreTracker.ownerId = owner;
            // Counters load before state because loadCounters is what sets up savedOwners and the
            // counter record for a new owner.
            loadCounters();
            loadState(score);
        }
    }

    private static void loadState(int initial) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        byte[] data = ownerId == null ? null : RecordStorage.readRecord(buildSaveKey(ownerId));
        if (data == null) {
            resetState(initial);
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Fields are read in the same order saveStart writes them; a short or corrupt record
            // throws and falls through to the catch.
            ScoreTracker.startIndex = in.readInt();
            startTime = in.readLong();
            durationDays = in.readInt();
            scoreLimit = in.readInt();
            lastUpdateTime = in.readLong();
            updateExpiry();
        } catch (Exception e) {
            // An unreadable record is deleted and replaced with fresh state, which resetState
            // saves again.
            RecordStorage.deleteStore(buildSaveKey(ownerId));
            resetState(initial);
        }
    }

    public static synchronized void updateScore(int score, boolean session) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // Negative scores, an unset lastValue and an unchanged score all skip the update and the
        // save.
        if (score >= 0
                && ScoreTracker.lastValue != constants[1]
                && score != ScoreTracker.lastValue) {
            // Example: lastValue 40 and score 55 give delta 15, so a totalScore of 100 becomes
            // 115; a drop is clamped so the total never goes below constants[0].
            int delta = score - ScoreTracker.lastValue;
            totalScore = Math.max(constants[0], totalScore + delta);
            if (session) {
                sessionScore = Math.max(constants[0], sessionScore + delta);
            }
            ScoreTracker.lastValue = score;
            saveCounters();
        }
    }

    private static void resetState(int initial) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        ScoreTracker.startIndex = initial;
        // getTime().getTime() yields epoch milliseconds, so the time zone here does not change the
        // stored start instant.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        startTime = cal.getTime().getTime();
        durationDays = constants[0];
        scoreLimit = constants[0];
        // Expiry is later measured from this moment, not from startTime.
        lastUpdateTime = System.currentTimeMillis();
        saveStart();
        updateExpiry();
    }

    public static synchronized boolean isExpired(long now) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // Returns constants[0] != 0 while both the score cap and the time limit are unmet or
        // disabled, and constants[2] != 0 once either is reached.
        return ((scoreLimit <= 0
                || totalScore < scoreLimit)
                && (expiryTime <= 0L
                || now < expiryTime))
                ? constants[0] != 0 : constants[2] != 0;
    }

    static String buildSaveKey(String user) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // The same key pattern that getRecordNames filters on with fallbackSuffix.
        return "_" + user + fallbackSuffix;
    }

    public static void deleteRecords(String user) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // Removes both records of the owner; the in-memory fields are left as they are.
        RecordStorage.deleteStore(buildMetaKey(user));
        RecordStorage.deleteStore(buildSaveKey(user));
    }

    public static String formatDate(long ms) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(ms));
        // The three parts come from Calendar fields chosen by constants[3], constants[4] and
        // constants[2], and the middle part is offset by constants[2].
        return cal.get(constants[3]) + "/"
                + (cal.get(constants[4]) + constants[2]) + "/"
                + cal.get(constants[2]);
    }

    public static synchronized void applyScore(int score) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        addScore(score);
        // Marks lastValue unset, so updateScore ignores calls until switchProfile supplies a new
        // baseline score.
        lastValue = constants[1];
    }

    public static synchronized void addBonus(int points) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        bonusCount += points;
        saveCounters();
    }

    public static synchronized void addStreak(int points) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        streakCount += points;
        saveCounters();
    }

    public static synchronized void addPenalty(int points) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        penaltyCount += points;
        saveCounters();
    }

    private static void loadCounters() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // Counters are reset first, so a missing record leaves them at the reset values.
        byte[] data = ownerId == null ? null : RecordStorage.readRecord(buildMetaKey(ownerId));
        resetCounters();
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // The stored total is clamped to the same lower bound that updateScore uses.
                totalScore = Math.max(constants[0], in.readInt());
                bonusCount = in.readInt();
                extraCount = in.readInt();
                penaltyCount = in.readInt();
                streakCount = in.readInt();
            } catch (Exception e) {
                RecordStorage.deleteStore(buildMetaKey(ownerId));
                resetCounters();
            }
        }
        if (ownerId != null) {
            // On the first load of an owner in this process, bonus, extra and penalty are set to
            // constants[0] and saved, while total and streak keep their stored values.
            if (savedOwners.put(ownerId, Boolean.TRUE) == null) {
                bonusCount = constants[0];
                extraCount = constants[0];
                penaltyCount = constants[0];
                saveCounters();
            }
        }
    }

    public static synchronized void setDuration(int days) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        ScoreTracker.durationDays = days;
        // Saves before recomputing expiry, so the stored record holds the new duration even if the
        // expiry step fails.
        saveStart();
        updateExpiry();
    }

    static String buildMetaKey(String user) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        return "_" + user + dataSuffix;
    }

    static void saveCounters() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        if (ownerId != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(out);
                // The write order must match the read order in loadCounters; a failed write is
                // dropped and only the in-memory values change.
                data.writeInt(totalScore);
                data.writeInt(bonusCount);
                data.writeInt(extraCount);
                data.writeInt(penaltyCount);
                data.writeInt(streakCount);
                RecordStorage.writeRecord(buildMetaKey(ownerId), out.toByteArray());
            } catch (Exception e) {
            }
        }
    }

    private static String decryptString(byte[] encoded) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // The last two bytes hold a big-endian 16-bit checksum, so the decoded text is two bytes
        // shorter than the input.
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) ((((encoded[i] & 255 ^ i * 13 & 255)
                    ^ key[i * 7 + 3 & 15] & 255)
                    - (key[i & 15] & 255)) & 255);
        }
        int check = 0;
        int j;
        for (j = 0; j < len; j++) {
            // Rolling hash over the decoded bytes, kept to 16 bits by the mask; a mismatch with
            // the stored checksum yields an empty string.
            check = 31 * check + (decoded[j] & 255) & 65535;
        }
        j = ((encoded[len] & 255) << 8 | encoded[len + 1] & 255);
        if (check != j) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // Decrypt obfuscated strings
        dataSuffix = decryptString(new byte[]{});
        fallbackSuffix = decryptString(new byte[]{});
        timeZoneId = decryptString(new byte[]{});  // Time zone ID
        encodedConstants = decryptString(new byte[]{});
    }

    public static synchronized void resetSessionScore() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // Only the session total is cleared here, and it is not saved, since sessionScore is never
        // part of a record.
        sessionScore = constants[0];
    }

    private static void resetCounters() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        totalScore = constants[0];
        bonusCount = constants[0];
        extraCount = constants[0];
        penaltyCount = constants[0];
        streakCount = constants[0];
    }

    public static synchronized void resetAll(int initial) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // Counters are cleared and saved before resetState, so both records are rewritten with
        // fresh values.
        resetCounters();
        saveCounters();
        resetState(initial);
    }

    static void saveStart() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        if (ownerId != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(out);
                // Field order here is the layout that loadState reads back.
                data.writeInt(startIndex);
                data.writeLong(startTime);
                data.writeInt(durationDays);
                data.writeInt(scoreLimit);
                data.writeLong(lastUpdateTime);
                RecordStorage.writeRecord(buildSaveKey(ownerId), out.toByteArray());
            } catch (Exception e) {
            }
        }
    }

    public static synchronized void addExtra(int points) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        extraCount += points;
        saveCounters();
    }

    public static synchronized void addScore(int score) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        // Routes through updateScore with the session flag taken from constants[0], so the same
        // delta and clamping rules apply.
        updateScore(score, constants[0] != 0);
    }

    private static void initConstants() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        String enc = encodedConstants;
        // Each integer is packed from four characters, high byte first; trailing characters that
        // do not fill a group of four are ignored.
        constants = new int[enc.length() / 4];
        for (int i = 0; i < constants.length; i++) {
            constants[i] = (enc.charAt(i * 4) << 24)
                    | (enc.charAt(i * 4 + 1) << 16)
                    | (enc.charAt(i * 4 + 2) << 8)
                    | enc.charAt(i * 4 + 3);
        }
    }

    static void updateExpiry() {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        formatDate(startTime);
        if (durationDays > 0) {
            // The 86400000L literal keeps the multiplication in long arithmetic; example: 3 days
            // give 259200000 ms added to lastUpdateTime.
            expiryTime = lastUpdateTime + durationDays * 86400000L;
            // The shown date counts from startTime while the enforced expiryTime counts from
            // lastUpdateTime, so the two can differ.
            expiryDate = formatDate(startTime + durationDays * 86400000L);
        } else {
            expiryTime = 0L;
            expiryDate = "";
        }
    }

    public static synchronized void setScoreLimit(int limit) {
        if (guardFlag != guardFlag) {
            int flag = guardFlag;
        }
        ScoreTracker.scoreLimit = limit;
        // Expiry is not recomputed here because isExpired reads scoreLimit directly.
        saveStart();
    }
}
