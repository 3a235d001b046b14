/*
 * Menu entry whose draw ignores its x and y parameters and paints at a spot derived from
 * GameState.bounds.row and Console.areaHeight. It shows the shop record for FieldScreen.mapKind,
 * that record's item image and name, and FieldScreen.threatLevel as a clock-style string. The
 * static initializer fills numbers before the constructor passes numbers[0] to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TimerPanel extends MenuItem
{
    private static int[] numbers;
    private static int guard;
    private static String numberText;

    /**
     * numberText must be set before initNumbers packs it.
     */
    static 
    {
        initStrings();
        initNumbers();
    }

    TimerPanel(MapScreen screen, String label, int slot, BaseScreen3 screen2)
    {
        super(label, numbers[0], screen2);
    }

    private static void initStrings()
    {
        if(guard != guard)
            guard++;
        numberText = decodeString8(new byte[0]);
    }

    @Override
    public final void draw(Graphics g, int x, int y)
    {
        if(guard != guard)
            guard++;
        AnimationData anim;
        // mapKind is cast to short to find the shop record; that record's baseY selects the item
        // definition whose sprite is drawn.
        SpriteDrawer h = FieldScreen.findItemDef((anim = GameDataStore.findShopById((short) FieldScreen.mapKind)).baseY);
        GameDataStore.drawItemImage(g, h.spriteId, GameState.bounds.row / numbers[0], Console.areaHeight / numbers[0] - numbers[1], numbers[2]);
        // The name goes below the sprite: the base y plus numbers[3], the sprite height /
        // numbers[0], pendingKey and numbers[0].
        GameState.font.drawText(g, anim.name, GameState.bounds.row / numbers[0], Console.areaHeight / numbers[0] - numbers[1] + numbers[3] + GameDataStore.getCacheEntry(h.spriteId).height / numbers[0] + BaseScreen3.pendingKey + numbers[0], numbers[0]);
        String time = "";
        // threatLevel is split into three parts: the quotient by numbers[4], then the remainder
        // divided by numbers[5], then what is left.
        int hours = FieldScreen.threatLevel / numbers[4];
        TextRenderer font = GameState.boldFont;
        if(hours > 0)
            time = (new StringBuilder()).append(hours).append(":").toString();
        int minutes;
        // The middle part is printed when it is nonzero or when the first part is nonzero. So
        // threatLevel = 2 * numbers[4] + 7 prints "2:0:7", while 7 alone prints "7". No zero
        // padding is added.
        if((minutes = (FieldScreen.threatLevel - hours * numbers[4]) / numbers[5]) > 0 || hours > 0)
            time = (new StringBuilder()).append(time).append(minutes).append(":").toString();
        int seconds = FieldScreen.threatLevel - hours * numbers[4] - minutes * numbers[5];
        String text = (new StringBuilder()).append(time).append(seconds).toString();
        // Zero shows emptyTime in the regular font; every other value stays bold.
        if(FieldScreen.threatLevel == 0)
        {
            text = StringTable.emptyTime;
            font = GameState.font;
        }
        // The time is drawn pendingKey + numbers[0] pixels above the name's y.
        font.drawText(g, text, GameState.bounds.row / numbers[0], Console.areaHeight / numbers[0] - numbers[1] + numbers[3] + GameDataStore.getCacheEntry(h.spriteId).height / numbers[0], numbers[0]);
    }

    // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString8(byte raw[])
    {
        if(guard != guard)
            guard++;
        // Excludes the two trailing checksum bytes from the payload.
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

        // raw[len] is the high byte of the 16-bit checksum.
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

    // Packs every four characters of numberText into one int.
    private static void initNumbers()
    {
        if(guard != guard)
            guard++;
        String s = numberText;
        int i = s.length() / 4;
        numbers = new int[i];
        // Each group of four characters becomes one int, first character in the top byte.
        for(int j = 0; j < i; j++)
            numbers[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);

    }
}
