/*
 * Menu item that draws one cell of ScrollMenu2.sharedHelper's grid, chosen by the item number
 * given at construction. The cell's row and column are recomputed on each draw from the helper's
 * current column count. A single constant, cell[0], is decoded from a byte table into rawNames,
 * packed into ints when the class loads, and passed to drawTile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//-----------------------------------------------------------------------
// Menu item drawn as one cell of the shared helper's grid
//-----------------------------------------------------------------------
final class CellLayer extends MenuItem
{
    //-----------------------------------------------------------------------
    private final int ItemNum ; 
    /**
     * Declared and set to null before cell, so this initializer runs first and the string written
     * during cell's initializer is kept.
     */
    private static String rawNames = null;
    private static int [] cell = initRawNames();
    //-----------------------------------------------------------------------
	CellLayer(final ItemGridMenu screen, final String s, final int d, final int c)
	{
		super(s, d);
		ItemNum = c;
	}

   //-----------------------------------------------------------------------
   // Row and column of the cell come from the item number
   @Override
   public final void draw(final Graphics g, final int tx, final int ty)
	{
		// With 4 columns, item 9 is drawn from column 9 % 4 = 1 and row 9 / 4 = 2.
		ScrollMenu2.sharedHelper.drawTile(ItemNum % ScrollMenu2.sharedHelper.columns, ItemNum / ScrollMenu2.sharedHelper.columns, tx, ty, cell[0], g);
	}

    private static void initCell_2() {
       byte[] value = {-40, -117, 19, -128, 0, 3};
       rawNames = decodeString6(value);
    }

    private static void unpackConstants_1() {
       String encoded = rawNames;

       cell = new int[encoded.length() / 4];
       for (int index = 0; index < cell.length; index++) {
          // Four chars form one big-endian int: chars 0, 0, 1, 2 give 1 << 8 | 2 = 258.
          cell[index] = (encoded.charAt(index * 4) << 24) |
                  (encoded.charAt(index * 4 + 1) << 16) |
                  (encoded.charAt(index * 4 + 2) << 8) |
                  (encoded.charAt(index * 4 + 3));
       }
    }

    private static int[] initRawNames() {
       // The string has to be decoded before unpackConstants_1 reads it.
       initCell_2();
       unpackConstants_1();
       return cell;
    }

    private static String decodeString6(byte[] value) {
        byte[] decoded = new byte[value.length - 2];
        byte[] key = {};

        for (int i = 0; i < decoded.length; i++) {
            // The mask mixes the position times 13, kept to a byte, with the key byte at (i*7+3) &
            // 0xf.
            int k = i * 13 & 0xFF;
            k ^= key[i * 7 + 3 & 0xf] & 0xFF;
            decoded[i] = (byte) ((value[i] & 0xFF) ^ k);
            // After the XOR, the key byte at i & 0xf is subtracted and the result wrapped back to
            // a byte.
            decoded[i] = (byte) ((decoded[i] & 0xFF) - (key[i & 0xf] & 0xFF));
        }

        int expectedChecksum = ((value[value.length - 2] & 0xFF) << 8) | (value[value.length - 1] & 0xFF);
        int actualChecksum = 0;
        for (int i = 0; i < decoded.length; i++) {
            actualChecksum = ((actualChecksum * 31) + (decoded[i] & 0xFF)) & 0xffff;
        }

        // A checksum mismatch gives "", which unpacks to an empty cell array.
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
