/*
 * Holds one character's drawing data and paints a chosen frame, either through
 * GameDataStore.drawItemImage or by copying a scaled region of a shared image. Its tables are
 * built in the static block before any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterDef {

    public byte alignment;

    public short drawX;

    public short drawY;

    /**
     * Instance initializers read numberTable, which the static block has already filled before any
     * constructor runs.
     */
    public short startIndex = (short) numberTable[0];

    public String name;

    public short width;

    public short height;

    public short[] frameIndices =  new short[numberTable[1]];

    public byte[] pixelData;

    public String label;

    public short frameCount;

    public boolean useRegion =  numberTable[2] != 0;

    public short[] frameIds;

    private static int opaqueFlag;

    private static String stringTable;

    private static int[] numberTable;

    public CharacterDef() {
        alignment = (byte) numberTable[3];
    }

    /**
     * index selects an entry of frameIds, which must be non-null and long enough. The drawX and
     * drawY parameters shadow the fields of the same name, so the fields play no part here.
     */
    public final void paint(Graphics g, int index, int drawX, int drawY, int anchor) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        if (useRegion) {
            GameDataStore.drawItemImage(g, frameIds[index], drawX, drawY, anchor);
        } else {
            // The source rectangle is stored in unscaled units and multiplied by stepSize. For
            // example, destX 10 with stepSize 2 reads from pixel 20 of the image chosen by
            // spriteIndex.
            SpriteFrame spawn = GameDataStore.spawnArray[frameIds[index]];
            g.drawRegion(GameDataStore.images[spawn.spriteIndex],
                spawn.destX * BaseScreen3.stepSize,
                spawn.destY * BaseScreen3.stepSize,
                spawn.srcWidth * BaseScreen3.stepSize,
                spawn.srcHeight * BaseScreen3.stepSize,
                numberTable[2],
                drawX,
                drawY,
                anchor
            );
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] raw) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        int len = raw.length - 2;
        byte[] result = new byte[len];

        byte[] key = {};

        for (int i = 0; i < len; i++) {
            // Uses the same byte transform and 16-bit checksum as the other classes' decoders; a
            // mismatch or an encoding failure returns an empty string.
            result[i] = (byte) ((raw[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0x0F] & 0xFF) - (key[i & 0x0F] & 0xFF)
                    & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = checksum * 31 + (result[i] & 0xFF) & 0xFFFF;
        }

        int expected = (raw[len] & 0xFF) << 8 | raw[len + 1] & 0xFF;
        if (checksum!= expected) {
            return "";
        }

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        stringTable = decodeString(new byte[]{});
    }

    // Packs every four chars of the string table into one int.
    private static void initNumbers() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        String st = stringTable;
        numberTable = new int[st.length() / 4];

        // Four chars per int, high char first; a trailing partial group is dropped.
        for (int i = 0; i < numberTable.length; i++) {
            numberTable[i] = st.charAt(i * 4) << 24
                | st.charAt(i * 4 + 1) << 16
                | st.charAt(i * 4 + 2) << 8
                | st.charAt(i * 4 + 3);
        }
    }

    static {
        // Strings come first, since initNumbers reads stringTable.
        initStrings();
        initNumbers();
    }
}
