/*
 * Menu item whose picture is one tile of LevelMap.tileSet, with the tile index fixed at
 * construction. Its int constants are decoded from a byte table into imgNames and unpacked into
 * Animation while the class loads, so they exist before any constructor reads them. The first
 * constant goes to the MenuItem constructor, and the others place and size the tile when it is
 * drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//-----------------------------------------------------------------------
// Menu item drawn as a tile of the level map's tile set
//-----------------------------------------------------------------------
final class BitmapLayer extends MenuItem
{
    //-----------------------------------------------------------------------
    private final int iRef;
    private static String imgNames = null;


    private static int[] Animation = initNames_2all();
    //-----------------------------------------------------------------------
	BitmapLayer(final MapEditor screen, final String s, final int d, final int sync, final int i)
	{
		// screen and d are not passed on; the middle MenuItem argument is the first unpacked
		// constant.
		super(s, Animation[0], sync);
		iRef = i;
	}

   //-----------------------------------------------------------------------
   @Override
   public final void draw(final Graphics g, final int tx, final int ty)
	{
		// tx and ty both get the same offset, Animation[1], while Animation[2] and Animation[3]
		// fill the remaining drawTile arguments.
		LevelMap.tileSet.drawTile(iRef, tx + Animation[1], ty + Animation[1], Animation[2], Animation[3], g);
	}

    private static void initAllAnim_3() {
       byte[] value = {};
       imgNames = decodeString5(value);
    }

    private static void unpackConstants_1() {
       String encoded = imgNames;
       // Integer division drops one to three trailing chars, so a nine-char string yields two
       // ints.
       Animation = new int[encoded.length() / 4];

       for (int index = 0; index < Animation.length; index++) {
          Animation[index] = (encoded.charAt(index * 4) << 24) |
                  (encoded.charAt(index * 4 + 1) << 16) |
                  (encoded.charAt(index * 4 + 2) << 8) |
                  (encoded.charAt(index * 4 + 3));
       }
    }

    private static int[] initNames_2all() {
       // unpackConstants_1 reads imgNames, so running it before initAllAnim_3 would find the field
       // still null.
       initAllAnim_3();
       unpackConstants_1();
       return Animation;
    }

    private static String decodeString5(byte[] value) {
        byte[] decoded = new byte[value.length - 2];
        byte[] key = {};

        for (int i = 0; i < decoded.length; i++) {
            int k = i * 13 & 0xFF;
            k ^= key[i * 7 + 3 & 0xf] & 0xFF;
            // Each byte is first XORed with a mask built from i*13 and the key byte at (i*7+3) &
            // 0xf.
            decoded[i] = (byte) ((value[i] & 0xFF) ^ k);
            decoded[i] = (byte) ((decoded[i] & 0xFF) - (key[i & 0xf] & 0xFF));
        }

        // The checksum is the last two bytes read big-endian, so trailing bytes 1 and 2 mean 258.
        int expectedChecksum = ((value[value.length - 2] & 0xFF) << 8) | (value[value.length - 1] & 0xFF);
        int actualChecksum = 0;
        for (int i = 0; i < decoded.length; i++) {
            actualChecksum = ((actualChecksum * 31) + (decoded[i] & 0xFF)) & 0xffff;
        }

        if (expectedChecksum != actualChecksum) {
            return "";
        }

        try {
            return new String(decoded, 0, decoded.length, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }



   // ---------------------------------------------------------------------    
};
