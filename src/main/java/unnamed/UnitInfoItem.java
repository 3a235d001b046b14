/*
 * A menu cell for a unit sprite. draw paints the sprite inset within the cell. When this cell's
 * actionType is the console's selected index, onTick rewrites the Console with the unit's name, a
 * slot summary, its attribute and one stat. The sprite's flags choose one of four name prefixes
 * from table entries 3 to 6. Unlike ProgressItem, the tick does not check Console.active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitInfoItem extends MenuItem {
    private GameScreen2 screen;
    private final Sprite2 sprite;
    private final byte actionType;

    private static int[] numberTable;
    private static String encodedString;

    static {
        initStrings();
        initNumbers();
    }

    UnitInfoItem(final GameScreen2 screen, final String label, final Action action, final Sprite2 sprite, final byte actionType) {
        super(label, action);
        this.screen = screen;
        this.sprite = sprite;
        this.actionType = actionType;
    }

    @Override
    public final void onTick() {
        if (this.actionType == Console.selectedIndex) {
            Console.clear();
            // replaceUnit runs before the text is built. The final line reads the shared
            // GameScreen2.scratchUnit instead of this.sprite, so it shows whatever that static
            // holds after this call.
            GameScreen2.replaceUnit(this.sprite);
            String namePrefix = "";
            if (this.sprite.flags == UnitInfoItem.numberTable[3]) {
                namePrefix = StringTable.namePrefixPrimary;
            }
            else if (this.sprite.flags == UnitInfoItem.numberTable[4]) {
                namePrefix = StringTable.namePrefixSecondary;
            }
            else if (this.sprite.flags == UnitInfoItem.numberTable[5]) {
                namePrefix = StringTable.namePrefixTertiary;
            }
            else if (this.sprite.flags == UnitInfoItem.numberTable[6]) {
                namePrefix = StringTable.namePrefixQuaternary;
            }
            Console.addLine(String.valueOf(namePrefix) + GameData.getItemName(this.sprite));
            // Both slot indices and the boolean come from the table, so the same two slots are
            // described for every unit. The third argument is true exactly when numberTable[7] is
            // nonzero.
            Console.addLine(GameState.describeSlots(this.sprite.slots[UnitInfoItem.numberTable[1]], this.sprite.slots[UnitInfoItem.numberTable[7]], UnitInfoItem.numberTable[7] != 0));
            Console.addLine(String.valueOf(StringTable.attributeLabel) + GameData.getItemAttr(this.sprite));
            Console.addLine(String.valueOf(StringTable.statLabels[UnitInfoItem.numberTable[1]]) + GameScreen2.scratchUnit.courseX);
        }
    }

    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        // cellSize divided by numberTable[0] gives the inset from the cell's corner, applied
        // equally on both axes.
        this.sprite.drawAt(graphics, x + Console.cellSize / UnitInfoItem.numberTable[0], y + Console.cellSize / UnitInfoItem.numberTable[0], UnitInfoItem.numberTable[1], UnitInfoItem.numberTable[2]);
    }

    // Unpacks the decoded string into ints, four chars per value.
    private static void initNumbers() {
        final String value = UnitInfoItem.encodedString;
        UnitInfoItem.numberTable = new int[value.length() / 4];
        // A decoded string shorter than four chars yields an empty table, and this loop does not
        // run.
        for (int i = 0; i < UnitInfoItem.numberTable.length; ++i) {
            final int[] numberTable = UnitInfoItem.numberTable;
            final int n = i;
            final int n2 = value.charAt(i * 4) << 24;
            final char char1 = value.charAt(i * 4 + 1);
            final int n3 = 16;
            final int n4 = n2 | char1 << n3;
            final int n5 = i * 4 + 2;
            final int n6 = 8;
            final char char2 = value.charAt(n5);
            final int n7 = 0;
            numberTable[n] = (n4 | char2 << n6) | value.charAt(i * 4 + 3 + n7);
        }
    }

    private static void initStrings() {
        UnitInfoItem.encodedString = decodeString(new byte[] {});
    }

    // Decodes the bytes and checks the trailing 16-bit checksum.
    private static String decodeString(final byte[] array) {
        // n leaves out the two checksum bytes at the end of the input.
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        final byte[] array3 = {};
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte)(((((array[i] & 0xFF) ^ i * 13 & 0xFF) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF)) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
        }
        final int n3 = (array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF);
        if (n2 != n3) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
}
