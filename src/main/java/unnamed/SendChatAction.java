/*
 * Sends a chat message through Commands. Before sending, it either reports that the socket is not
 * connected or starts the waiting state. The byte sent with the message is keyTable[0], built once
 * at class load: a six-byte literal goes through decodeText into encodedText, and initKeyTable
 * packs its chars into ints.
 */
package unnamed;

final class SendChatAction implements Action {
   private final String message;

   SendChatAction(LoginScreen screen, String message) {
      this.message = message;
   }

   @Override
   public final void execute() {
      if (opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }
      if (!SocketConnection2.getInstance().connected) {
         GameState.setMessage(StringTable.notConnectedText);
         GameState.showMessage();
      } else {
         GameState.startWaiting();
      }

      // sendChat runs in both branches, connected or not, and the byte cast keeps only the low 8
      // bits of keyTable[0].
      Commands.getInstance().sendChat((byte)keyTable[0], this.message);
   }

   // never assigned; the self-comparisons on it are always false
   private static int opaqueGuard;
   private static String encodedText;
   private static int[] keyTable;

   private static void initEncodedText() {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      // {0x93, 0xE0, 0x55, 0x02, 0x00, 0x04}
      byte[] encoded = new byte[]{-109, -32, 85, 2, 0, 4};
      String text = decodeText(encoded);
      encodedText = text;
   }

   // XOR/subtract decoding; the last two bytes hold a 16-bit checksum of the result
   private static String decodeText(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      // The final two bytes are the checksum, not payload, so a six-byte input decodes to four
      // bytes.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};
      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)(((data[index] & 255) ^ (index * 13 & 255) ^ (key[(index * 7 + 3) & 15] & 255)) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;
      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // A checksum mismatch and a failed UTF-8 conversion both return the empty string instead of
      // throwing.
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

   // packs every four chars into one int
   private static void initKeyTable() {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      int count = encodedText.length() / 4;
      keyTable = new int[count];

      for(int index = 0; index < count; ++index) {
         keyTable[index] = encodedText.charAt(index * 4) << 24 | encodedText.charAt(index * 4 + 1) << 16 | encodedText.charAt(index * 4 + 2) << 8 | encodedText.charAt(index * 4 + 3);
      }

   }

   static {
      // initEncodedText must run first, since initKeyTable reads encodedText.
      initEncodedText();
      initKeyTable();
   }
}
