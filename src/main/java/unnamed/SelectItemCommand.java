/*
 * Stores an item index and, when executed, selects that item through the shared Commands instance,
 * passing the first entry of its constants table. It then activates the tab screen's tertiary
 * item. The screen argument is not kept. The table comes from a decoded string, with every four
 * chars unpacked into one int during class initialization.
 */
package unnamed;

final class SelectItemCommand implements Action {
   private static int opaqueFlag;
   private final short itemIndex;
   private static String decodedStrings;
   private static int[] constants;

   SelectItemCommand(GameScreen2 screen, short itemIndex) {
      this.itemIndex = itemIndex;
   }

   @Override
   public final void execute() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      // Selection happens before the tertiary item is activated, and the tab screen instance must
      // be a BaseScreen3 for the cast.
      Commands.getInstance().selectItem(this.itemIndex, constants[0]);
      ((BaseScreen3)TabScreen.getInstance()).tertiaryItem.activate();
   }

   private static void initDecodedStrings() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      decodedStrings = decodeString(new byte[0]);
   }

   static {
      // decodedStrings must be set before initConstants reads it.
      initDecodedStrings();
      initConstants();
   }

   private static String decodeString(byte[] encoded) {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      // Excludes the two checksum bytes at the end.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; index++) {
         decoded[index] = (byte)(((encoded[index] & 255 ^ (index * 13 & 255) ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255));
      }

      int checksum = 0;
      for(int index = 0; index < length; index++) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            // Any exception while building the UTF-8 string yields an empty string instead.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initConstants() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      String source;
      // Four chars per int, rounded down.
      int count = (source = decodedStrings).length() / 4;
      constants = new int[count];

      for(int index = 0; index < count; ++index) {
         constants[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }
}
