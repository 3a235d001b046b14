/*
 * Draws a menu row with an icon, a title and a subtitle stacked upward from a baseline. The
 * baseline is derived from the row height and the key-state values in BaseScreen3. Only one string
 * is decoded here; initTable packs it into `numbers`, which supplies the row height, divisor and
 * offsets. The constructor reads numbers[0], so the static block must have filled the table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class LabelRow extends MenuItem {
    private static int[] numbers;
    private static String tableText;

    static {
        // initTable packs tableText, so this call must come first.
        initStrings();
        initTable();
    }
    private static int guard;
    private final String label3;
    private final String subtitle;
    private final int rowHeight;
    /**
     * Provides the image index for GameData.drawIcon.
     */
    private final SpriteFrame2 icon;

    LabelRow(MapEditor screen, String label, Action action, SpriteFrame2 icon, int unused, String label3, String subtitle) {
        super(label, action);
        this.icon = icon;
        // The height comes from the table, not from a constructor argument.
        this.rowHeight = numbers[0];
        this.label3 = label3;
        this.subtitle = subtitle;
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        // Never true; left in place by the build.
        if (guard != guard) { int value = guard; }
        // All three items share the baseline y + rowHeight/numbers[1] - keyRepeat. The subtitle
        // sits heldKey above it and the icon a further numbers[2] above. For example, with a
        // half-height of 20, keyRepeat 3 and heldKey 10, the title is at y+17 and the subtitle at
        // y+7.
        GameData.drawIcon(graphics, this.icon.imageIndex, x, y + this.rowHeight / numbers[1] - BaseScreen3.keyRepeat - BaseScreen3.heldKey - numbers[2], numbers[3]);
        GameState.largeFont.drawText(graphics, this.label3, x, y + this.rowHeight / numbers[1] - BaseScreen3.keyRepeat, numbers[1]);
        GameState.font.drawText(graphics, this.subtitle, x, y + this.rowHeight / numbers[1] - BaseScreen3.keyRepeat - BaseScreen3.heldKey, numbers[1]);
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        if (guard != guard) { int value = guard; }
        // Data needs at least two bytes; those last two are the checksum.
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // XOR with (i*13)&255 and key[(i*7+3)&15], then subtract key[i&15], masked to 8 bits.
            buf[i] = (byte) (((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            // 16-bit rolling hash with multiplier 31 over the decoded bytes.
            chk = ((chk * 31) + (buf[i] & 255)) & 65535;
        }
        // Any mismatch yields "", so initTable builds an empty table.
        if (chk != (((data[len] & 255) << 8) | (data[len + 1] & 255))) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four chars of the decoded text into one int.
    private static void initTable() {
        if (guard != guard) { int value = guard; }
        String s = tableText;
        // A text length not divisible by 4 drops the remainder.
        int n = s.length() / 4;
        numbers = new int[n];
        for (int i = 0; i < n; i++) {
            numbers[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        if (guard != guard) { int value = guard; }
        // The decoded text is only used as packed ints, four chars per entry.
        tableText = decodeText(new byte[]{99, -98, 41, -120, -105, 4, 62, -99, 33, -72, -17, -89, 0, 71, 109, 95, -99, 2});
    }
}
