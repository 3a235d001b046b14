/*
 * Shows a record's frame graphic in a menu cell. When the row is selected, or the console is
 * forced, it writes the record's name, one of its flags and the player's matching stat into the
 * console. The static block decodes one string and packs it into `numbers`, which gives the inset
 * divisor, the draw argument and the shared stat index. Instances hold only the record and the
 * selection index they answer to.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class PortraitRow extends MenuItem {
    private static int[] numbers;
    private static String tableText;

    static {
        initStrings();
        initTable();
    }
    private static int guard;
    private final Record cell;
    /**
     * Selection index this row responds to in onTick.
     */
    private final int turn;

    PortraitRow(GameScreen2 screen, String label, Action action, Record cell, int turn) {
        super(label, action);
        this.cell = cell;
        this.turn = turn;
    }

    // Packs every four chars of the decoded text into one int.
    private static void initTable() {
        // Never true; left in place by the build.
        if (guard != guard) { int value = guard; }
        String s = tableText;
        int n = s.length() / 4;
        // One int per four chars; leftovers are dropped.
        numbers = new int[n];
        for (int i = 0; i < n; i++) {
            numbers[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        if (guard != guard) { int value = guard; }
        // The frame is picked by the record's type, so type must be a valid index into
        // GameData.rects.
        GameData.rects[this.cell.type].drawFrame(graphics, x + Console.cellSize / numbers[0], y + Console.cellSize / numbers[0], numbers[1]);
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        if (guard != guard) { int value = guard; }
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // XOR with (i*13)&255, XOR with key[(i*7+3)&15], subtract key[i&15], keep 8 bits.
            buf[i] = (byte) (((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            chk = ((chk * 31) + (buf[i] & 255)) & 65535;
        }
        // The stored checksum is read big-endian from the last two bytes.
        if (chk != (((data[len] & 255) << 8) | (data[len + 1] & 255))) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (guard != guard) { int value = guard; }
        tableText = decodeText(new byte[]{});
    }

    @Override
    public final void onTick() {
        if (guard != guard) { int value = guard; }
        // Console.forced makes this row write its lines even when it is not selected.
        if (this.turn == Console.selectedIndex || Console.forced) {
            Console.clear();
            Console.addLine(this.cell.name);
            // The record's flag and the player's stat below use the same index, numbers[2], so the
            // two lines describe one attribute.
            Console.addLine(StringTable.labelPrefix + this.cell.flags[numbers[2]] + StringTable.labelSuffix);
            Console.addLine(StringTable.unitPrefix + GameState.formatNumber(GameMidlet.player.stats[numbers[2]]) + StringTable.labelSuffix);
        }
    }
}
