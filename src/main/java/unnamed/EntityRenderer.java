/*
 * Draws and steps a filled rectangle tied to a GameView target. paint fills a rectangle at the
 * target's position, scaled by BaseScreen3.stepSize, with size count by startX and colour
 * constants[0]. Each reset call moves the target by width horizontally and startY vertically while
 * its y is above offsetY, and the vertical step grows by constants[1] every tick. Once y reaches
 * offsetY, both steps drop to constants[2]. The static block fills constants from a checksummed
 * byte string before use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class EntityRenderer extends Drawable {

   /**
    * The view this renderer moves and draws; its width and startY fields act as per-tick x and y
    * steps here.
    */
   private final GameView target;
   private static int[] constants;
   private static int opaqueSelf;
   private static String encodedStrings;


   EntityRenderer(MapScreen screen, GameView target) {
      this.target = target;
   }

   @Override
   public final void paint(Graphics g) {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      TextPicker.fillRectColor(((Sprite) this.target).posX * BaseScreen3.stepSize, ((Sprite) this.target).posY * BaseScreen3.stepSize, this.target.count, this.target.startX, constants[0], g);
   }

   // Decodes the packed bytes and checks them against the trailing 16-bit checksum.
   private static String decodeString(byte[] data) {
      // Payload is all but the last two bytes, which hold a big-endian 16-bit checksum of the
      // decoded bytes; a mismatch or an encoding failure gives the empty string.
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // Worked case: decoded bytes {1, 2} give checksum 0*31+1 = 1, then 1*31+2 = 33, kept to
         // 16 bits.
         checksum = checksum * 31 + (decoded[i] & 255) & 65535;
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if(checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   // Packs each group of four chars into one int of the constants table.
   private static void initConstants() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      String source = encodedStrings;
      int length = source.length();
      int count = length / 4;
      constants = new int[count];

      for(int i = 0; i < count; ++i) {
         // Four chars per int, first char in the top byte; a trailing partial group is ignored.
         constants[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
      }

   }

   private static void initEncodedStrings() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      encodedStrings = decodeString(new byte[]{});
   }

   static {
      // Order matters: initConstants reads the string this call stores.
      initEncodedStrings();
      initConstants();
   }

   @Override
   public final void reset() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      // The y step is applied before it grows, so the motion speeds up while the target stays
      // above offsetY.
      if(((Sprite) this.target).posY < this.target.offsetY) {
         ((Sprite) this.target).posX += this.target.width;
         ((Sprite) this.target).posY += this.target.startY;
         this.target.startY += constants[1];
      } else {
         // Reaching offsetY stops further motion, since both steps are reset to constants[2] on
         // every later tick.
         this.target.width = constants[2];
         this.target.startY = constants[2];
      }

   }
}
