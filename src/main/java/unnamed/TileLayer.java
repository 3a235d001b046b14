/*
 * Menu item that paints a character definition looked up from the Record given at construction.
 * The lookup by the record's code runs on every draw, so the item stores the record rather than
 * the definition. Two constants come from a byte table that initGfx_4 decodes into tNames and
 * unpackConstants_0 packs into the static key array during class loading.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//-----------------------------------------------------------------------
// Menu item drawn from the character definition of a cell
//-----------------------------------------------------------------------
final class TileLayer extends MenuItem
{
    //-----------------------------------------------------------------------
    private static String tNames = null;
    /**
     * tRef is kept so each draw can look its definition up again.
     */
    private final Record tRef ;

    private static int[] key = initNamesNParams();
   //-----------------------------------------------------------------------
	TileLayer(final MapScreen screen, final String s, final int flags, final int d, final Record tile)
	{
		// flags and screen are not passed on; key[0] is given to MenuItem and also used again in
		// draw.
		super(s, key[0], d);
		tRef = tile;
	}

   //-----------------------------------------------------------------------
   @Override
   public final void draw(final Graphics g, final int tx, final int ty)
	{
		// tRef.code is cast to int for the lookup, and the definition is painted with key[0] and
		// key[1] around the position.
		GameDataStore.findCharDefById((int) tRef.code).paint(g, key[0], tx, ty, key[1]);
	}

   private static void unpackConstants_0() {
      String encoded = tNames;
      key = new int[encoded.length() / 4];

      for (int index = 0; index < key.length; index++) {
          // Packs four chars high to low; chars 0, 0, 0, 5 give 5.
          key[index] = (encoded.charAt(index * 4) << 24) |
                  (encoded.charAt(index * 4 + 1) << 16) |
                  (encoded.charAt(index * 4 + 2) << 8) |
                  (encoded.charAt(index * 4 + 3));
      }
   }

    private static String decodeString4(byte[] value) {
        byte[] decoded = new byte[value.length - 2];
        // This local byte array hides the static int[] key, so key inside this method never refers
        // to the unpacked constants.
        byte[] key = {};

        for (int i = 0; i < decoded.length; i++) {
            int k = i * 13 & 0xFF;
            k ^= key[i * 7 + 3 & 0xf] & 0xFF;
            decoded[i] = (byte) ((value[i] & 0xFF) ^ k);
            decoded[i] = (byte) ((decoded[i] & 0xFF) - (key[i & 0xf] & 0xFF));
        }

        int expectedChecksum = ((value[value.length - 2] & 0xFF) << 8) | (value[value.length - 1] & 0xFF);
        int actualChecksum = 0;
        for (int i = 0; i < decoded.length; i++) {
            actualChecksum = ((actualChecksum * 31) + (decoded[i] & 0xFF)) & 0xffff;
        }

        if (expectedChecksum != actualChecksum) {
            // A mismatch returns "", and unpacking then yields a zero-length key array.
            return "";
        }

        try {
            return new String(decoded, 0, decoded.length, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void initGfx_4() {
        byte[] value = {};
        tNames = decodeString4(value);
    }


    /**
     * Decoding must run before unpacking, because unpackConstants_0 reads tNames.
     */
    private static int [] initNamesNParams() {
        initGfx_4();
        unpackConstants_0();
        return key;
    }
   // ---------------------------------------------------------------------    
};
