/*
 * Menu item that draws a fixed item image instead of its label. Its kind, image index and drawing
 * option all come from its own constant table, which the static initializer fills before any
 * button can be built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuButton
extends MenuItem {
    private static int unusedCheck;
    private static String packedConstants;
    private static int[] constants;

    MenuButton(MapScreen mapScreen, String label, int n) {
        // The kind comes from constant 0; the other parameters do not reach MenuItem.
        super(label, MenuButton.constants[0]);
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // x and y are passed through unchanged; the image and the last argument are fixed by
        // constants 1 and 2.
        GameDataStore.drawItemImage(graphics, constants[1], x, y, constants[2]);
    }

    // Unpacks four chars into each int.
    private static void unpackConstants() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        String packed = packedConstants;
        // Four chars per int, so leftover chars are dropped.
        constants = new int[packed.length() / 4];
        int i = 0;
        while (i < constants.length) {
            MenuButton.constants[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
            i = i + 1;
        }
    }

    private static void initStrings() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        packedConstants = decodeString(new byte[0]);
    }

    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // The last two bytes carry a big-endian checksum of the decoded payload.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // The checksum keeps only 16 bits, matching the two trailing bytes.
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // Decoding must come first, because unpacking reads packedConstants.
        MenuButton.initStrings();
        MenuButton.unpackConstants();
    }
}
