/*
 * Sends the stored row through PacketSender.sendByteInt, with keyTable[0] as the first argument,
 * and then starts the waiting state. keyTable is built inline in the static block, which decodes a
 * six-byte literal into encodedText and packs each four chars big-endian into one int.
 */
package unnamed;

final class SendPositionAction implements Action {
   private final int row;

   SendPositionAction(GameScreen2 screen, int row) {
      this.row = row;
   }

   @Override
   public final void execute() {
      if (opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }
      PacketSender.getInstance().sendByteInt(keyTable[0], this.row);
      GameState.startWaiting();
   }

   private static String encodedText;
   private static int[] keyTable;
   // never assigned; the self-comparisons on it are always false
   private static int opaqueGuard;

   static {
      // Class initialization finishes before any instance exists, so keyTable is filled before the
      // first execute call.
      byte[] encoded = new byte[]{37, 86, -44, -30, 0, 1};
      String text = decodeText(encoded);
      encodedText = text;
      // packs every four chars into one int
      int count = encodedText.length() / 4;
      keyTable = new int[count];

      for(int index = 0; index < count; ++index) {
         // The first char lands in the top byte: chars 0, 0, 1, 2 pack to 0x00000102.
         keyTable[index] = encodedText.charAt(index * 4) << 24 | encodedText.charAt(index * 4 + 1) << 16 | encodedText.charAt(index * 4 + 2) << 8 | encodedText.charAt(index * 4 + 3);
      }
   }

   // XOR/subtract decoding; the last two bytes hold a 16-bit checksum of the result
   private static String decodeText(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};
      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)(((data[index] & 255) ^ (index * 13 & 255) ^ (key[(index * 7 + 3) & 15] & 255)) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;
      for(int index = 0; index < length; ++index) {
         // The mask keeps the running sum in 16 bits after each step, matching the width of the
         // two trailing checksum bytes.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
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
