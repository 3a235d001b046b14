package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The info area of the tab screen: the cell grid the items are drawn in, the selected cell,
// and the lines that the selected item writes about itself below the grid.
public final class Console {
    private static final int CELL_STEPS = 20;
    private static final int INFO_LINES = 5;

    public static int cellSize;
    public static int columnCount;
    public static int rowCount;
    public static int areaWidth;
    public static int areaHeight;
    public static int bottomMargin;
    public static int rowOffset;

    public static int selectedIndex;
    public static boolean active;
    public static boolean forced;
    public static boolean waiting;

    public static String info = "";

    private static Vector lines = new Vector();

    public static void initialize() {
        lines.removeAllElements();
        selectedIndex = 0;
        active = false;
        forced = false;
        waiting = false;
    }

    // Fits the grid into the area below the top offset: as many columns as the width holds,
    // and as many rows as leave room for the info lines.
    public static void layout(int top, int width, int height) {
        // A step of zero or less counts as 1, so cellSize is never 0 and the divisions below stay
        // defined.
        int step = BaseScreen3.stepSize > 0 ? BaseScreen3.stepSize : 1;
        cellSize = CELL_STEPS * step;
        // Example: step 2 gives 40-pixel cells, and width 250 holds 6 columns, so areaWidth is
        // 240.
        columnCount = width / cellSize;
        if (columnCount < 1) {
            columnCount = 1;
        }
        rowOffset = top;
        areaWidth = columnCount * cellSize;
        areaHeight = height;
        // Room for five info lines is kept below the grid: height 300 and line height 12 give (300
        // - 60) / 40 = 6 rows. Too little room still yields one row.
        rowCount = (height - INFO_LINES * lineHeight()) / cellSize;
        if (rowCount < 1) {
            rowCount = 1;
        }
        bottomMargin = step;
    }

    /**
     * Unlike initialize, this keeps the selection and the flags.
     */
    public static void clear() {
        lines.removeAllElements();
    }

    public static void addLine(String text) {
        // Before layout has set a width, lines are kept unwrapped.
        if (areaWidth <= 0) {
            lines.addElement(text);
            return;
        }
        Vector wrapped = GameState.font.wrapText(text, areaWidth - 2 * BaseScreen3.stepSize);
        for (int i = 0; i < wrapped.size(); i++) {
            lines.addElement(wrapped.elementAt(i));
        }
    }

    /**
     * A text wrapped into several lines matches no single line and gives -1.
     */
    public static int indexOf(String text) {
        return lines.indexOf(text);
    }

    public static int lineHeight() {
        return GameState.font.getLineHeight();
    }

    // Draws the lines from (x, y) down, as many as fit above the bottom of the area.
    public static void draw(Graphics g, int x, int y) {
        int bottom = rowOffset + areaHeight;
        for (int i = 0; i < lines.size(); i++) {
            int lineY = y + i * lineHeight();
            // Stops at the first line that would cross the area's bottom, so later lines are not
            // drawn.
            if (lineY + lineHeight() > bottom) {
                return;
            }
            GameState.font.drawText(g, (String) lines.elementAt(i), x, lineY, 0);
        }
    }
}
