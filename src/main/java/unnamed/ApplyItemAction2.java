/*
 * Builds a deferred ranged attack on one stored record. The static block fills a shared int table
 * from a checksum-verified encoded string. execute then passes the stored target and the table's
 * first entry to the owning field screen's launchArrows. Class initialization must run
 * initEncodedInit before buildIntTable, because the table is built from the string that the first
 * step stores.
 */
package unnamed;

final class ApplyItemAction2 implements Action {
   private final Record target;
   private static int[] intTable;
   private static int opaqueGuard;
   private FieldScreen owner;
   private static String encodedInit;

   static {
      initEncodedInit();
      buildIntTable();
   }

   ApplyItemAction2(FieldScreen owner, Record target) {
      this.owner = owner;
      this.target = target;
   }

   private static void initEncodedInit() {
      int guard = opaqueGuard;
      byte[] data = new byte[6];
      data[0] = 46;
      data[1] = 11;
      data[2] = 52;
      data[3] = 126;
      data[5] = 1;
      encodedInit = decodeString(data);
   }

   @Override
   public final void execute() {
      int guard = opaqueGuard;
      // Indexing entry 0 needs the decoded string to be at least four characters long, because
      // buildIntTable makes one entry for every four characters.
      this.owner.launchArrows(this.target, intTable[0]);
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

   // Packs every four characters of the decoded string into one int.
   private static void buildIntTable() {
      int guard = opaqueGuard;
      String s = encodedInit;
      int n = s.length() / 4;
      intTable = new int[n];

      for (int i = 0; i < n; i++) {
         // Each character is shifted into its own byte slot, most significant first; characters
         // with codes 0, 0, 1 and 2 give (1 << 8) | 2 = 258.
         intTable[i] = s.charAt(i * 4) << 24
            | s.charAt(i * 4 + 1) << 16
            | s.charAt(i * 4 + 2) << 8
            | s.charAt(i * 4 + 3);
      }
   }
}
