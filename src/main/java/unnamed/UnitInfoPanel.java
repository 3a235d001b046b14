/*
 * Renders a full-screen unit summary: background, the unit itself, then its label, HP with
 * percent, count and target lines stacked under a computed start row. When a target is set, the
 * target item's image is drawn as well. The static block decodes labelText and packs it into
 * `numbers`, which supplies the superclass argument, shifts, multipliers and the no-target
 * sentinel. The constructor reads numbers[0], so the table must be filled first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitInfoPanel extends MenuItem {
    private static int[] numbers;
    private static String labelText;

    static {
        initStrings();
        initTable();
    }
    private static int guard;
    private final int count;
    private final byte hp;
    private final byte percent;
    private final short target;
    /**
     * Drawn via render and also cast to Mover for its label, so it must be a Mover.
     */
    private final Unit panel;

    UnitInfoPanel(BattleScene scene, String label, int unused, Unit panel, byte hp, byte percent, int count, short target) {
        // No label reaches the superclass; the passed label argument is not used.
        super(null, numbers[0]);
        this.panel = panel;
        this.hp = hp;
        this.percent = percent;
        this.count = count;
        this.target = target;
    }

    private static void initStrings() {
        // Never true; left in place by the build.
        if (guard != guard) { int value = guard; }
        labelText = decodeText(new byte[]{});
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        if (guard != guard) { int value = guard; }
        GameState.drawBackground(graphics);
        // The start row adds headerHeight, touchZone shifted left by numbers[1], two
        // stepSize-based terms and Console.rowOffset.
        int startY = BaseScreen.headerHeight + (BaseScreen3.touchZone << numbers[1]) + numbers[2] * BaseScreen3.stepSize + numbers[3] * (BaseScreen3.stepSize - numbers[1]) + Console.rowOffset;
        // heldKey is used as the spacing between the stacked text lines.
        byte stepSize = BaseScreen3.heldKey;
        this.panel.render(graphics, GameState.screenWidth / numbers[4], startY, numbers[0] != 0);
        GameState.font.drawText(graphics, StringTable.dtdDeclaration + ((Mover) this.panel).label, GameState.screenWidth / numbers[4], startY + stepSize, numbers[4]);
        // For example, hp 40 and percent 80 render as the label followed by "40 (80%)".
        GameState.font.drawText(graphics, StringTable.hpLabels[numbers[5]] + this.hp + " (" + this.percent + "%)", GameState.screenWidth / numbers[4], startY + (stepSize << numbers[1]), numbers[4]);
        GameState.font.drawText(graphics, StringTable.countLabel + this.count, GameState.screenWidth / numbers[4], startY + stepSize * numbers[5], numbers[4]);
        GameState.font.drawText(graphics, StringTable.targetLabel + ": ", GameState.screenWidth / numbers[4], startY + (stepSize << numbers[4]), numbers[4]);
        // A target equal to numbers[6] means no item, so no image is drawn.
        if (this.target != numbers[6]) {
            GameData.getItem(this.target).drawImage(graphics, GameState.screenWidth / numbers[4], startY + stepSize * numbers[7], numbers[5]);
        }
    }

    // Packs every four chars of the decoded text into one int.
    private static void initTable() {
        if (guard != guard) { int value = guard; }
        String s = labelText;
        // Chars beyond the last full group of four are ignored.
        int n = s.length() / 4;
        numbers = new int[n];
        for (int i = 0; i < n; i++) {
            numbers[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        if (guard != guard) { int value = guard; }
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // XOR with (i*13)&255 and key[(i*7+3)&15], then subtract key[i&15] and mask.
            buf[i] = (byte) (((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            chk = ((chk * 31) + (buf[i] & 255)) & 65535;
        }
        // A mismatch against the big-endian trailing pair returns "".
        if (chk != (((data[len] & 255) << 8) | (data[len + 1] & 255))) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
