/*
 * Record is a data object with a code, type, size, name, level and a flags array. findByCode scans
 * a Vector of records in order and returns the first one whose code matches, or null. The flags
 * length and the scan's start index come from a number table that the static block builds once
 * from a decoded string.
 */
package unnamed;

import java.util.Vector;

public final class Record {

    private static int[] numberTable;
    /**
     * The array is sized from the table, which the static block has already filled before any
     * instance exists.
     */
    public int[] flags = new int[numberTable[0]];
    private static int opaqueFlag;
    public short type;
    public int size;
    public String name = "";
    public byte level;
    private static String encodedStrings;
    public short code;

    static {
        // initNumbers depends on the string that initEncodedStrings stores, so this order is
        // required.
        initEncodedStrings();
        initNumbers();
    }

    private static void initEncodedStrings() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        encodedStrings = decodeString(new byte[]{});
    }

    /**
     * Every element must be a Record, or the cast throws ClassCastException; an empty Vector
     * returns null.
     */
    public static Record findByCode(Vector items, int code) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        int total = items.size();
        for (int j = numberTable[1]; j < total; j++) {
            Record record = (Record) items.elementAt(j);
            // code is widened from short, so an argument outside the short range never matches.
            if (record.code == (code)) {
                return record;
            }
        }
        return null;
    }

    // Decodes an obfuscated byte array; the last two bytes hold a checksum, on mismatch "" is returned.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[((i * 7 + 3) & 0xF)] & 0xFF)) - (key[(i & 0xF)] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            // Hash of the decoded bytes, base 31, kept to 16 bits; it is compared with the two
            // trailing bytes read as a big-endian value.
            hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        if (hash != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four chars of the decoded string into one int.
    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        String s = encodedStrings;
        // Any trailing chars that do not fill a group of four are dropped.
        int count = s.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            numberTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }
}
