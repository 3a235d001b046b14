/*
 * Holds a text line with a horizontal scroll position that advances by a fixed step and wraps back
 * once it would run past the text's width. Its constants come from numberData, parsed in the
 * static block before any constructor runs, which matters because the scrollStep initializer and
 * every constructor read numbers. The three constructors differ only in whether they set the text
 * with a width or with a map position.
 */
package unnamed;

public final class ScrollText extends MapMarker {
   public String title;
   public int scrollOffset;
   public String text;
   public int speed;
   /**
    * Evaluated per instance, after the static block has filled numbers.
    */
   private int scrollStep = ScrollText.numbers[0];
   private static int opaqueGuard;
   public int width;
   private static String numberData;
   private static int[] numbers;

   private static void initStrings() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      numberData = decode(new byte[]{});
   }

   // Unpacks four chars of the decoded string into each int.
   private static void initNumbers() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String data = numberData;
      // Chars past the last full group of four are ignored.
      int count = data.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         numbers[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
      }

   }

   static {
      initStrings();
      initNumbers();
   }

   public ScrollText() {
      this.scrollOffset = numbers[1];
      this.speed = numbers[1];
   }

   public final void scroll(int visibleWidth) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      this.scrollOffset += this.scrollStep;
      // Wraps when the offset passes width minus visibleWidth; with width 200 and visibleWidth 120
      // the limit is 80, so an offset of 78 plus a step of 3 reaches 81 and is reset.
      if(this.scrollOffset > this.width - visibleWidth) {
         this.scrollOffset = numbers[2];
      }

   }

   // Decodes an obfuscated string; yields an empty string when the checksum does not match.
   private static String decode(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // Bytes before the final two are payload; the final two hold a big-endian 16-bit checksum.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)(((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255)) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // Hash multiplies by 31 and masks to 16 bits at every step, so it never exceeds 0xffff.
         checksum = checksum * 31 + (decoded[index] & 255) & 0xffff;
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   public ScrollText(String text, int width) {
      this.scrollOffset = numbers[1];
      this.speed = numbers[1];
      this.text = text;
      this.width = width;
   }

   public ScrollText(int posX, int posY, String text) {
      this.scrollOffset = numbers[1];
      this.speed = numbers[1];
      this.posX = posX;
      // posX and posY come from MapMarker.
      this.posY = posY;
      this.text = text;
   }
}
