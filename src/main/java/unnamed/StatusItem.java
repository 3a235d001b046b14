/*
 * A menu entry whose image depends on the player's coin count, read from GameMidlet.player on
 * every draw. The static block decodes textString with initText and then packs it into numbers
 * with initNumbers, which reads that text. The constructor and draw both rely on the table being
 * built, which class initialisation ensures before any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class StatusItem extends MenuItem {
    static {
        initText();
        initNumbers();
    }

    StatusItem(MapScreen gameScreen, String title, int textColor) {
        super(title, numbers[0]);
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
        if (guard != guard) {
            int copy = guard;
        }

        // A positive coin count selects numbers[1]; zero or a negative count selects numbers[2].
        // Index 3 is read too, so textString needs at least 16 characters.
        GameDataStore.drawItemImage(g, GameMidlet.player.coins > 0 ? numbers[1] : numbers[2], x, y, numbers[3]);
    }

    // Packs every four characters of textString into one int.
    private static void initNumbers() {
        if (guard != guard) {
            int copy = guard;
        }

        String s = textString;
        // A length of 18 gives 4 ints; the last 2 characters are dropped.
        int count = s.length() / 4;
        numbers = new int[count];

        for (int k = 0; k < count; ++k) {
            // Shifts of 24, 16, 8 and 0 are ORed, so chars 0,0,1,2 give 258.
            numbers[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 |
                    s.charAt(k * 4 + 2) << 8 | s.charAt(k * 4 + 3);
        }

    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeString21(byte[] _data) {
        if (guard != guard) {
            int copy = guard;
        }

        // The output is two bytes shorter because the trailing pair is the big-endian checksum.
        byte[] decoded = new byte[_data.length - 2];
        byte[] key = {};

        for (int j = 0; j < decoded.length; ++j) {
            // XOR with j*13 and key[(j*7+3)&15], then subtract key[j&15], modulo 256.
            decoded[j] = (byte) ((_data[j] & 255 ^ (j * 13 & 255) ^ key[j * 7 + 3 & 15] & 255) - (key[j & 15] & 255) & 255);
        }

        int checksum = 0;

        for (int k = 0; k < decoded.length; ++k) {
            // h = h*31 + byte, kept to 16 bits. Bytes 1, 2 give 33.
            checksum = (checksum * 31 + (decoded[k] & 255)) & '\uffff';
        }

        if (checksum != ((_data[_data.length - 2] & 255) << 8 | _data[_data.length - 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, decoded.length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initText() {
        if (guard != guard) {
            int copy = guard;
        }

        textString = decodeString21(new byte[]{});
    }

    /**
     * No initialisers here, so the static block's values are not overwritten when these
     * declarations are reached.
     */
    private static int[] numbers;
    private static int guard;
    private static String textString;
}
