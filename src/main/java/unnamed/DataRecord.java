/*
 * Plain mutable holder pairing a type byte, a text and a short value.
 */
package unnamed;

public final class DataRecord {
   public byte type;
   public String text;
   public short value;

   public DataRecord() {
   }

   public DataRecord(short value) {
      this.value = value;
   }
}
