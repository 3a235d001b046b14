/*
 * Holds one cell's screen position, grid row and column, value, span, type and two flags, all set
 * once by the constructor.
 */
package unnamed;

/**
 * Plain record of a cell's position and attributes.
 */
public final class CellSpec {
    int row;
    int y;
    boolean flipped;
    int type;
    int x;
    int col;
    int value;
    boolean enabled;
    int span;

    public CellSpec(int x, int y, int row, int col, int value, int span, int type, int enabled, boolean flipped) {
        this.x = x;
        this.y = y;
        this.value = value;
        this.row = row;
        this.col = col;
        this.span = span;
        this.type = type;
        // Any nonzero int, negative included, becomes true; only 0 gives false.
        this.enabled = enabled != 0;
        this.flipped = flipped;
    }
}
