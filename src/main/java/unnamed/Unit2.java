/*
 * Plain record of a unit's byte codes, name, two flags and amount.
 */
package unnamed;

public final class Unit2 {
    public byte kind;
    public byte rank;
    public byte status;

    public String name;

    public boolean visible;
    public boolean active;

    public int amount;
}
