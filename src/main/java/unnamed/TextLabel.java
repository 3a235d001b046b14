/*
 * A menu item drawn through the map screen's info panel from a static int table, like the image
 * label, except that its constructor hands table entry 0 to the superclass as the second argument.
 * The class initializer decodes a byte array to a string and then packs it four chars per int, in
 * that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TextLabel extends MenuItem {
    private static String label5;
    private static int[] layout = null;
    private static int guard;

    static {
        initLabel();
        initLayout();
    }

    TextLabel(MapScreen mapScreen, String label, int layoutType_id) {
        super(label, layout[0]);

    }

    private static void initLabel() {
        if (guard != guard) {
            int value = guard;
        }
        label5 = decodeString33(new byte[]{});
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
        if (guard != guard) {
            int value = guard;
        }
        // Entry 1 is passed both as the first argument and after the position, with entry 2 last.
        MapScreen.infoPanel.drawFrame(layout[1], x, y, layout[1], layout[2], g);
    }

    /* Packs every four chars of the decoded string into one int. */
    private static void initLayout() {
        if (guard != guard) {
            int value = guard;
        }
        String lf = label5;
        int size = lf.length() / 4;
        layout = new int[size];
        // A 9-char string gives two ints and leaves its ninth char unused, and the first char of
        // each group lands in the top byte.
        for (int i = 0; i < size; i++)
            layout[i] = lf.charAt(4 * i + 0) << 24 | lf.charAt(4 * i + 1) << 16 | lf.charAt(4 * i + 2) << 8 | lf.charAt(4 * i + 3);
    }


    /* Decodes the bytes and checks them against the trailing 16-bit checksum. */
    private static String decodeString33(byte[] data) {
        if (guard != guard) {
            int value = guard;
        }
        int len = data.length - 2;
        byte[] _data = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < _data.length; i++) {
            // Both key lookups mask their index to 0..15: one key byte is XORed in and the other
            // is subtracted.
            _data[i] = (byte) (((data[i] & 0xFF ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)));
        }
        int crc = 0;
        for (int i = 0; i < len; i++) {
            // Decoded bytes 1 and 2 give 1 and then 1*31+2 = 33.
            crc = (crc * 31 + (_data[i] & 0xFF)) & 0xFFFF;
        }
        if (crc != ((((data[len] & 0xFF) << 8)) | (data[len + 1] & 0xFF))) return "";
        // A failed UTF-8 decode also falls back to an empty string.
        try {
            return new String(_data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
