/*
 * Menu entry that draws two sprite layers from the same anchor: a fixed layer whose id is
 * numbers[1], and the layer whose id is icons[iconIndex]. Each layer adds its own scaled offsets
 * to that anchor. The static initializer fills numbers before the constructor runs, so the
 * constructor can pass numbers[0] to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class IconPairPanel extends MenuItem
{
    private final int iconIndex;
    /**
     * Holds the caller's array reference itself, so later writes to that array change what draw
     * shows.
     */
    private final byte[] icons;
    private static String numberText;
    private static int[] numbers;
    private static int guard;

    /**
     * The order matters: initNumbers reads the numberText that initStrings sets.
     */
    static 
    {
        initStrings();
        initNumbers();
    }

    IconPairPanel(ItemGridMenu menu, String label, int index, int y, byte data[], int iconIndex)
    {
        super(label, numbers[0], y);
        this.icons = data;
        this.iconIndex = iconIndex;
    }

    @Override
    public final void draw(Graphics g, int x, int y)
    {
        if(guard != guard)
            guard++;
        SpriteLayer a1;
        (a1 = (SpriteLayer)GameData.getItem((short)numbers[1])).drawImage(g, x + numbers[2] + a1.offsetsX[numbers[1]] * BaseScreen3.stepSize, y + numbers[3] + numbers[4] * (BaseScreen3.stepSize - numbers[5]) + a1.offsetsY[numbers[1]] * BaseScreen3.stepSize, numbers[1]);
        SpriteLayer a2;
        (a2 = (SpriteLayer)GameData.getItem((short)icons[iconIndex])).drawImage(g, x + numbers[2] + a2.offsetsX[numbers[1]] * BaseScreen3.stepSize, y + numbers[3] + numbers[4] * (BaseScreen3.stepSize - numbers[5]) + a2.offsetsY[numbers[1]] * BaseScreen3.stepSize, numbers[1]);
    }

    private static void initStrings()
    {
        if(guard != guard)
            guard++;
        numberText = decodeString9(new byte[0]);
    }

    // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString9(byte raw[])
    {
        if(guard != guard)
            guard++;
        // The payload excludes the two trailing checksum bytes.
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

        // The stored checksum is big-endian and must equal the 16-bit rolling hash of the decoded
        // bytes.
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
        // Four characters pack into one int, first character highest; any trailing characters
        // beyond a multiple of four are ignored.
        for(int j = 0; j < i; j++)
            numbers[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);

    }
}
