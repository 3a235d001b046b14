/*
 * Action that applies the cell flags stored at its index through GameScreen2, but only while the
 * player's Mover state differs from the first packed key. The key is built once at class load by
 * decoding a six-byte array to a string and packing four chars into each int.
 */
package unnamed;

import main.GameMidlet;

final class StateCheckAction implements Action {
   private static int[] keys;
   private static int guard;
   private GameScreen2 owner;
   private static String encodedStrings;
   private final int index;

   static {
      // This call must run before initKeys, which reads encodedStrings.
      initStrings();

      initKeys();
   }

   StateCheckAction(GameScreen2 owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   private static void initStrings() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      // The array holds four payload bytes and a two-byte big-endian checksum trailer.
      byte[] data = new byte[6];
      data[0] = 52;
      data[1] = 38;
      data[2] = -35;
      data[3] = -31;
      data[5] = 2;
      encodedStrings = decodeString(data);
   }

   // Packs every four chars of the decoded string into one int.
   private static void initKeys() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      int count = encodedStrings.length() / 4;
      keys = new int[count];

      for(int i = 0; i < count; ++i) {
         // Chars 0, 0, 1, 0 pack to 256.
         keys[i] = encodedStrings.charAt(i * 4) << 24 | encodedStrings.charAt(i * 4 + 1) << 16 | encodedStrings.charAt(i * 4 + 2) << 8 | encodedStrings.charAt(i * 4 + 3);
      }

   }

   @Override
   public final void execute() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      if (((Mover)GameMidlet.player).state != keys[0]) {
         // index must lie within cellFlags, or the lookup throws ArrayIndexOutOfBoundsException.
         GameScreen2.applyState(GameScreen2.cellFlags[this.index]);
      }

   }

   // Decodes an obfuscated byte array; the last two bytes hold a checksum, a mismatch yields "".
   private static String decodeString(byte[] data) {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // Each hash step is checksum*31 + byte, masked to 16 bits, so bytes 1, 2 give 33.
         checksum = (checksum * 31 + (decoded[i] & 255) & '\uffff');
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}
