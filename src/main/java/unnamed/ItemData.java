/*
 * Plain mutable item record with public fields only; callers read and write them directly.
 */
package unnamed;

// Item data record
public final class ItemData
{
    public int id;
    public String name;
    public int price;
    public int requirement;
    public int relatedId;
    public short quantity;
    public byte category;
    public int slotId;
    public int minLevel;
    public int maxLevel;
    public int posX;
    public int posY;
}
