/*
 * Table holds a set of parallel per-entry arrays, anchored at an origin point, for frame, vertical
 * offset, direction and fade. The constructor sizes all five arrays from the same table constant
 * and seeds each entry, partly at random through MathUtils. The fields are package-private, so
 * other classes in the package read and update them after construction.
 */
package unnamed;

public final class Table {

    private static int[] numberTable;
    byte[] frames;
    byte[] dirs;
    int[] offsetY;
    int[] offsetX;
    private static String encodedStrings;
    int originX;
    byte[] fade;
    int originY;
    private static int opaqueFlag;

    static {
        // initNumbers reads the string stored by initEncodedStrings, so the two calls must stay in
        // this order.
        initEncodedStrings();
        initNumbers();
    }

    /**
     * w and h become the origin, not a size; every array gets the same length, so one index
     * addresses a single entry in all of them.
     */
    public Table(Unit player, int w, int h) {
        this.originX = w;
        this.originY = h;
        this.offsetX = new int[numberTable[0]];
        this.offsetY = new int[numberTable[0]];
        this.frames = new byte[numberTable[0]];
        this.dirs = new byte[numberTable[0]];
        this.fade = new byte[numberTable[0]];
        // The loop starts at a table index, so entries below that index keep their default of
        // zero.
        for (int i = numberTable[1]; i < numberTable[0]; i++) {
            this.frames[i] = (byte) MathUtils.randomInt(numberTable[2]);
            // Entries are staggered upward by a fixed step: entry i starts i steps above the
            // origin.
            this.offsetY[i] = -i * numberTable[3];
            // One of two direction values is chosen at random, the first only when randomInt
            // returns 0.
            this.dirs[i] = (byte) ((MathUtils.randomInt(numberTable[4]) == 0) ? numberTable[5] : numberTable[6]);
            // Every seeded entry starts at the same fade value.
            this.fade[i] = (byte) numberTable[7];
        }
    }

    private static void initEncodedStrings() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        encodedStrings = decodeString(new byte[]{});
    }

    // Decodes an obfuscated byte array; the last two bytes hold a checksum, on mismatch "" is returned.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            // Each payload byte is XORed with its index times 13 and with one key byte, then has
            // another key byte subtracted, modulo 256.
            decoded[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[((i * 7 + 3) & 0xF)] & 0xFF)) - (key[(i & 0xF)] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        // A checksum mismatch yields an empty string, which gives an empty table.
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
        // A string of length 10 gives 2 ints; the last 2 chars are unused.
        int count = s.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            numberTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }
}
