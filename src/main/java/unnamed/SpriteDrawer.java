/*
 * Draws the cached image for spriteId with MIDP Graphics.drawRegion, skipping entries whose flags
 * equal a table value. Source position, transform and anchor come from a static int table built at
 * class load from a decoded string. The other public fields are plain data set by callers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer {
   private static int opacityFlag;
   public byte layer;
   public byte paletteIndex;
   public int clipX;
   public int clipY;
   public short frameId;
   public short spriteId;
   public boolean flipped;
   private static int[] numericTable;
   private static String decodedStrings;
   public String label;

   // Decodes the bytes and checks them against the trailing 16-bit checksum.
   private static String decodeString(byte[] encoded) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[(index * 7 + 3 & 15)] & 255) - (key[(index & 15)] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // A checksum mismatch yields an empty string and therefore an empty numericTable.
      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   // Packs every four characters of the decoded string into one int.
   private static void initNumericTable() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      String source = decodedStrings;
      int count = source.length() / 4;
      numericTable = new int[count];

      for(int index = 0; index < count; ++index) {
         // Big-endian packing: the first character fills the top byte, and trailing characters
         // beyond a multiple of four are dropped.
         numericTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   private static void initDecodedStrings() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      decodedStrings = decodeString(new byte[0]);
   }

   public final void draw(Graphics graphics, int x, int y, int width, int height) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      SpriteImage image;
      // Assumes the cache returns an entry for spriteId. The draw is skipped only when that
      // entry's flags equal table entry 0.
      if((image = GameDataStore.getCacheEntry(this.spriteId)).flags != numericTable[0]) {
         int origin = numericTable[1];
         // Draws the whole image. Table entry 1 serves as source x, source y and transform, the
         // image's own width and height set the region, and table entry 2 is the anchor at (x, y).
         graphics.drawRegion(image.image, origin, origin, image.width, image.height, origin, x, y, numericTable[2]);
      }
   }

   static {
      // initNumericTable reads decodedStrings, so this order is required.
      initDecodedStrings();
      initNumericTable();
   }
}
