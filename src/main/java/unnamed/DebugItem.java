/*
 * Menu entry that shows one save record. It draws the record's icon in a cell and, while the
 * console is active and this entry is selected, fills the console with the record's flags, name
 * and count, a value built from two of its slots, its title and a status line. The static setup
 * decodes the label and the packed constant string first and then unpacks the constants, because
 * the constructor, draw and onTick all index that table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class DebugItem
extends MenuItem {
    private final SaveData info;
    /**
     * Position of this entry among the debug entries; onTick compares it with the console
     * selection after the character-definition entries are subtracted.
     */
    private final int index;
    private static String flagsLabel;
    private static String packedConstants;
    private static int unusedCheck;
    /**
     * Ints unpacked from packedConstants; must be filled before any instance is built, because the
     * constructor reads slot 0 as the item kind.
     */
    private static int[] constants;

    DebugItem(MapScreen mapScreen, String label, int n, int argument, SaveData saveData, int index) {
        // The item kind comes from constant 0, not from a parameter, while argument is passed on
        // to MenuItem, which narrows it to a byte.
        super(label, DebugItem.constants[0], argument);
        this.info = saveData;
        this.index = index;
    }

    // Unpacks four chars into each int.
    private static void unpackConstants() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        String packed = packedConstants;
        // Four chars make one int, so a trailing group of fewer than four is dropped by the
        // division; for example, 10 chars yield 2 ints.
        constants = new int[packed.length() / 4];
        int i = 0;
        while (i < constants.length) {
            // Chars 0 to 3 of each group fill bits 31..24, 23..16, 15..8 and 7..0 of the int.
            DebugItem.constants[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
            i = i + 1;
        }
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // Both coordinates are inset by the same amount, cellSize divided by constant 1.
        GameData.drawIcon(graphics, this.info.tileCount, x + Console.cellSize / DebugItem.constants[1], y + Console.cellSize / DebugItem.constants[1], DebugItem.constants[2]);
    }

    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // The last two bytes hold a big-endian 16-bit checksum, so the payload is everything
        // before them.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with its index times 13 and one key byte, then a second key byte
            // is subtracted, modulo 256.
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash: multiply by 31, add the byte, keep the low 16 bits.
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

    private static void initStrings() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        flagsLabel = decodeString(new byte[0]);
        packedConstants = decodeString(new byte[0]);
    }

    @Override
    public final void onTick() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // Only the entry whose index equals the selection minus the character-definition count
        // reports. For example, with 3 definitions and selectedIndex 5, the entry with index 2
        // fills the console.
        if (this.index == Console.selectedIndex - GameDataStore.charDefArray.length && Console.active) {
            // Clearing first makes the five lines below replace the previous entry's text instead
            // of adding to it.
            Console.clear();
            Console.addLine(new StringBuilder(DebugItem.flagsLabel).append(this.info.flags).toString());
            Console.addLine(this.info.name + "(" + this.info.count + StringTable.countSuffix + ")");
            // The value line joins two slots chosen by constants 3 and 4 and tells the formatter
            // whether constant 3 is non-zero.
            Console.addLine(StringTable.valueLabel + GameState.format(this.info.slots[DebugItem.constants[3]], this.info.slots[DebugItem.constants[4]], DebugItem.constants[3] != 0));
            Console.addLine(this.info.title);
            Console.addLine(GameScreen2.getStatusText());
        }
    }

    static {
        // Order matters: decoding fills packedConstants, which unpacking then splits into the int
        // table.
        DebugItem.initStrings();
        DebugItem.unpackConstants();
    }
}
