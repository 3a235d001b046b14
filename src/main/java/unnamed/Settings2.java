/*
 * Holds a static mode byte and capacity, both seeded from numbers[1] when the class loads, with
 * numbers built from numberTable by the same four-character packing as GatherTask.
 */
package unnamed;

public final class Settings2 {
   private static int[] numbers;

   private static String numberTable;

   private static byte mode;

   private static int capacity;

   private static int opaqueGuard;

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
   private static String decodeText(byte[] data) {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      // The last two bytes are a big-endian 16-bit checksum over the decoded payload.
      int length = data.length - 2;
      byte[] plain = new byte[length];
      // placeholder key
      byte[] keyBytes = new byte[16];
      byte[] key = keyBytes;

      int index;
      int value;
      for(index = 0; index < length; ++index) {
         value = index * 7 + 3 & 15;
         value = (((index * 13 & 255 ^ data[index] & 255) ^ key[value] & 255) - (key[index & 15] & 255)) & 255;
         plain[index] = (byte)value;
      }

      int checksum = 0;

      for(index = 0; index < length; ++index) {
         // Base-31 hash kept to 16 bits; a mismatch with the trailing pair returns an empty
         // string.
         checksum = checksum * 31 + (plain[index] & 255) & '\uffff';
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         String text;
         try {
            text = new String(plain, 0, length, "UTF-8");
         } catch (Exception e) {
            text = "";
         }

         return text;
      }
   }

   public static void setMode(byte newMode) {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      // Stores only when the value differs, which ends the same as an unconditional store.
      if (mode != newMode) {
         mode = newMode;
      }

   }

   static {
      // numberTable must be set before initNumbers reads it, and numbers must exist before
      // capacity and mode read numbers[1].
      initStrings();
      initNumbers();
      capacity = numbers[1];
      mode = (byte)numbers[1];
   }

   private static void initStrings() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      numberTable = decodeText(new byte[0]);
   }

   public static void limitCapacity(int limit) {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      // A positive limit lowers capacity to limit minus numbers[0] when capacity is negative or at
      // least the limit; capacity 10 with limit 8 becomes 8 minus numbers[0], while 5 is kept, and
      // a limit of zero or below changes nothing.
      if (limit > 0 && (capacity < 0 || capacity >= limit)) {
         capacity = limit - numbers[0];
      }

   }

   // Packs every four chars of the number table into one int.
   private static void initNumbers() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      String table = numberTable;
      // Characters past the last full group of four are dropped.
      int count = table.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         numbers[index] = table.charAt(index * 4) << 24 | table.charAt(index * 4 + 1) << 16 | table.charAt(index * 4 + 2) << 8
               | table.charAt(index * 4 + 3);
      }

   }
}
