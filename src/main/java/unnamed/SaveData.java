/*
 * Holds save fields whose array sizes and default width and depth come from a constant table built
 * at class load. initPayload decodes a byte payload into seg and initConstants packs seg into
 * ints, four characters each. The static block runs them in that order, and both finish before any
 * instance is created, so the field initializers and the constructor can read constants.
 */
package unnamed;

/**
 * Plain data record with public fields.
 */
public final class SaveData {
    /**
     * Field initializers run before the constructor body, so slots is sized from constants[0]
     * first.
     */
    public int[] slots = new int[constants[0]];
    public short tileCount;
    public short width;
    public short height;
    public short depth;
    public String title;
    public int count;
    public byte[][] grid;
    public String name;
    public byte kind;
    public short[] tiles;
    public byte mode;
    public byte flags;

    private static int guard;

    public SaveData() {
        // Width and depth share constants[1]; height and the other scalar fields keep Java
        // defaults of 0 or null.
        this.depth = (short) constants[1];
        this.width = (short) constants[1];
        this.tiles = new short[constants[2]];
        // Each of the constants[2] rows is allocated with constants[3] bytes.
        this.grid = new byte[constants[2]][constants[3]];
    }

    private static int[] constants;

    static { initPayload(); initConstants(); }

    private static String seg;

    private static void initPayload() {
        if (guard != guard) { int copy = guard; }
        seg = decodeText(new byte[]{});
    }

    // Decodes an obfuscated payload; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeText(byte[] data) {
        if (guard != guard) { int copy = guard; }
        // The two trailing bytes are excluded from decoding and compared as the checksum.
        int len = data.length - 2;
        byte[] res = new byte[len];
        byte[] k = {  };
        for (int i = 0; i < len; i++)
            res[i] = (byte)((data[i]&0xff ^ (i*13)&0xff ^ k[(i*7+3)&0x0f]&0xff) - (k[i&0x0f]&0xff));
        int c = 0;
        // The mask keeps the hash within 16 bits to match the two stored bytes.
        for (int i = 0; i < len; i++)
            c = (c*31 + (res[i]&0xff)) & 0xffff;
        int stored = ((data[len]&0xff)<<8) | (data[len+1]&0xff);
        // A mismatch returns "", which leaves constants with no entries.
        if (c != stored) return "";
        try { return new String(res, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    // Packs every four characters of the decoded text into one int.
    private static void initConstants() {
        if (guard != guard) { int copy = guard; }
        String s = seg;
        int len = s.length();
        // Integer division drops any partial group of four characters.
        int count = len / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            int b = i * 4;
            constants[i] = (s.charAt(b) << 24) | (s.charAt(b+1) << 16) | (s.charAt(b+2) << 8) | s.charAt(b+3);
        }
    }
}
