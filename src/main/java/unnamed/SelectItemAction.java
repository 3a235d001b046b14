/*
 * Scans FieldScreen's stock records for the first one whose code equals a table value, looks up
 * its item definition and queues it against the stored source creature through
 * FieldScreen.queueAction. When no record matches, it shows the no-item alert and sends a command
 * to the FieldScreen singleton. The int table comes from a string decoded during class
 * initialization, and that string must exist before buildIntTable reads it.
 */
package unnamed;

final class SelectItemAction implements Action {
   private static int opaqueGuard;
   private static int[] intTable;
   private final Creature source;
   private static String encodedInit;
   private FieldScreen owner;

   static {
      initEncodedInit();
      buildIntTable();
   }

   SelectItemAction(FieldScreen owner, Creature source) {
      this.owner = owner;
      this.source = source;
   }

   @Override
   public final void execute() {
      int guard = opaqueGuard;
      // found changes from intTable[0] to intTable[2] only on a match, and the zero test below
      // treats the first value as "not found".
      int found = intTable[0];

      for (int i = intTable[0]; i < FieldScreen.stockItems.size(); i++) {
         Record record = (Record)FieldScreen.stockItems.elementAt(i);
         if (record.code == intTable[1]) {
            // The definition is fetched only once a record matches, so non-matching records cost
            // just a code comparison.
            SpriteDrawer itemDef = FieldScreen.findItemDef(record.code);
            FieldScreen.queueAction(this.owner, itemDef, record.code, this.source);
            found = intTable[2];
            // Only the first matching record is queued, even when several records share the code.
            break;
         }
      }

      if (found == 0) {
         GameState.showAlert(StringTable.noItemMessage);
         // This runs only after the alert, and it passes two table entries as the command
         // arguments.
         FieldScreen.getInstance().onCommand(intTable[3], intTable[4]);
      }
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
         checksum = (checksum * 31 + (decoded[i] & 255)) & 65535;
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

   private static void initEncodedInit() {
      int guard = opaqueGuard;
      encodedInit = decodeString(new byte[] {});
   }
}
