/*
 * Shows one stored record as a menu cell, drawing an icon chosen by the record's code with its
 * count over it. When the console selection equals this item's mode, it lists the record's code,
 * name, size and a total in the console. The static block decodes two strings and packs the second
 * into `numbers`. Every table index and the default mode come from that table. Field initializers
 * read the table, so the static block must complete before construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ItemSlot extends MenuItem {
    private static String labelText;
    private static String tableText;
    private static int[] numbers;

    static {
        initStrings();
        initTable();
    }
    private static int guard;
    /**
     * Source of the code, name, size and flags shown and drawn.
     */
    private Record cell;
    /**
     * This initializer runs before the constructor body, which then overwrites it with the passed
     * mode; it still reads numbers, so the table must exist.
     */
    private int mode = numbers[0];

    public ItemSlot(GameState game, String label, Action action, int mode, Record cell) {
        super(label, action);
        this.mode = mode;
        this.cell = cell;
    }

    @Override
    public final void onTick() {
        // Never true; left in place by the build.
        if (guard != guard) { int value = guard; }
        // Unlike slot-based cells, the match is against the raw selection index with no inventory
        // offset.
        if (this.mode == Console.selectedIndex) {
            Console.clear();
            StringBuilder sb = new StringBuilder(labelText);
            Console.addLine(sb.append(this.cell.code).toString());
            short code = this.cell.code;
            Console.addLine(this.cell.name);
            Console.addLine(StringTable.soapActionHeader + this.cell.size);
            // The total is cell.flags at index numbers[0] times size, so flags must be at least
            // that long. For example, a flag of 15 and size 2 show formatNumber(30).
            Console.addLine(StringTable.serverUrl + GameState.formatNumber(this.cell.flags[numbers[0]] * this.cell.size) + StringTable.labelSuffix);
            Console.addLine(GameScreen2.getStatusText());
        }
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        if (guard != guard) { int value = guard; }
        // Codes below numbers[1] are painted from the matching character definition; all others
        // use the matching quest's tileCount as an icon index.
        if (this.cell.code < numbers[1]) {
            // The icon is inset by cellSize / numbers[3] on both axes, the same inset the else
            // branch computes.
            GameDataStore.findCharDefById(this.cell.code).paint(graphics, numbers[2], x + Console.cellSize / numbers[3], y + Console.cellSize / numbers[3], numbers[4]);
        } else {
            int iconX = x + Console.cellSize / numbers[3];
            int iconY = y + Console.cellSize / numbers[3];
            int idx = numbers[4];
            GameData.drawIcon(graphics, GameDataStore.findQuestById(this.cell.code).tileCount, iconX, iconY, idx);
        }
        // The count is drawn offset back from the cell's far corner by numbers[5] and numbers[6].
        GameState.smallFont.drawText(graphics, String.valueOf(this.cell.size), (x + Console.cellSize) - numbers[5], (y + Console.cellSize) - numbers[6], numbers[3]);
    }

    private static void initStrings() {
        if (guard != guard) { int value = guard; }
        // Both strings come from decodeText; a failed checksum gives "", which leaves the table
        // empty.
        labelText = decodeText(new byte[]{});
        tableText = decodeText(new byte[]{});
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        if (guard != guard) { int value = guard; }
        // The final two bytes hold the checksum and are excluded from the text.
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // Three steps per byte: XOR with (i*13)&255, XOR with key[(i*7+3)&15], subtract
            // key[i&15], then mask to 0–255.
            buf[i] = (byte) (((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            // chk = chk*31 + byte, masked to 16 bits; bytes 3,4 give 3 then 97.
            chk = ((chk * 31) + (buf[i] & 255)) & 65535;
        }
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
        // Trailing chars that do not fill a group of four are ignored.
        int n = s.length() / 4;
        numbers = new int[n];
        for (int i = 0; i < n; i++) {
            // Each char is ORed into one byte lane, most significant first.
            numbers[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }
}
