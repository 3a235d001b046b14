/*
 * A menu cell showing one item's progress. draw paints the item's image with a two-layer bar
 * beneath it, and onTick fills the Console with details while this cell is selected. cell.value
 * picks the item from GameData, and cell.type is measured against numberTable[4]. The text shows
 * numberTable[4] minus type as a percentage, which matches what is left of the bar. depth decides
 * whether the last console line shows the item's attribute or a sprite-layer variant.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ProgressItem extends MenuItem {
    private final DataRecord cell;
    private final int actionType;
    private final int depth;

    ProgressItem(final GameScreen2 gameScreen2, final String label, final Action action, final DataRecord cell, final int actionType, final int depth) {
        super(label, action);
        this.cell = cell;
        this.actionType = actionType;
        this.depth = depth;
    }

    @Override
    public final void onTick() {
        // Needs both an active Console and this actionType equal to the selected index, so only
        // the highlighted cell writes text. Otherwise the tick does nothing.
        if (Console.active && this.actionType == Console.selectedIndex) {
            final Sprite2 entry = GameData.getItem(this.cell.value);
            // Clearing before any line is added makes each tick rebuild the whole description
            // instead of appending to it.
            Console.clear();
            Validator.validate(this.cell.value);
            Console.addLine(String.valueOf(StringTable.progressLabel) + (ProgressItem.numberTable[4] - this.cell.type) + "%");
            String namePrefix = "";
            // Flags matching neither table entry leave the prefix empty.
            if (entry.flags == ProgressItem.numberTable[6]) {
                namePrefix = StringTable.namePrefixPrimary;
            }
            else if (entry.flags == ProgressItem.numberTable[7]) {
                namePrefix = StringTable.namePrefixSecondary;
            }
            Console.addLine(String.valueOf(namePrefix) + GameData.getItemName(entry));
            // A null or empty text is skipped, so no blank line is added.
            if (this.cell.text != null && !this.cell.text.equals("")) {
                Console.addLine(this.cell.text);
            }
            if (this.depth == 0) {
                Console.addLine(String.valueOf(StringTable.statLabels[ProgressItem.numberTable[0]]) + ": " + GameData.getItemAttr(entry));
            } else if (entry.frameIndex != ProgressItem.numberTable[8]) {
                byte variant;
                if (entry.frameIndex >= 0) {
                    variant = ((SpriteLayer) GameData.getItem(entry.frameIndex)).variant;
                } else {
                    variant = ((SpriteLayer) entry).variant;
                }
                Console.addLine(String.valueOf(StringTable.statLabels[ProgressItem.numberTable[0]]) + ": " + variant);
            }
        }
    }

    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        GameData.getItem(this.cell.value).drawImage(graphics, x + Console.cellSize / ProgressItem.numberTable[0], y + Console.cellSize / ProgressItem.numberTable[0], ProgressItem.numberTable[1]);
        // The first fill is the full-length bar. The second, drawn over it from the same origin,
        // uses the same length shortened in proportion to cell.type.
        TextPicker.fillRectColor(x + ProgressItem.numberTable[1], y + Console.cellSize - ProgressItem.numberTable[1] * BaseScreen3.stepSize, Console.cellSize - ProgressItem.numberTable[2], ProgressItem.numberTable[0] * BaseScreen3.stepSize, ProgressItem.numberTable[3], graphics);
        // The code multiplies by the bar length before dividing by numberTable[4]. With length 40
        // and cell.type a quarter of numberTable[4], the quotient is 10 and the fill is 40 - 10 =
        // 30. Dividing first could truncate the ratio to 0.
        TextPicker.fillRectColor(x + ProgressItem.numberTable[1], y + Console.cellSize - ProgressItem.numberTable[1] * BaseScreen3.stepSize, Console.cellSize - ProgressItem.numberTable[2] - this.cell.type * (Console.cellSize - ProgressItem.numberTable[2]) / ProgressItem.numberTable[4], ProgressItem.numberTable[0] * BaseScreen3.stepSize, ProgressItem.numberTable[5], graphics);
    }

    private static int[] numberTable;
    private static String encodedString;

    static {
        initStrings();
        initNumbers();
    }

    // Unpacks the decoded string into ints, four chars per value.
    private static void initNumbers() {
        final String value = ProgressItem.encodedString;
        ProgressItem.numberTable = new int[value.length() / 4];
        for (int i = 0; i < ProgressItem.numberTable.length; ++i) {
            final int[] numberTable = ProgressItem.numberTable;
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
        ProgressItem.encodedString = decodeString31(new byte[]{-84, 102, -6, -74, 76, -44, -127, 108, 51, 84, 40, -20, -99, 28, 89, -117, 124, -74, 10, 0, 124, 70, 30, 93, -45, 105, -8, 59, 109, -8, 105, -38, 12, -56, -97, -107, -21, -69, -36, -120, -108, -10, -63, 72});
    }

    // Decodes the bytes and checks the trailing 16-bit checksum.
    private static String decodeString31(final byte[] array) {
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
