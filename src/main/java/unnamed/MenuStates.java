/*
 * Holds four shared CounterMonitor instances and increments them on resets or incoming codes. The
 * static block decodes the text, packs it into codes, and then creates the monitors. dispatchCode
 * compares a code with the first eight entries of codes: a match among the first five increments
 * SKIN_A, a match among the next three increments SKIN_B, and any other code changes nothing.
 */
package unnamed;

public final class MenuStates {

    private static String decodedText;
    public static final CounterMonitor SKIN_A;
    private static int opaqueCheck;
    public static final CounterMonitor SKIN_D;
    public static final CounterMonitor SKIN_B;
    /**
     * Ints packed from decodedText; dispatchCode reads indices 0 to 7.
     */
    private static int[] codes;
    public static final CounterMonitor SKIN_C;

    static {
        // Must precede initConstants, which reads decodedText.
        initStrings();
        initConstants();
        SKIN_A = new CounterMonitor();
        SKIN_B = new CounterMonitor();
        SKIN_C = new CounterMonitor();
        SKIN_D = new CounterMonitor();
    }

    private static void initStrings() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        decodedText = decryptString(new byte[]{});
    }

    // Decodes an obfuscated byte string; the last two bytes hold a checksum, "" on mismatch.
    private static String decryptString(byte[] data) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int hash = 0;
        for (int j = 0; j < length; j++) {
            hash = hash * 31 + (out[j] & 0xff) & 0xffff;
        }
        if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void resetAll() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Increments all four monitors in order A, B, C, D.
        SKIN_A.increment();
        SKIN_B.increment();
        SKIN_C.increment();
        SKIN_D.increment();
    }

    // Packs every four chars of the decoded string into one int constant.
    private static void initConstants() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        String s = decodedText;
        int count = s.length() / 4;
        codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    public static void resetThird() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Increments only SKIN_C.
        SKIN_C.increment();
    }

    public static void dispatchCode(int code) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // The first group is tested first, so a code present in both groups increments SKIN_A
        // only.
        if (code != codes[0] && code != codes[1] && code != codes[2] && code != codes[3] && code != codes[4]) {
            if (code == codes[5] || code == codes[6] || code == codes[7]) {
                SKIN_B.increment();
            }
            return;
        }
        SKIN_A.increment();
    }
}
