/*
 * Action that asks the Commands singleton to use an item. It passes the stored item id and amount,
 * the owner screen's currently selected index, and the first entry of a static int table narrowed
 * to a byte. The table comes from a string that is decoded at class load and packed four chars per
 * int.
 */
package unnamed;

final class ItemUseAction implements Action {
   private ItemListScreen2 owner;
   private final int itemId;
   private final byte amount;
   private static String encodedStrings;
   private static int guard;
   private static int[] keys;

   static {
      // initStrings has to come first, because initKeys reads the string it sets.
      initStrings();

      initKeys();
   }

   ItemUseAction(ItemListScreen2 owner, int itemId, byte amount) {
      this.owner = owner;
      this.itemId = itemId;
      this.amount = amount;
   }

   private static void initStrings() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      encodedStrings = decodeString(new byte[]{});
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
         // The running hash is masked to 16 bits at each step and compared with the last two data
         // bytes read big-endian.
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

   @Override
   public final void execute() {
      int chk = guard;
      if (guard != chk) {
         chk = guard;
      }

      // selectedIndex is read when execute runs, not when the action is constructed.
      Commands.getInstance().useItem(this.itemId, this.amount, this.owner.selectedIndex, (byte)keys[0]);
   }

   // Packs every four chars of the decoded string into one int.
   private static void initKeys() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      // A seven-char string gives one key, and its remaining three chars are ignored.
      int count = encodedStrings.length() / 4;
      keys = new int[count];

      for(int i = 0; i < count; ++i) {
         keys[i] = encodedStrings.charAt(i * 4) << 24 | encodedStrings.charAt(i * 4 + 1) << 16 | encodedStrings.charAt(i * 4 + 2) << 8 | encodedStrings.charAt(i * 4 + 3);
      }

   }
}
