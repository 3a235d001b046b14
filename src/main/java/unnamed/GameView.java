/*
 * A positioned sprite that hands reset and paint to its EntityRenderer in scene, so scene must be
 * assigned before either is called. Each constructor sets flags from entry 0 of an int table that
 * the static block builds at class load. The two-argument form also sets the position. The
 * three-argument form additionally keeps a 16-bit copy of the start position and a depth. To build
 * the table, decodeText checks and decodes a byte array into a string, and initIntTable then packs
 * that string four chars per int.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameView extends Sprite {
   public EntityRenderer scene;
   public byte flags;
   public int startY;
   public int startX;
   public int count;
   public int timer;
   /**
    * This depends on class initialisation, including the static block that fills encodedInts,
    * finishing before any instance field initialiser runs.
    */
   public int index = encodedInts[0];
   public int width;
   public boolean visible;
   public int offsetY;
   public short cellSize;
   public short tileDepth;
   public short fixedY;
   public short fixedX;
   public boolean dirty;
   public short turnRate;

   public GameView() {
      this.flags = (byte)encodedInts[0];
   }

   public GameView(int x, int y) {
      this.flags = (byte)encodedInts[0];
      this.posX = x;
      this.posY = y;
   }

   public GameView(int x, int y, int depth) {
      this.flags = (byte)encodedInts[0];
      this.posX = x;
      this.posY = y;
      // Casting to short keeps only the low 16 bits, so an x of 70000 is stored here as 4464 while
      // posX keeps 70000.
      this.fixedX = (short)x;
      this.fixedY = (short)y;
      this.tileDepth = (short)depth;
   }

   @Override
   public final void reset() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.scene.reset();
   }

   @Override
   public final void paint(Graphics graphics) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      this.scene.paint(graphics);
   }

   private static int opaqueFlag;
   private static String encodedStrings;
   private static int[] encodedInts;

   // Packs every four chars of the decoded string into one int.
   private static void initIntTable() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      String s = encodedStrings;
      // Integer division drops any trailing chars: a 10-char string gives 2 ints and the last two
      // chars are ignored.
      encodedInts = new int[s.length() / 4];

      for(int i = 0; i < encodedInts.length; ++i) {
         // For example, chars 0, 0, 1, 2 pack to 1 << 8 | 2 = 258, with the first char landing in
         // the top byte.
         encodedInts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
      }

   }

   private static void initStrings() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      encodedStrings = decodeText(new byte[]{(byte)62, (byte)-78, (byte)85, (byte)83, (byte)0, (byte)0});
   }

   // Decodes an obfuscated constant; the last two bytes hold a checksum, and a mismatch yields "".
   private static String decodeText(byte[] encoded) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      byte[] decoded = new byte[encoded.length - 2];
      byte[] key = new byte[]{(byte)-84, (byte)79, (byte)0, (byte)-110, (byte)-35, (byte)12, (byte)-73, (byte)79, (byte)-26, (byte)5, (byte)-16, (byte)117, (byte)-38, (byte)7, (byte)118, (byte)-28};

      int checksum;
      // Each byte is XORed with i * 13 and with key byte (i * 7 + 3) mod 16. Key byte i mod 16 is
      // then subtracted, and each step is masked to 0..255, so the key repeats every 16 bytes.
      for(checksum = 0; checksum < decoded.length; ++checksum) {
         decoded[checksum] = (byte)((encoded[checksum] & 255 ^ checksum * 13 & 255 ^ key[checksum * 7 + 3 & 15] & 255) - (key[checksum & 15] & 255) & 255);
      }

      checksum = 0;

      int storedChecksum;
      for(storedChecksum = 0; storedChecksum < decoded.length; ++storedChecksum) {
         // The rolling hash is kept to 16 bits: decoded bytes 1, 2 give 1, then 1 * 31 + 2 = 33.
         checksum = checksum * 31 + (decoded[storedChecksum] & 255) & '\uffff';
      }

      // The two bytes after the payload are read big-endian as the stored check value.
      storedChecksum = (encoded[decoded.length] & 255) << 8 | encoded[decoded.length + 1] & 255;
      if (checksum != storedChecksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, decoded.length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      // initStrings must run first, because initIntTable reads encodedStrings and would throw a
      // NullPointerException while it is still null.
      initStrings();
      initIntTable();
   }
}
