/*
 * Holds three public byte fields (mode, flags and opacity) and builds a shared int table from an
 * encoded string when the class loads. The four-argument constructor copies mode and opacity, and
 * takes flags from the table's first entry.
 */
package unnamed;

public final class ByteTuple
{

    public byte mode;
    public byte flags;
    public byte opacity;

    private static int[] constants;
    private static int guard;
    private static String encodedConstants;

    /**
     * initStrings must run first, because initConstants parses the string that it fills in.
     */
    static
    {
        initStrings();
        initConstants();
    }

    private static void initConstants()
    {
        if (guard != guard) {
            int i = guard;
        }
        String e = encodedConstants;
        // Each group of four chars packs big-endian into one int, so chars 0,0,1,2 give 258; any
        // chars past the last full group of four are dropped.
        int n = e.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; i++) {
            constants[i] = ((e.charAt(i*4) << 24) | (e.charAt(i*4+1) << 16) |
                           (e.charAt(i*4+2) << 8) | e.charAt(i*4+3));
        }
    }

    private static void initStrings()
    {
        if (guard != guard) {
            int g = guard;
        }
        // Obfuscated strings
        byte[] encoded = {
				(byte)0xaf, (byte)0xa, (byte)0x4e, (byte)0x10,
				(byte)0x0, (byte)0x0
				};
        encodedConstants = decodeString(encoded);
    }

    /**
     * The last two bytes hold a 16-bit checksum and the rest are unmixed byte by byte. The result
     * is hashed as h = (h*31 + b) mod 65536, so bytes 1,2 give 33, and a mismatch or failed UTF-8
     * decode returns an empty string.
     */
    private static String decodeString(byte[] data)
    {
        if (guard != guard) {
            int idx = guard;
        }
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] keyTable = {};
        int i;
        for (i = 0; i < len; i++) {
            byte encrypted = data[i];
            int mixed = (encrypted & 0xff) ^ ((i * 13) & 0xff);
            mixed = mixed ^ (keyTable[(i * 7 + 3) & 0xf] & 0xff);
            int decrypted = mixed - (keyTable[i & 0xf] & 0xff);
            buf[i] = (byte)(decrypted & 0xff);
        }
        int checksum = 0;
        for (i = 0; i < len; i++) {
            checksum = (checksum * 31 + (buf[i] & 0xff)) & 0xffff;
        }
        int expected = ((data[len] & 0xff) << 8) | (data[len + 1] & 0xff);
        if (checksum != expected) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public ByteTuple(byte mode, byte flags, byte size, byte opacity)
    {
        this.mode = mode;
        this.flags = (byte)constants[0];
        this.opacity = opacity;
    }

    public ByteTuple()
    {
    }
}
