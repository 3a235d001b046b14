/*
 * Holds per-instance stat fields (offsets, combat values, frame and hit-box arrays) as public
 * fields that other code reads and writes directly. A static int table is built once at class load
 * from a decoded string, four characters per entry, and the constructor takes its default
 * maxHealth from entry 0.
 */
package unnamed;

public final class PlayerStats {
   private static String decodedStrings;
   private static int[] numericTable;
   private static int opacityFlag;
   public byte alpha;
   public short xOffset;
   public short yOffset;
   public short zOffset;
   public byte state;
   public int level;
   public short agility;
   public short attackPower;
   public short width;
   public short armor;
   public short velocity;
   public short maxHealth;
   public short[] frames;
   public short[] hitBoxes;

   public PlayerStats() {
      // This needs numericTable to have at least one entry, or construction throws
      // ArrayIndexOutOfBoundsException.
      this.maxHealth = (short)numericTable[0];
   }

   private static void initDecodedStrings() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      decodedStrings = decodeString(new byte[]{(byte)202, (byte)132, (byte)222, (byte)136, 0, 0});
   }

   // Packs every four characters of the decoded string into one int.
   private static void initNumericTable() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      String source = decodedStrings;
      int count = source.length() / 4;
      numericTable = new int[count];

      for(int index = 0; index < count; ++index) {
         // Big-endian packing: the first character fills the top byte, and characters beyond a
         // multiple of four are dropped.
         numericTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   // Decodes the bytes and checks them against the trailing 16-bit checksum.
   private static String decodeString(byte[] encoded) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[(index * 7 + 3 & 15)] & 255) - (key[(index & 15)] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // A mismatch returns an empty string, which then gives initNumericTable a zero-length table.
      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      // Must run in this order because initNumericTable reads decodedStrings.
      initDecodedStrings();
      initNumericTable();
   }
}
