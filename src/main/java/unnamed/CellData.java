/*
 * Holds one grid cell's position, spans, id, state, kind, flat bonus and percent bonus.
 */
package unnamed;

public final class CellData {
   public byte colSpan;
   public short id;
   public byte state;
   public byte column;
   public byte rowSpan;
   public byte row;
   public byte kind;
   public short flatBonus;
   public byte percentBonus;
}
