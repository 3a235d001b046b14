/*
 * Abstract base for drawable objects, holding a position, a kind byte and a frame index, with
 * empty paint and reset hooks for subclasses. At class load it decodes its own table and copies
 * BaseScreen3.stepSize into the static screenHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    private static int[] intTable;
    private static String stringTable;
    private static int opaqueSeed;
    public int posX;
    public int posY;
    /**
     * Copied once at class load; as a primitive copy, later changes to stepSize do not reach it.
     */
    public static int screenHeight;
    public byte kind;
    public short frameIndex;

    static {
        initStrings();
        initIntTable();
        screenHeight = BaseScreen3.stepSize;
    }

    public Sprite() {
        // Both start at the first table entry, narrowed to byte and short, so a value outside
        // those ranges wraps.
        this.kind = (byte)intTable[0];
        this.frameIndex = (short)intTable[0];
    }

    // Unpacks four chars of the decoded table into each int.
    private static void initIntTable() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        String packed = stringTable;
        // A 4-char string yields exactly one int; shorter strings yield none.
        int count = packed.length() / 4;
        intTable = new int[count];

        for(int i = 0; i < count; ++i) {
            intTable[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
        }

    }

    /**
     * Empty by default; subclasses that draw override it.
     */
    public void paint(Graphics graphics) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

    }

    private static void initStrings() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // Six bytes: the last two are the checksum, leaving four payload bytes, which is enough
        // for one table int.
        byte[] data = new byte[]{64, 25, -97, -78, 0, 0};
        stringTable = decodeText(data);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        int dataLength = data.length - 2;
        byte[] decoded = new byte[dataLength];
        byte[] key = {};

        for(int i = 0; i < dataLength; ++i) {
            decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }

        int checksum = 0;
        for(int i = 0; i < dataLength; ++i) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }

        if (checksum != ((data[dataLength] & 0xff) << 8 | data[dataLength + 1] & 0xff)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, dataLength, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Empty by default; subclasses override it to restore their own state.
     */
    public void reset() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

    }
}
