/*
 * Declares drawing, layout and image-loading operations for a renderer. Every method named draw,
 * fill or paint takes a MIDP Graphics as its first argument, and selectedIndex is the only method
 * that returns a value.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface Painter {
    void reset();

    void fillHighlight(Graphics g, int x, int y, int width, int height);

    void drawPiece(Graphics g, BoardPiece piece, boolean selected);

    void drawPieceBody(Graphics g, BoardPiece piece);

    /**
     * Three drawPanel overloads exist: this one adds a color, the five-argument one has none, and
     * the eight-argument one takes fill, border and style.
     */
    void drawPanel(Graphics g, int x, int y, int width, int height, int color);

    void drawTitle(Graphics g, String title, String left, String right);

    void drawFrame(Graphics g, int x, int y, int width, int height);

    void drawCursor(Graphics g, int x, int y, int width, int height);

    void layoutItems();

    void loadUnitImages();

    void drawPanel(Graphics g, int x, int y, int width, int height);

    void drawPanelDimmed(Graphics g, int x, int y, int width, int height);

    /**
     * drawItems and drawLabels take the same left, center and right MenuItem arguments.
     */
    void drawItems(Graphics g, MenuItem left, MenuItem center, MenuItem right);

    void drawGrid(Graphics g, int cellSize, int columns, int rows, boolean hideCursor, int selected, int[] values);

    void loadAvatar(int variant);

    void drawBackdrop(Graphics g, int x, int y);

    void layoutArrows();

    void drawTopBar(Graphics g);

    void releaseKey();

    void drawCheckbox(Graphics g, int x, int y, int type, boolean active);

    /**
     * Takes a width but no height, plus separate up and down frame numbers.
     */
    void drawTile(Graphics g, int x, int y, int width, int upFrame, int downFrame);

    void drawPieceOutline(Graphics g, BoardPiece piece);

    void drawText(Graphics g, String text, int x, int y, int anchor);

    void initMetrics();

    void drawSelection(Graphics g, int page, int mode, int leftTimer, int rightTimer);

    void drawSeparator(Graphics g, int x, int y, int width, int bottom);

    void drawPanel(Graphics g, int x, int y, int width, int height, int fill, int border, int style);

    void paintTextField(Graphics g, int x, int y, int width, int height, TextEditor editor, boolean focused);

    void drawPieceIcon(Graphics g, BoardPiece piece);

    void loadFrameImages();

    void drawTiledBackground(Graphics g);

    void drawLabels(Graphics g, MenuItem left, MenuItem center, MenuItem right);

    /**
     * Takes height before width, the reverse of the x, y, width, height order the other methods
     * here use.
     */
    void drawPicker(
        Graphics g, int x, int y, int height, int width, int selected, int first, int spacing, int tabWidth, int cellWidth, int cellHeight, int count, int[] values,
        int[] indices, String label
    );

    void drawHighlight(Graphics g, int x, int y, int width, int height);

    void loadAvatarSheets();

    void layout(LoginScreen screen);

    void commitChanges();

    /**
     * entries is a raw Vector, so this signature does not fix its element type.
     */
    void drawMessageList(Graphics g, Vector entries, int rowHeight, int selected);

    void drawOverlay(Graphics g);

    void drawItemCard(Graphics g, int index, int columns, int cellSize, int cardWidth, int spacing, int cardHeight, int style, int amount, String label, int firstValue, int secondValue);

    int selectedIndex();
}
