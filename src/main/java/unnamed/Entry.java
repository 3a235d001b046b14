/*
 * Plain data holder: a label and count, a column span from startCol to endCol, and a kind byte.
 */
package unnamed;

public final class Entry {

    public String label;
    public int count;
    public short startCol;
    public short endCol;
    public byte kind;
}
