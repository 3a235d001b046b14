/*
 * A rectangle within a sprite page image that can be copied to the screen. drawFrame scales the
 * stored x, y, width and height by BaseScreen3.stepSize and looks up the page image by spriteIndex
 * through GameData. It then draws that region at the given position and anchor, using a transform
 * taken from an int table built at class load.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
   public short srcHeight;
   public short destX;
   public short destY;
   public short flags;
   public short srcWidth;
   public short spriteIndex;
   private static int[] encodedInts;
   private static String encodedStrings;

   public final void drawFrame(Graphics graphics, int x, int y, int anchor) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      // destX and destY are the source position inside the page image, not the screen position:
      // with stepSize 2, a destX of 4 reads from pixel 8.
      int i = this.destX * BaseScreen3.stepSize;
      int j = this.destY * BaseScreen3.stepSize;
      int kk = this.srcWidth * BaseScreen3.stepSize;
      int l = this.srcHeight * BaseScreen3.stepSize;
      // MIDP drawRegion throws IllegalArgumentException when the scaled rectangle extends past the
      // page image, so the stored values must fit the page at the current stepSize.
      graphics.drawRegion(GameData.getPageById((int)this.spriteIndex).image, i, j, kk, l, encodedInts[0], x, y, anchor);
   }
   
   // Packs every four chars of the decoded string into one int.
   private static void initIntTable() {
	      if (opaqueFlag != opaqueFlag) {
	         int unused = opaqueFlag;
	      }
	      String s = encodedStrings;
	      encodedInts = new int[s.length() / 4];

	      // Four consecutive chars form one int, first char in the top byte; for example, chars 0,
	      // 0, 1, 2 give 258.
	      for(int i = 0; i < encodedInts.length; ++i) {
	         encodedInts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
	      }

	   }
   
   private static void initStrings() {
		if (opaqueFlag != opaqueFlag) {
		   int unused = opaqueFlag;
		}
		encodedStrings = decodeText(new byte[]{(byte)-109, (byte)-104, (byte)-123, (byte)127, (byte)0, (byte)0});
	   }

   // Decodes an obfuscated constant; the last two bytes hold a checksum, and a mismatch yields "".
   private static String decodeText(byte[] encodedResult) {
	      if (opaqueFlag != opaqueFlag) {
	         int unused = opaqueFlag;
	      }
	      byte[] decoded = new byte[encodedResult.length - 2];
	      byte[] key = new byte[0];

	      int expectedChecksum;
	      for(expectedChecksum = 0; expectedChecksum < decoded.length; ++expectedChecksum) {
	         // Same per-byte transform as in the other decoders: two XORs and a subtraction, each
	         // masked to one byte.
	         decoded[expectedChecksum] = (byte)((encodedResult[expectedChecksum] & 255 ^ expectedChecksum * 13 & 255 ^ key[expectedChecksum * 7 + 3 & 15] & 255) - (key[expectedChecksum & 15] & 255) & 255);
	      }

	      expectedChecksum = 0;

	      int actualChecksum;
	      for(actualChecksum = 0; actualChecksum < decoded.length; ++actualChecksum) {
	         // This is a 16-bit rolling hash of the decoded bytes, multiplied by 31 at each step.
	         expectedChecksum = expectedChecksum * 31 + (decoded[actualChecksum] & 255) & '\uffff';
	      }

	      // The payload is followed by a big-endian check value in the last two bytes.
	      actualChecksum = (encodedResult[decoded.length] & 255) << 8 | encodedResult[decoded.length + 1] & 255;
	      if (expectedChecksum != actualChecksum) {
	         return "";
	      } else {
	         try {
	            return new String(decoded, 0, decoded.length, "UTF-8");
	         } catch (Exception e) {
	            return "";
	         }
	      }
	   }
   private static int opaqueFlag;

   static {
      // The strings must be decoded before initIntTable reads encodedStrings.
      initStrings();
      initIntTable();
   }
}
