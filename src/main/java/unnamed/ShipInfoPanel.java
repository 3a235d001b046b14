/*
 * Menu entry tied to one element of GameDataStore.charDefArray. draw paints that definition. While
 * the console is active and its selection equals index, onTick rewrites the console with the
 * definition's fields, an optional target line, the price and GameScreen2's status text. Each line
 * reads charDefArray[index] afresh, so any change shows on the next tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ShipInfoPanel extends MenuItem
{
    /**
     * Serves both as the position in charDefArray and as the selection value compared with
     * Console.selectedIndex.
     */
    private final int index;
    private static String label2;
    private static int[] numbers;
    private static int guard;
    private static String numberText;

    /**
     * initStrings must run before initNumbers, which packs numberText.
     */
    static 
    {
        initStrings();
        initNumbers();
    }

    ShipInfoPanel(MapScreen screen, String label, int x, int y, int index)
    {
        // Passes numbers[0] and y on to the superclass; numbers is ready because the static
        // initializer has already run.
        super(label, numbers[0], y);
        this.index = index;
    }

    // Packs every four characters of numberText into one int.
    private static void initNumbers()
    {
        if(guard != guard)
            guard++;
        String s = numberText;
        int i = s.length() / 4;
        numbers = new int[i];
        for(int j = 0; j < i; j++)
            numbers[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);

    }

    @Override
    public final void onTick()
    {
        if(guard != guard)
            guard++;
        // Both conditions are required, so an inactive console is never rewritten even when this
        // entry is selected.
        if(index == Console.selectedIndex && Console.active)
        {
            Console.clear();
            Console.addLine((new StringBuilder()).append(label2).append(GameDataStore.charDefArray[index].drawY).toString());
            Console.addLine((new StringBuilder()).append(GameDataStore.charDefArray[index].name).append("(").append(GameDataStore.charDefArray[index].height).append(StringTable.closeTag).append(")").toString());
            // Two frameIndices entries, chosen by numbers[3] and numbers[4], are formatted
            // together; the flag is true when numbers[3] is nonzero.
            Console.addLine((new StringBuilder()).append(StringTable.valueLabel).append(GameState.format(GameDataStore.charDefArray[index].frameIndices[numbers[3]], GameDataStore.charDefArray[index].frameIndices[numbers[4]], numbers[3] != 0)).toString());
            Console.addLine((new StringBuilder()).append(StringTable.labels[numbers[1]]).append(": ").append(GameDataStore.charDefArray[index].startIndex).toString());
            // The target line appears only when useRegion is set, and frameCount serves as the
            // item definition id.
            if(GameDataStore.charDefArray[index].useRegion)
            {
                SpriteDrawer h = FieldScreen.findItemDef(GameDataStore.charDefArray[index].frameCount);
                Console.addLine((new StringBuilder()).append(StringTable.targetLabel).append(": ").append(h.label).toString());
            }
            Console.addLine((new StringBuilder()).append(StringTable.priceLabel).append(": ").append(GameState.formatNumber(GameDataStore.charDefArray[index].drawX)).toString());
            // The status line is written last, after the price.
            Console.addLine(GameScreen2.getStatusText());
        }
    }

    private static void initStrings()
    {
        if(guard != guard)
            guard++;
        label2 = decodeString6(new byte[0]);
        numberText = decodeString6(new byte[0]);
    }

    // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString6(byte raw[])
    {
        if(guard != guard)
            guard++;
        // The last two bytes are the checksum, not payload.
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

        // High checksum byte first; a mismatch with the 16-bit hash gives "".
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
    public final void draw(Graphics g, int x, int y)
    {
        if(guard != guard)
            guard++;
        // Paints the definition offset by cellSize / numbers[1] into the cell.
        GameDataStore.charDefArray[index].paint(g, numbers[0], x + Console.cellSize / numbers[1], y + Console.cellSize / numbers[1], numbers[2]);
    }
}
