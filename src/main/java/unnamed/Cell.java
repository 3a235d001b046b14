package unnamed;

// A grid cell with its row, column and text.
public final class Cell {

    public int row;
    public int column;
    public String text;
}
