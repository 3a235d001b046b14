/*
 * A menu item that draws an icon chosen by its ScrollText's scrollOffset at the given position.
 * The superclass gets the label, the first constant and the value; the menu and index arguments
 * are ignored. Its constants table is filled by the static initializer from a decoded string
 * before any instance is created, which the constructor relies on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SecondLabelView extends MenuItem {
   private static String decodedStrings;
   private final ScrollText source;
   private static int opaqueFlag;
   private static int[] constants;

   SecondLabelView(ItemGridMenu menu, String label, int index, int value, ScrollText source) {
      // constants[0] is read here and constants[1] in draw, so the table needs at least two
      // entries.
      super(label, constants[0], value);
      this.source = source;
   }

   @Override
   public final void draw(Graphics graphics, int x, int y) {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      // scrollOffset is read fresh on every call, so the icon follows later scrolling.
      GameData.drawIcon(graphics, this.source.scrollOffset, x, y, constants[1]);
   }

   private static void initConstants() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      String text;
      // A string whose length is not a multiple of four loses its last one to three chars.
      int count = (text = decodedStrings).length() / 4;
      constants = new int[count];

      for(int index = 0; index < count; ++index) {
         constants[index] = text.charAt(index * 4) << 24 | text.charAt(index * 4 + 1) << 16 | text.charAt(index * 4 + 2) << 8 | text.charAt(index * 4 + 3);
      }

   }

   static {
      // initConstants unpacks decodedStrings, so decoding must run first.
      initDecodedStrings();
      initConstants();
   }

   private static String decodeString40(byte[] encoded) {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      // The two trailing input bytes are the expected checksum and are not decoded.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; index++) {
         decoded[index] = (byte)(((encoded[index] & 255 ^ (index * 13 & 255) ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255));
      }

      int checksum = 0;
      for(int index = 0; index < length; index++) {
         // A hash (times 31 plus each byte) is masked to 16 bits; if it differs from the trailing
         // bytes, an empty string comes back.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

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

   private static void initDecodedStrings() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      decodedStrings = decodeString40(new byte[0]);
   }
}
