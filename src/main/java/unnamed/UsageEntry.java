/*
 * Holds one usage record and formats it for display: a label, detail text, level and note, plus a
 * used count measured against a limit. The constructor turns null strings into empty ones, so the
 * formatting methods can call length() on them. A static table codes supplies the flags and the
 * fallback value that isExhausted and remaining return. That table is packed from decoded text
 * after the strings are decoded.
 */
package unnamed;

public final class UsageEntry {

    private static int[] codes;

    static {
        // initStrings runs before initIntTable because the table is packed from intTableSource,
        // which initStrings assigns.
        initStrings();
        initIntTable();
    }

    public final String label;
    public final String detail;
    public int used;
    public int limit;
    private String note;
    private int level;
    private static int opaqueGuard;

    public UsageEntry(String label, String detail, int level, String note, int used, int limit) {
        this.label = label != null ? label : "";
        this.detail = detail != null ? detail : "";
        this.level = level;
        this.note = note != null ? note : "";
        this.used = used;
        this.limit = limit;
    }

    private static void initIntTable() {
        /* Packs every four chars of the decoded text into one int constant */
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        String decoded = intTableSource;
        int count = decoded.length() / 4;
        codes = new int[count];
        for (int i = 0; i < count; i++) {
            // Four chars make one int, with the first char in the top byte; a trailing group
            // shorter than four is ignored.
            codes[i] = (int) decoded.charAt(i * 4) << 24
                       | (int) decoded.charAt(i * 4 + 1) << 16
                       | (int) decoded.charAt(i * 4 + 2) << 8
                       | (int) decoded.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        /* Constants decoded from encoded byte[] arrays */
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        separatorText = decodeText(new byte[]{});
        intTableSource = decodeText(new byte[]{});
    }

    public final boolean isExhausted() {
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        // Both outcomes come from the table: codes[0] decides the answer once used reaches limit,
        // and codes[1] decides it before that.
        return used >= limit ? codes[0] != 0 : codes[1] != 0;
    }

    public final int remaining() {
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        int r = (limit - used);
        // A limit of 10 and used of 3 give 7; once used reaches or passes limit, the value is
        // codes[1] instead of zero or a negative count.
        return r > 0 ? r : codes[1];
    }

    public final String describe() {
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        // With label Data, used 3, limit 10 and an empty detail this gives Data: 3/10; a non-empty
        // detail adds a space and its text.
        return label + ": " + used + "/" + limit
                + (detail.length() > 0 ? " " + detail : "");
    }

    @Override
    public final String toString() {
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        // An empty note prints as a dash, separatorText sits between the note and the counts, and
        // a closing bracket ends the string.
        return label + " " + level + " " + detail + " (" + (note.length() > 0 ? note : "-")
                + separatorText + used + "/" + limit + "]";
    }

    /**
     * Declared after the static block with no initializer, so the value initStrings assigns there
     * is kept.
     */
    private static String separatorText;

    private static String intTableSource;

    private static String decodeText(byte[] data) {
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        int n = data.length - 2;
        byte[] b = new byte[n];
        // 16-byte delta table; the last two bytes of the input hold a checksum
        byte[] key = new byte[16];
        key[0] = (byte) 88;
        key[1] = (byte) 43;
        key[2] = (byte) -97;
        key[3] = (byte) -86;
        key[4] = (byte) -100;
        key[5] = (byte) -81;
        key[6] = (byte) 29;
        key[7] = (byte) -116;
        key[9] = (byte) -25;
        key[10] = (byte) -30;
        key[11] = (byte) -22;
        key[12] = (byte) -13;
        key[13] = (byte) 82;
        key[14] = (byte) -23;
        key[15] = (byte) -53;
        byte[] k = key;
        // Same arithmetic as the menu builder's decoding: XOR with the low byte of i * 13 and one
        // key byte, subtract another key byte modulo 256, then check a 16-bit rolling hash against
        // the big-endian two-byte trailer, returning an empty string on mismatch or decoding
        // failure.
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (((data[i] & 0xff) ^ (i * 13 & 0xff)
                                           ^ (k[i * 7 + 3 & 0xf] & 0xff))
                                           - (k[i & 0xf] & 0xff) & 0xff);
        }
        int ck = 0;
        for (int i = 0; i < n; i++) {
            ck = ck * 31 + (b[i] & 0xff) & 0xffff;
        }
        if (ck != ((data[n] & 0xff) << 8 | (data[n + 1] & 0xff))) {
            return "";
        }
        try {
            return new String(b, 0, n, "UTF-8");
        } catch (Exception ie) {
            return "";
        }
    }
}
