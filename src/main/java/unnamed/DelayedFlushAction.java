/*
 * Action that may notify GameScreen2 of a hero action for the stored index and then sends
 * TabScreen back. handleBack runs on every call, but the notification needs a nonzero delay or
 * LevelMap.state equal to the first entry of keyTable. keyTable is a static int table built once
 * when the class loads: the static block decodes a byte literal into encodedText, then packs its
 * chars four at a time into keyTable.
 */
package unnamed;

final class DelayedFlushAction implements Action {
   private int delay;
   private short index;
   private GameScreen2 owner;

   public DelayedFlushAction(GameScreen2 owner, int delay, short index) {
      this.owner = owner;
      this.delay = delay;
      this.index = index;
   }

   @Override
   public final void execute() {
      if (opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }
      // Either condition is enough; with delay 0 the notification depends only on the state
      // comparison, and handleBack below runs whether or not it fires.
      if (this.delay != 0 || LevelMap.state == keyTable[0]) {
         GameScreen2.notifyHeroAction(this.index);
      }

      TabScreen.getInstance().handleBack();
   }

   // never assigned; the self-comparisons on it are always false
   private static int opaqueGuard;
   private static String encodedText;
   private static int[] keyTable;

   static {
      // Order matters: initKeyTable reads encodedText, so it must run after initEncodedText has
      // stored it.
      initEncodedText();
      initKeyTable();
   }

   private static void initEncodedText() {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      encodedText = decodeText(new byte[]{});
   }

   // packs every four chars into one int
   private static void initKeyTable() {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      // Integer division drops trailing chars: a 9-char text gives count 2, and its ninth char is
      // never packed.
      int count = encodedText.length() / 4;
      keyTable = new int[count];

      for(int position = 0; position < count; ++position) {
         keyTable[position] = encodedText.charAt(position * 4) << 24 | encodedText.charAt(position * 4 + 1) << 16 | encodedText.charAt(position * 4 + 2) << 8 | encodedText.charAt(position * 4 + 3);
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
      for(int position = 0; position < length; ++position) {
         decoded[position] = (byte)(((data[position] & 255) ^ (position * 13 & 255) ^ (key[(position * 7 + 3) & 15] & 255)) - (key[position & 15] & 255) & 255);
      }

      int checksum = 0;
      for(int position = 0; position < length; ++position) {
         checksum = checksum * 31 + (decoded[position] & 255) & '\uffff';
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
