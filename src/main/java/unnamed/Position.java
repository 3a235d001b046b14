/*
 * Plain holder of a row, column and depth, plus a separate short x; fields left unset stay zero.
 */
package unnamed;

public final class Position {
    public int row;
    public int col;
    public int depth;
    public short shortX;

    public Position() {
    }

    public Position(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public Position(int row, int col, int depth) {
        this.row = row;
        this.col = col;
        this.depth = depth;
    }
}
