/*
 * Menu item drawn by a SpriteDrawer supplied at construction, passing the drawer the item position
 * and two class-wide constants. The constants are decoded from a byte table into
 * PainterLayerB_Names_6 by initGfx_4, then packed into gfx by unpackConstants_0 during class
 * loading. Decoding must come first, because unpacking reads the string field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//-----------------------------------------------------------------------
// Menu item drawn by a sprite drawer
final class PainterLayerB extends MenuItem
{
   //-----------------------------------------------------------------------
    private static int[] gfx = initNamesGfx();
	private final SpriteDrawer				painter; // The image container
   
   /**
    * No initializer here, so the string set during gfx's earlier initializer stays in place.
    */
   private static String PainterLayerB_Names_6;

   //-----------------------------------------------------------------------    
	PainterLayerB(final MapScreen screen, final String label, final Action action, final SpriteDrawer drawer)
	{
		super(label, action);
		painter = drawer;
	}

   //-----------------------------------------------------------------------
   @Override
   public final void draw(final Graphics g, final int tx, final int ty)
	{
		// Only tx and ty vary between items; gfx[0] and gfx[1] are shared by all of them.
		painter.draw(g, tx, ty, gfx[0], gfx[1]);
	}

   
   private static void unpackConstants_0()
   {
      String encoded = PainterLayerB_Names_6;
      gfx = new int[encoded.length() / 4];

      for (int index = 0; index < gfx.length; index++) {
          // chars 0, 1, 0, 0 would pack to 1 << 16 = 65536.
          gfx[index] = (encoded.charAt(index * 4) << 24) |
                  (encoded.charAt(index * 4 + 1) << 16) |
                  (encoded.charAt(index * 4 + 2) << 8) |
                  (encoded.charAt(index * 4 + 3));
      }
   }
    private static String decodeString3(byte[] value) {
        byte[] decoded = new byte[value.length - 2];
        byte[] key = {};

        for (int i = 0; i < decoded.length; i++) {
            int k = i * 13 & 0xFF;
            k ^= key[i * 7 + 3 & 0xf] & 0xFF;
            decoded[i] = (byte) ((value[i] & 0xFF) ^ k);
            // The key byte at i & 0xf is subtracted after the XOR step, with the result kept to
            // eight bits.
            decoded[i] = (byte) ((decoded[i] & 0xFF) - (key[i & 0xf] & 0xFF));
        }

        int expectedChecksum = ((value[value.length - 2] & 0xFF) << 8) | (value[value.length - 1] & 0xFF);
        int actualChecksum = 0;
        for (int i = 0; i < decoded.length; i++) {
            actualChecksum = ((actualChecksum * 31) + (decoded[i] & 0xFF)) & 0xffff;
        }

        // On mismatch the method returns "" instead of the decoded text.
        if (expectedChecksum != actualChecksum) {
            return "";
        }

        try {
            // Decoded bytes are read as UTF-8, so a multi-byte sequence becomes one char and the
            // later four-char grouping shifts.
            return new String(decoded, 0, decoded.length, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void initGfx_4()
    {
        byte[] value = {-78, 37, -81, 17, -12, 121, -16, 10, 0, 3};
        PainterLayerB_Names_6 = decodeString3(value);
    }

   private  static int [] initNamesGfx() {
      initGfx_4();
      unpackConstants_0();
      return gfx;
   }
   // ---------------------------------------------------------------------    
};
