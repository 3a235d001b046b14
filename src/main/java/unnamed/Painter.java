package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface Painter {
    void reset();

    void drawRegion(Graphics g, int x, int y, int width, int height);

    void drawPiece(Graphics g, BoardPiece piece, boolean selected);

    void drawPieceBody(Graphics g, BoardPiece piece);

    void drawCell(Graphics g, int x, int y, int width, int height, int color);

    void drawLabels(Graphics g, String left, String center, String right);

    void drawFrame(Graphics g, int x, int y, int width, int height);

    void fillFrame(Graphics g, int x, int y, int width, int height);

    void layoutItems();

    void clearItems();

    void drawBorder(Graphics g, int x, int y, int width, int height);

    void drawShadow(Graphics g, int x, int y, int width, int height);

    void drawMenuItems(Graphics g, MenuItem left, MenuItem center, MenuItem right);

    void drawGrid(Graphics g, int x, int y, int width, boolean vertical, int selected, int[] values);

    void setIndex(int index);

    void drawAt(Graphics g, int x, int y);

    void pressKey();

    void drawCursor(Graphics g);

    void releaseKey();

    void drawHighlight(Graphics g, int x, int y, int width, boolean active);

    void drawPanel(Graphics g, int x, int y, int width, int height, int color);

    void drawPieceAt(Graphics g, BoardPiece piece);

    void drawTextAt(Graphics g, String text, int x, int y, int anchor);

    void focusNext();

    void drawGauge(Graphics g, int x, int y, int width, int height);

    void drawSlot(Graphics g, int x, int y, int width, int height);

    void drawImageRegion(Graphics g, int srcX, int srcY, int width, int height, int x, int y, int anchor);

    void drawEditor(Graphics g, int x, int y, int width, int height, TextEditor editor, boolean focused);

    void drawPieceShadow(Graphics g, BoardPiece piece);

    void scrollUp();

    void drawHeader(Graphics g);

    void drawMenuRow(Graphics g, MenuItem left, MenuItem center, MenuItem right);

    void drawLevelMap(
        Graphics g, int x, int y, int width, int height, int cols, int rows, int cellWidth, int cellHeight, int offsetX, int offsetY, int selected, int[] tiles,
        int[] colors, String title
    );

    void drawBar(Graphics g, int x, int y, int width, int height);

    void scrollDown();

    void bindScreen(LoginScreen screen);

    void commitChanges();

    void drawList(Graphics g, Vector items, int x, int y);

    void drawFooter(Graphics g);

    void drawLabelRow(Graphics g, int x, int y, int width, int height, int color, int borderColor, int iconX, int iconY, String text, int textX, int textY);

    int getHeight2();
}
