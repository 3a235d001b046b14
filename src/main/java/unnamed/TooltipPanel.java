/*
 * Menu entry that shows one Entry record. draw paints the icon entry.endCol offset into the cell.
 * While the console is active and the selection matches, onTick writes the entry's label, count
 * and a text chosen by kind. The constants come from numbers, which the static initializer fills
 * from decoded text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TooltipPanel extends MenuItem
{
    /**
     * The entry is selected when Console.selectedIndex - offset equals index; for example, offset
     * 4 and index 2 match selection 6.
     */
    private int index;
    private int offset;
    private static int guard;
    private static String numberText;
    private static int[] numbers;
    private Entry entry;

    /**
     * initStrings first, since initNumbers reads numberText.
     */
    static 
    {
        initStrings();
        initNumbers();
    }

    public TooltipPanel(GameScreen2 screen, String string, DelayedFlushAction action, int index, Entry entry, int offset)
    {
        super(string, action);
        this.index = index;
        this.entry = entry;
        this.offset = offset;
    }

    // Packs every four characters of numberText into one int.
    private static void initNumbers()
    {
        if(guard != guard)
            guard++;
        String s = numberText;
        int i = s.length() / 4;
        numbers = new int[i];
        // Packs four characters per int, first character in the top byte; leftover characters are
        // ignored.
        for(int j = 0; j < i; j++)
            numbers[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);

    }

    private static void initStrings()
    {
        if(guard != guard)
            guard++;
        numberText = decodeString11(new byte[0]);
    }

    @Override
    public final void draw(Graphics g, int x, int y)
    {
        if(guard != guard)
            guard++;
        // Offsets the icon by cellSize / numbers[0] on both axes.
        GameData.drawIcon(g, entry.endCol, x + Console.cellSize / numbers[0], y + Console.cellSize / numbers[0], numbers[1]);
    }

    // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString11(byte raw[])
    {
        if(guard != guard)
            guard++;
        // Payload length is the array length minus the two checksum bytes.
        int len = raw.length - 2;
        byte out[] = new byte[len];
        byte key[] = new byte[0];
        for(int i = 0; i < len; i++)
        {
            int k = key[i * 7 + 3 & 0xf] & 0xff;
            int j = i * 13 & 0xff;
            out[i] = (byte)(((raw[i] & 0xff) ^ j ^ k) - (key[i & 0xf] & 0xff) & 0xff);
        }

        int sum = 0;
        for(int i = 0; i < len; i++)
            sum = sum * 31 + (out[i] & 0xff) & 0xffff;

        // The big-endian checksum must equal the 16-bit hash of the decoded bytes, or the method
        // returns "".
        int expected = ((raw[len] & 0xff) << 8) | (raw[len + 1] & 0xff);
        if(sum != expected)
            return "";
        try
        {
            return new String(out, 0, len, "UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    }

    @Override
    public final void onTick()
    {
        if(guard != guard)
            guard++;
        // Both conditions must hold; otherwise the console is left unchanged.
        if(Console.active && Console.selectedIndex - offset == index)
        {
            Console.clear();
            Console.addLine((new StringBuilder()).append(StringTable.titleLabel).append(entry.label).toString());
            // kind 0 selects positiveText; any other kind selects negativeText.
            Console.addLine((new StringBuilder()).append(StringTable.valueLabel).append(entry.count).append(entry.kind == 0 ? StringTable.positiveText : StringTable.negativeText).toString());
        }
    }
}
