/*
 * Menu entry that shows what an animation record costs. When its slot equals
 * Console.selectedIndex, onTick rewrites the console text from the record, and draw paints a row
 * of required items with their amounts next to the line that holds the cost label. Both methods
 * read the shared Console selection and layout fields on every call, so the panel itself keeps no
 * state beyond its record and slot. All layout constants and id thresholds come from numbers,
 * which the static initializer fills once, before any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class CostPanel extends MenuItem
{
    /**
     * Prefix of the first console line; data.baseX is appended after it.
     */
    private static String header;
    private static String numberText;
    /**
     * Constants shared by all instances; draw reads indices 0 through 11.
     */
    private static int[] numbers;
    private static int guard;
    /**
     * Console.selectedIndex value at which this entry counts as selected, in both onTick and draw.
     */
    private final int slot;
    private final AnimationData data;

    /**
     * initStrings has to run first, because initNumbers reads numberText and calling length() on a
     * null string would throw.
     */
    static 
    {
        initStrings();
        initNumbers();
    }

    CostPanel(FieldScreen screen, String label, Action action, AnimationData data, int slot)
    {
        super(label, action);
        this.data = data;
        this.slot = slot;
    }

    @Override
    public final void onTick()
    {
        if(guard != guard)
            guard++;
        // The console is only rewritten while this slot is selected; in every other case onTick
        // leaves it alone.
        if(slot == Console.selectedIndex)
        {
            Console.clear();
            Console.addLine((new StringBuilder()).append(header).append(data.baseX).toString());
            Console.addLine(data.name);
            Console.addLine((new StringBuilder()).append(StringTable.durationLabel).append(data.duration).append("").toString());
            SpriteDrawer h;
            // clipY takes precedence, and clipX is used only when clipY is not positive; when
            // neither is positive, no bonus line is written. Example: clipY 0 and clipX 50 give a
            // bonus line with formatNumber(50).
            if((h = FieldScreen.findItemDef(data.baseY)).clipY > 0)
                Console.addLine((new StringBuilder()).append(StringTable.bonusLabel).append(GameState.formatNumber(h.clipY)).append(StringTable.bonusSuffix).toString());
            else
            if(h.clipX > 0)
                Console.addLine((new StringBuilder()).append(StringTable.bonusLabel).append(GameState.formatNumber(h.clipX)).append(StringTable.bonusSuffix).toString());
            // Written last; draw looks this label up with Console.indexOf to place the cost row.
            Console.addLine(StringTable.costLabel);
        }
    }

    @Override
    public final void draw(Graphics g, int x, int y)
    {
        if(guard != guard)
            guard++;
        // Offsets the item image for data.baseY by cellSize / numbers[0] on both axes, relative to
        // the given position.
        GameDataStore.drawItemImage(g, FieldScreen.findItemDef(data.baseY).spriteId, x + Console.cellSize / numbers[0], y + Console.cellSize / numbers[0], numbers[1]);
        // Shifts the drawing down by GridCursor.snapX. The translate at the end of draw undoes it,
        // so the two calls must stay paired or later drawing ends up shifted.
        g.translate(numbers[2], GridCursor.snapX);
        g.setClip(numbers[2], numbers[2], Console.columnCount * Console.cellSize, Console.areaHeight);
        if(slot == Console.selectedIndex)
        {
            // One column per entry of frameIndices; frameTimes is read with the same index, in
            // parallel.
            int count = data.frameIndices.length;
            // Default anchor, taken from the console area size and the row width count *
            // numbers[3] * stepSize; it is used when the cost label is not found.
            int startX = Console.areaWidth / numbers[0] - ((count * numbers[3] * BaseScreen3.stepSize) / numbers[0]) + numbers[4] * (BaseScreen3.stepSize - numbers[5]);
            int startY = (Console.cellSize << numbers[5]) + numbers[6] * BaseScreen3.stepSize + (BaseScreen3.keyRepeat << numbers[0]) + numbers[7] * (BaseScreen3.stepSize - numbers[5]);
            int idx;
            // Place the cost row next to the cost label when it is visible in the console.
            if(Console.rowCount > numbers[0] && (idx = Console.indexOf(StringTable.costLabel)) >= 0)
            {
                // The row starts just right of the measured width of the cost label.
                startX = numbers[0] + GameState.font.measureWidth(StringTable.costLabel) + numbers[4] * BaseScreen3.stepSize;
                // rowCount * cellSize skips the grid rows, and idx lines go down to the label's
                // line.
                startY = Console.rowCount * Console.cellSize + idx * Console.lineHeight() + Console.lineHeight() / numbers[0];
            }
            for(int i = numbers[2]; i < count; i++)
            {
                // Each item advances numbers[3] * stepSize pixels from startX.
                int px = startX + i * numbers[3] * BaseScreen3.stepSize;
                Record entry;
                // The id range picks the kind: below numbers[8] a char definition, below
                // numbers[10] a quest icon, otherwise an item definition looked up through
                // findBonus.
                if(data.frameIndices[i] < numbers[8])
                {
                    entry = FieldScreen.findItemBySlot(data.frameIndices[i]);
                    GameDataStore.findCharDefById((int)data.frameIndices[i]).paint(g, numbers[9], px, startY, numbers[1]);
                } else
                if(data.frameIndices[i] < numbers[10])
                {
                    entry = FieldScreen.findItemBySlot(data.frameIndices[i]);
                    GameData.drawIcon(g, GameDataStore.findQuestById(data.frameIndices[i]).tileCount, px, startY, numbers[1]);
                } else
                {
                    entry = FieldScreen.findBonus(data.frameIndices[i]);
                    GameDataStore.drawItemImage(g, FieldScreen.findItemDef(data.frameIndices[i]).spriteId, px, startY, numbers[1]);
                }
                TextRenderer font = GameState.font;
                // Bold marks an amount that is not covered: either no record was found or its size
                // is below frameTimes[i], for example size 3 against 5.
                if(entry == null || entry.size < data.frameTimes[i])
                    font = GameState.boldFont;
                // The amount is drawn numbers[11] * stepSize below the item.
                font.drawText(g, String.valueOf(data.frameTimes[i]), px - numbers[5], startY + numbers[11] * BaseScreen3.stepSize, numbers[0]);
                // A separator is drawn after each item except the one where i equals count -
                // numbers[5].
                if(i != count - numbers[5])
                    GameState.font.drawText(g, "+", px + numbers[4] * BaseScreen3.stepSize, startY, numbers[0]);
            }

        }
        // Sets the clip to the console grid height minus bottomMargin, not back to the clip that
        // was in effect before setClip above.
        g.setClip(numbers[2], numbers[2], Console.columnCount * Console.cellSize, Console.rowCount * Console.cellSize - Console.bottomMargin);
        g.translate(numbers[2], -GridCursor.snapX);
    }

    // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString7(byte raw[])
    {
        if(guard != guard)
            guard++;
        // The last two bytes are the checksum and are excluded from the payload.
        int len = raw.length - 2;
        byte out[] = new byte[len];
        byte key[] = new byte[0];
        for(int i = 0; i < len; i++)
        {
            // Both key positions wrap at 16: (i * 7 + 3) & 15 here and i & 15 below, because +
            // binds tighter than &.
            int k = key[i * 7 + 3 & 0xf] & 0xff;
            int j = i * 13 & 0xff;
            // Each byte is XORed with (i * 13) mod 256 and one key byte, then another key byte is
            // subtracted, mod 256.
            out[i] = (byte)(((raw[i] & 0xff) ^ j ^ k) - (key[i & 0xf] & 0xff) & 0xff);
        }

        int sum = 0;
        // A rolling hash kept to 16 bits; for example, bytes 1 and 2 give 1, then 1 * 31 + 2 = 33.
        for(int i = 0; i < len; i++)
            sum = sum * 31 + (out[i] & 0xff) & 0xffff;

        // Big-endian: raw[len] is the high byte, so trailing bytes 0 and 33 match the hash above.
        int expected = ((raw[len] & 0xff) << 8) | (raw[len + 1] & 0xff);
        if(sum != expected)
            return "";
        try
        {
            return new String(out, 0, len, "UTF-8");
        }
        catch(Exception e)
        {
            // A decoding failure also yields "", the same as a checksum mismatch.
            return "";
        }
    }

    private static void initStrings()
    {
        if(guard != guard)
            guard++;
        header = decodeString7(new byte[0]);
        numberText = decodeString7(new byte[0]);
    }

    // Packs every four characters of numberText into one int.
    private static void initNumbers()
    {
        if(guard != guard)
            guard++;
        // Only whole groups of four count: a length of 10 gives two ints and drops the last two
        // characters. Character codes 0, 0, 1, 4 pack to 260.
        String s = numberText;
        int i = s.length() / 4;
        numbers = new int[i];
        for(int j = 0; j < i; j++)
            numbers[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);

    }
}
