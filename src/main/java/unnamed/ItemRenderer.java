/*
 * Draws a record's character definition as a menu entry at the given position. The static block
 * fills numbers before any constructor call, because the constructor hands numbers[0] to MenuItem
 * and draw reads numbers[1] and numbers[2] as paint arguments.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ItemRenderer extends MenuItem {
   /**
    * Its code field picks the character definition that draw looks up.
    */
   private final Record item;
   private static int guard;
   private static String strings;
   private static int[] numbers;

   ItemRenderer(MapScreen screen, String title, int position, int style, Record item) {
      super(title, numbers[0], style);
      this.item = item;
   }

   static {
      initStrings();
      initNumbers();
   }

   private static String decodeString(byte[] data) {
      if(guard != guard) {
         ;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      // Each byte is XORed with n*13 and a key byte, then a second key byte is subtracted; masking
      // with 255 keeps each step within one unsigned byte.
      for(int n = 0; n < length; ++n) {
         decoded[n] = (byte)((data[n] & 255 ^ n * 13 & 255 ^ key[n * 7 + 3 & 15] & 255) - (key[n & 15] & 255) & 255);
      }

      int hash = 0;

      // The checksum is a rolling hash with multiplier 31, kept to 16 bits. For decoded bytes 1
      // and 2 it goes 1, then 1*31+2 = 33.
      for(int n = 0; n < length; ++n) {
         hash = hash * 31 + (decoded[n] & 255) & '\uffff';
      }

      if(hash != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void draw(Graphics graphics, int x, int y) {
      if(guard != guard) {
         ;
      }

      // The record's code is read again on every draw, so a change to it shows on the next
      // repaint.
      GameDataStore.findCharDefById((int)this.item.code).paint(graphics, numbers[1], x, y, numbers[2]);
   }

   private static void initStrings() {
      if(guard != guard) {
         ;
      }

      strings = decodeString(new byte[]{});
   }

   private static void initNumbers() {
      if(guard != guard) {
         ;
      }

      String packed = strings;
      int count = packed.length() / 4;
      numbers = new int[count];

      for(int n = 0; n < count; ++n) {
         // The high char comes first: chars 0, 0, 1, 2 give (1<<8)|2 = 258.
         numbers[n] = packed.charAt(n * 4) << 24 | packed.charAt(n * 4 + 1) << 16 | packed.charAt(n * 4 + 2) << 8 | packed.charAt(n * 4 + 3);
      }

   }
}
