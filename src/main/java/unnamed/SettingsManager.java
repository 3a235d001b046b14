/*
 * fetchSettings first resets every field to its default, then reads the record named by the prefix
 * plus the player name. Values from one player therefore never carry over to another. verifyCode
 * writes the same fields in the same order and types, packing each flag array into one int through
 * toMask; fetchSettings unpacks them with fromMask. Both methods swallow every exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The per-player settings that SettingsForm6 edits. fetchSettings reads the record kept under the
 * player's name (defaults when there is none); verifyCode writes the current values back under it.
 * The two flag lists are kept as the bits of an int.
 */
public final class SettingsManager {
    /**
     * Record names are this prefix followed by the player name. String.valueOf turns a null name
     * into "null", so a null name still yields a key.
     */
    private static final String keyPrefix = "";
    /**
     * One flag per bit of an int, so each flag array holds at most 32 entries that survive a save.
     */
    private static final int maskBits = 32;

    public static String primaryCode = "";
    public static String profileName = "";
    public static String secondaryCode = "";
    public static int levelA;
    public static int levelB;
    public static int levelC;
    public static int levelD;
    public static int levelE;
    public static int levelF;
    public static int modeFlag;
    public static boolean[] enabledMasks = new boolean[maskBits];
    public static boolean[] enabledAlt = new boolean[maskBits];

    public static void fetchSettings(String name) {
        primaryCode = "";
        profileName = "";
        secondaryCode = "";
        levelA = 0;
        levelB = 0;
        levelC = 0;
        levelD = 0;
        levelE = 0;
        levelF = 0;
        modeFlag = 0;
        // Fresh arrays are assigned rather than the old ones cleared, so an array someone else
        // still holds keeps its old contents.
        enabledMasks = new boolean[maskBits];
        enabledAlt = new boolean[maskBits];
        byte[] data = RecordStorage.readRecord(keyPrefix.concat(String.valueOf(name)));
        if (data == null) {
            return;
        }
        // Each field is assigned as soon as it is read. A record cut short keeps the values read
        // before the failure, and defaults for the rest.
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            primaryCode = in.readUTF();
            profileName = in.readUTF();
            secondaryCode = in.readUTF();
            levelA = in.readInt();
            levelB = in.readInt();
            levelC = in.readInt();
            levelD = in.readInt();
            levelE = in.readInt();
            levelF = in.readInt();
            modeFlag = in.readInt();
            enabledMasks = fromMask(in.readInt());
            enabledAlt = fromMask(in.readInt());
            in.close();
        } catch (Exception e) {
        }
    }

    public static void verifyCode(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(primaryCode);
            out.writeUTF(profileName);
            out.writeUTF(secondaryCode);
            out.writeInt(levelA);
            out.writeInt(levelB);
            out.writeInt(levelC);
            out.writeInt(levelD);
            out.writeInt(levelE);
            out.writeInt(levelF);
            out.writeInt(modeFlag);
            // Each flag array becomes a single int. Entries past index 31 are not stored.
            out.writeInt(toMask(enabledMasks));
            out.writeInt(toMask(enabledAlt));
            out.flush();
            RecordStorage.writeRecord(keyPrefix.concat(String.valueOf(name)), bytes.toByteArray());
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Sets bit i for each true entry i and stops at 32 entries; a shorter array leaves the high
     * bits zero. Example: {true, false, true} gives 1 | 4 = 5. A true entry at index 31 sets the
     * sign bit, so the int is negative.
     */
    static int toMask(boolean[] flags) {
        int mask = 0;
        for (int i = 0; i < flags.length && i < maskBits; i++) {
            if (flags[i]) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /**
     * Inverse of toMask, always returning 32 entries. Example: 5 gives true at indexes 0 and 2 and
     * false elsewhere.
     */
    static boolean[] fromMask(int mask) {
        boolean[] flags = new boolean[maskBits];
        for (int i = 0; i < maskBits; i++) {
            flags[i] = (mask & (1 << i)) != 0;
        }
        return flags;
    }
}
