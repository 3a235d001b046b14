/*
 * Draws a panel centred on the screen that shows the remaining attempts, a caption and title,
 * icons for items on the player's side, and four labelled counts. The constructor fixes the panel
 * size and hands the owning screen's exit button to the base class. Callers set the public count,
 * title and side fields before paint. paint translates the Graphics origin to the panel's corner,
 * draws rows spaced by BaseScreen3.heldKey, and then lets the base class draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatsPanel3 extends RegisteredEntity {
    private int panelWidth;
    private int panelHeight;
    public int firstCount;
    public int secondCount;
    public int thirdCount;
    public int fourthCount;
    public String title;
    /**
     * Compared with each item's unitKind; only matching items get an icon.
     */
    public byte playerSide;

    private static int[] numericConstants;
    private static String captionLevel;
    private static String labelFirstCount;
    private static String labelSecondCount;
    private static String labelThirdCount;
    private static String labelFourthCount;

    private static int opaqueValue;

    private static String encodedNumbers;

    static {
        // initStrings runs first because initNumbers parses encodedNumbers, which initStrings
        // sets.
        initStrings();
        initNumbers();
    }

    private static void initNumbers() {
        if (opaqueValue != opaqueValue) {}
        String src = encodedNumbers;
        int count = src.length() / 4;
        numericConstants = new int[count];
        for (int i = 0; i < count; i++) {
            numericConstants[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
        }
    }

    private static String decryptString(byte[] bs) {
        if (opaqueValue != opaqueValue) {}
        int len = bs.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int kb = bs[i] & 0xff;
            out[i] = (byte) (((kb ^ ((i * 0xd) & 0xff) ^ (key[(i * 7 + 3) & 0xf] & 0xff)) - (key[i & 0xf] & 0xff)) & 0xff);
        }
        int check = 0;
        for (int i = 0; i < len; i++) {
            check = (check * 31 + (out[i] & 0xff)) & 0xffff;
        }
        int expected = ((bs[len] & 0xff) << 8) | (bs[len + 1] & 0xff);
        if (check != expected) return "";
        try { return new String(out, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    private static void initStrings() {
        if (opaqueValue != opaqueValue) {}
        captionLevel = decryptString(new byte[]{});
        labelFirstCount = decryptString(new byte[]{});
        labelSecondCount = decryptString(new byte[]{});
        labelThirdCount = decryptString(new byte[]{});
        labelFourthCount = decryptString(new byte[]{});
        encodedNumbers = decryptString(new byte[]{});
    }

    public StatsPanel3() {
        // Width comes from a fixed table entry; height is a multiple of BaseScreen3.heldKey,
        // truncated to a short.
        panelWidth = numericConstants[0];
        panelHeight = (short) (BaseScreen3.heldKey * numericConstants[1]);
        // The base class receives the screen's exit button as its secondary item.
        super.secondaryItem = GameScreen3.getInstance().buttonExit;
    }

    @Override
    public final void paint(Graphics g) {
        if (opaqueValue != opaqueValue) {
        }
        // Each offset is the screen space left over beside the panel divided by table entry 2, and
        // the same offsets are reused for the translation below.
        GameState.boardRenderer.drawPanel(g, (GameState.screenWidth - panelWidth) / numericConstants[2], (GameState.screenHeight - panelHeight) / numericConstants[2], panelWidth, panelHeight, TextPicker.colors[numericConstants[2]], TextPicker.colors[numericConstants[3]], numericConstants[4]);
        // The translation is not undone here, so all later drawing, including super.paint, uses
        // panel-relative coordinates.
        g.translate((GameState.screenWidth - panelWidth) / numericConstants[2], (GameState.screenHeight - panelHeight) / numericConstants[2]);
        int lineY = numericConstants[5] + BaseScreen3.heldKey;

        // The attempts number sits above the first row, raised by part of a row plus a multiple of
        // stepSize; the next line moves down by the same amount.
        GameState.font.drawText(g, "" + GameScreen3.getInstance().remainingAttempts, panelWidth / numericConstants[2], lineY - BaseScreen3.heldKey / numericConstants[2] - numericConstants[2] * BaseScreen3.stepSize, numericConstants[2]);
        lineY += BaseScreen3.heldKey / numericConstants[2] + numericConstants[2] * BaseScreen3.stepSize;
        GameState.font.drawText(g, captionLevel, panelWidth / numericConstants[2], lineY, numericConstants[2]);
        lineY += BaseScreen3.heldKey + numericConstants[6] * BaseScreen3.stepSize;
        GameState.font.drawText(g, title, panelWidth / numericConstants[2], lineY, numericConstants[2]);
        // Leaves room for the icon row by shifting the row height left by table entry 4.
        lineY += BaseScreen3.heldKey << numericConstants[4];
        // Every matching item draws at the same spot, so when several match only the last one
        // drawn stays visible.
        for (int i = numericConstants[5]; i < numericConstants[6]; i++) {
            if (playerSide == GameScreen3.getInstance().items[i].unitKind) {
                SpriteImage page = GameData.getTimedCacheA(GameScreen3.getInstance().items[i].spriteIndex);
                // Pages whose flags equal table entry 7 are skipped.
                if (page.flags != numericConstants[7]) {
                    // The page image holds table-entry-8 frames stacked vertically; the frame row
                    // comes from decodedTable, not from the item.
                    int icoH = page.height / numericConstants[8];
                    g.drawRegion(page.image, numericConstants[5], GameScreen3.decodedTable[numericConstants[5]][numericConstants[5]] * icoH, page.width, icoH, numericConstants[5], panelWidth / numericConstants[2], lineY + BaseScreen3.heldKey / numericConstants[2], numericConstants[3]);
                }
            }
        }
        lineY += BaseScreen3.heldKey / numericConstants[2];
        // lineY advances one row inside the call, so each label is drawn one row below the
        // previous one.
        GameState.font.drawText(g, labelFirstCount, numericConstants[9], lineY += BaseScreen3.heldKey, numericConstants[5]);
        // The value goes at the right edge in the small font, shifted by heldKey and pendingKey
        // each divided by table entry 2 to line up with its label.
        GameState.smallFont.drawText(g, "" + firstCount, panelWidth - numericConstants[10], lineY + BaseScreen3.heldKey / numericConstants[2] - BaseScreen3.pendingKey / numericConstants[2], numericConstants[4]);
        GameState.font.drawText(g, labelSecondCount, numericConstants[9], lineY += BaseScreen3.heldKey, numericConstants[5]);
        GameState.smallFont.drawText(g, "" + secondCount, panelWidth - numericConstants[10], lineY + BaseScreen3.heldKey / numericConstants[2] - BaseScreen3.pendingKey / numericConstants[2], numericConstants[4]);
        GameState.font.drawText(g, labelThirdCount, numericConstants[9], lineY += BaseScreen3.heldKey, numericConstants[5]);
        GameState.smallFont.drawText(g, "" + thirdCount, panelWidth - numericConstants[10], lineY + BaseScreen3.heldKey / numericConstants[2] - BaseScreen3.pendingKey / numericConstants[2], numericConstants[4]);
        GameState.font.drawText(g, labelFourthCount, numericConstants[9], lineY += BaseScreen3.heldKey, numericConstants[5]);
        GameState.smallFont.drawText(g, "" + fourthCount, panelWidth - numericConstants[10], lineY + BaseScreen3.heldKey / numericConstants[2] - BaseScreen3.pendingKey / numericConstants[2], numericConstants[4]);
        // The base class draws last, on top of the panel and still in translated coordinates.
        super.paint(g);
    }
}
