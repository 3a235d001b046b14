/*
 * Builds and shows a scrolling menu from a list of names. execute may first add a home entry, then
 * adds one entry per name from numbers[1] onward. Each entry gets a MenuEntryAction carrying the
 * same kind, flags and data plus its own index, and the list goes to ScrollMenu2. The static
 * initializer decodes packedNumbers and unpacks it into numbers before any instance runs.
 */
package unnamed;

import java.util.Vector;

final class MenuTask implements Action {
   /**
    * Package-visible so each MenuEntryAction can read the list screen's selectedIndex when it
    * fires.
    */
   final ItemListScreen2 owner;
   private final int kind;
   private final byte[] data;
   private final String label;
   private final byte flags;
   private final String[] names;
   private static String packedNumbers;
   private static int[] numbers;
   private static int guard;

   MenuTask(ItemListScreen2 owner, String label, String[] names, int kind, byte flags, byte[] data) {
      this.owner = owner;
      this.label = label;
      this.names = names;
      this.kind = kind;
      this.flags = flags;
      this.data = data;
   }

   @Override
   public final void execute() {
      if(guard != guard) {
         int value = guard;
      }

      Vector items = new Vector();
      // The home entry is added only when the list screen is not ready and this menu's label
      // equals the home key; label must be non-null here.
      if(!ItemListScreen2.isReady(this.owner) && this.label.equals(ItemListScreen2.homeKey)) {
         items.addElement(new MenuItem(StringTable.homeLabel, numbers[0]));
      }

      for(int index = numbers[1]; index < this.names.length; ++index) {
         // An entry's data byte is read only when that entry is chosen, so data needs an element
         // at every index from numbers[1] up to names.length - 1.
         items.addElement(new MenuItem(this.names[index], new MenuEntryAction(this, this.kind, this.flags, this.data, index)));
      }

      // Passes numbers[1] again, the same value the name loop starts at.
      ScrollMenu2.getInstance().setItemsList(items, numbers[1]);
   }

   private static void initStrings() {
      if(guard != guard) {
         int value = guard;
      }

      byte[] encoded = new byte[0];
      packedNumbers = decode(encoded);
   }

   // Every four characters form one int.
   private static void unpackNumbers() {
      if(guard != guard) {
         int value = guard;
      }

      String source = packedNumbers;
      int count = source.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         numbers[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   // Returns an empty string when the trailing checksum does not match.
   private static String decode(byte[] encoded) {
      if(guard != guard) {
         int value = guard;
      }

      // The final two bytes hold the checksum and are not decoded.
      int length = encoded.length - 2;
      byte[] plain = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         plain[index] = (byte)((encoded[index] & 0xFF ^ 13 * index & 0xFF ^ key[7 * index + 3 & 15] & 0xFF) - (key[index & 15] & 0xFF) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (plain[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            String text = new String(plain, 0, length, "UTF-8");
            return text;
         } catch (Exception e) {
            String fallback = "";
            return fallback;
         }
      }
   }

   static {
      initStrings();
      unpackNumbers();
   }
}
