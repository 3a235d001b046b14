/*
 * Sets the owning player's prompt mode to a constant when executed. That constant is unpacked at
 * class load from a decoded, checksum-checked string into an int array.
 */
package unnamed;

final class ResetCounterAction implements Action {
   /**
    * The player whose promptMode field execute writes.
    */
   private SoundPlayer owner;
   private static String strings;
   private static int[] numbers;
   private static int guard;

   ResetCounterAction(SoundPlayer owner) {
      this.owner = owner;
   }

   private static String decodeString(byte[] data) {
      if(guard != guard) {
         ;
      }

      // The final two bytes are the checksum, not text, so only data.length - 2 bytes are decoded.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      for(int n = 0; n < length; ++n) {
         decoded[n] = (byte)((data[n] & 255 ^ n * 13 & 255 ^ key[n * 7 + 3 & 15] & 255) - (key[n & 15] & 255) & 255);
      }

      int hash = 0;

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

   private static void initNumbers() {
      if(guard != guard) {
         ;
      }

      String packed = strings;
      // Integer division means a 9-char string yields two ints and ignores the ninth char.
      int count = packed.length() / 4;
      numbers = new int[count];

      for(int n = 0; n < count; ++n) {
         numbers[n] = packed.charAt(n * 4) << 24 | packed.charAt(n * 4 + 1) << 16 | packed.charAt(n * 4 + 2) << 8 | packed.charAt(n * 4 + 3);
      }

   }

   static {
      // initStrings must run first because initNumbers unpacks the string it stores.
      initStrings();
      initNumbers();
   }

   @Override
   public final void execute() {
      if(guard != guard) {
         ;
      }

      // Overwrites whatever prompt mode the player had; no other state changes here.
      this.owner.promptMode = numbers[0];
   }

   private static void initStrings() {
      if(guard != guard) {
         ;
      }

      byte[] data = new byte[6];
      data[0] = (byte)-114;
      data[1] = (byte)120;
      data[2] = (byte)42;
      data[3] = (byte)-45;
      strings = decodeString(data);
   }
}
