/*
 * Filters the stored entries down to those whose item, looked up by GameData.getItem, exists and
 * has flags equal to neither of two table values. It then takes the entry at Console.selectedIndex
 * within that filtered list. If the chosen item is of a special kind and mode differs from a table
 * value, execute stops. Otherwise it enqueues a RemoveBuildingAction under StringTable.actionTag,
 * passing this action, the item, mode, both lists, the selection and limit.
 */
package unnamed;

import java.util.Vector;

final class TargetSelectAction implements Action {
   private final int limit;
   final GameScreen2 owner;
   private final Vector entries;
   private final int mode;
   private static int opaqueGuard;
   private static int[] intTable;
   private static String encodedInit;

   static {
      // buildIntTable reads encodedInit, so the string must be set first.
      initEncodedInit();
      buildIntTable();
   }

   TargetSelectAction(GameScreen2 owner, Vector entries, int mode, int limit) {
      this.owner = owner;
      this.entries = entries;
      this.mode = mode;
      this.limit = limit;
   }

   // Packs every four characters of the decoded string into one int.
   private static void buildIntTable() {
      int guard = opaqueGuard;
      String s = encodedInit;
      int n = s.length() / 4;
      intTable = new int[n];

      for (int i = 0; i < n; i++) {
         intTable[i] = s.charAt(i * 4) << 24
            | s.charAt(i * 4 + 1) << 16
            | s.charAt(i * 4 + 2) << 8
            | s.charAt(i * 4 + 3);
      }
   }

   private static void initEncodedInit() {
      int guard = opaqueGuard;
      encodedInit = decodeString(new byte[] {});
   }

   @Override
   public final void execute() {
      int guard = opaqueGuard;
      Vector list = new Vector();

      // Filtering keeps the original order, so the selected index counts only surviving entries;
      // if entries 0 and 2 survive, index 1 picks original entry 2.
      for (int i = intTable[0]; i < this.entries.size(); i++) {
         DataRecord record = (DataRecord)this.entries.elementAt(i);
         Sprite2 item = GameData.getItem(record.value);
         if (item != null && item.flags != intTable[1] && item.flags != intTable[2]) {
            list.addElement(record);
         }
      }

      // An index at or past the filtered list's end makes execute do nothing.
      if (Console.selectedIndex < list.size()) {
         DataRecord selected = (DataRecord)list.elementAt(Console.selectedIndex);
         Sprite2 selectedItem = GameData.getItem(selected.value);
         // A special-kind item proceeds only when mode equals intTable[3].
         if (GameData.isSpecialKind(selectedItem.flags) && this.mode != intTable[3]) {
            return;
         }

         GameState.enqueue(StringTable.actionTag, new RemoveBuildingAction(this, selectedItem, this.mode, list, this.entries, selected, this.limit));
      }
   }

   // Decodes an encoded string; returns an empty string when the checksum does not match.
   private static String decodeString(byte[] data) {
      int guard = opaqueGuard;
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for (int i = 0; i < length; i++) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255));
      }

      int checksum = 0;

      for (int i = 0; i < length; i++) {
         // The running hash is multiplied by 31 and masked to 16 bits; decoded bytes 1 then 2 give
         // 1*31+2 = 33.
         checksum = (checksum * 31 + (decoded[i] & 255)) & 65535;
      }

      // The expected hash sits in the two last input bytes, high byte first, so the payload is
      // every byte before them.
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
