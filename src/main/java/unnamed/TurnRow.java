/*
 * Draws a sprite frame in a menu cell and, when the row's turn equals the console selection, shows
 * the frame's label and a formatted value built from its clip values. The static block decodes one
 * string into turnText, and initTable packs it into `numbers`. The table gives the superclass
 * position, the inset divisor and the draw arguments.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TurnRow extends MenuItem {
    private static int[] numbers;
    private static String turnText;

    static {
        initStrings();
        initTable();
    }
    private static int guard;
    private final int turn;
    private final SpriteDrawer frame;

    TurnRow(GameState game, String label, int posX, int posY, SpriteDrawer frame, int turn) {
        // The superclass gets numbers[0] as its position, so the table must be filled first.
        super(label, numbers[0], posY);
        this.frame = frame;
        this.turn = turn;
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        // Never true; left in place by the build.
        if (guard != guard) { int value = guard; }
        // The frame is inset by cellSize / numbers[1] on both axes.
        this.frame.draw(graphics, x + Console.cellSize / numbers[1], y + Console.cellSize / numbers[1], numbers[2], numbers[3]);
    }

    @Override
    public final void onTick() {
        if (guard != guard) { int value = guard; }
        if (this.turn == Console.selectedIndex) {
            Console.clear();
            Console.addLine(this.frame.label);
            // numbers[2] serves both as a draw argument above and, tested against 0, as the
            // boolean passed to GameState.format with clipY and clipX.
            Console.addLine(StringTable.labelPrefix + GameState.format(this.frame.clipY, this.frame.clipX, numbers[2] != 0));
        }
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        if (guard != guard) { int value = guard; }
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // Per byte: XOR with (i*13)&255 and key[(i*7+3)&15], subtract key[i&15], mask to 8
            // bits.
            buf[i] = (byte) (((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            // Hash step chk*31 + byte, masked to 16 bits.
            chk = ((chk * 31) + (buf[i] & 255)) & 65535;
        }
        if (chk != (((data[len] & 255) << 8) | (data[len + 1] & 255))) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (guard != guard) { int value = guard; }
        turnText = decodeText(new byte[]{});
    }

    // Packs every four chars of the decoded text into one int.
    private static void initTable() {
        if (guard != guard) { int value = guard; }
        String s = turnText;
        // For example, a length of 8 gives 2 ints; 7 gives 1.
        int n = s.length() / 4;
        numbers = new int[n];
        for (int i = 0; i < n; i++) {
            numbers[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }
}
