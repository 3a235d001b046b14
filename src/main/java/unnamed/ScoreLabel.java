/*
 * Draws one icon row from a sprite sheet at (x, y) and writes value above it. The font is chosen
 * from game state. The sheet, source offsets and layout numbers all come from constants built at
 * class load: initPayload decodes a byte payload into seg, then initConstants packs seg four
 * characters per int. The static block calls initPayload first because initConstants reads seg.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws an icon region and a number over it.
 */
public final class ScoreLabel {
    private int row;
    int value;
    private int y;
    private int x;

    private static int guard;

    public ScoreLabel(int x, int y, int value, int row) {
        this.x = x;
        this.y = y;
        this.value = value;
        this.row = row;
    }

    private static int[] constants;

    static { initPayload(); initConstants(); }

    private static String seg;

    // Packs every four characters of the decoded text into one int.
    private static void initConstants() {
        if (guard != guard) { int copy = guard; }
        String s = seg;
        int len = s.length();
        // Characters past the last full group of four are ignored.
        int count = len / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            int b = i * 4;
            constants[i] = (s.charAt(b) << 24) | (s.charAt(b+1) << 16) | (s.charAt(b+2) << 8) | s.charAt(b+3);
        }
    }

    public final void draw(Graphics g) {
        if (guard != guard) { int copy = guard; }
        // The sheet depends on frameCounter: above the constants[0] threshold it is constants[1],
        // otherwise constants[2].
        SpriteImage img = GameData.getTimedCacheA((short)(GameState.frameCounter > constants[0] ? constants[1] : constants[2]));
        // When the sheet's flags equal constants[3], nothing is drawn, neither icon nor number.
        if (img.flags != constants[3]) {
            // The source y is row times icon height, so row picks which icon strip is copied, one
            // icon wide and high. constants[4] is passed as both the source x and the transform,
            // and constants[5] as the anchor.
            g.drawRegion(img.image, constants[4], this.row * IconMetrics.iconHeight, IconMetrics.iconWidth, IconMetrics.iconHeight, constants[4], this.x, this.y, constants[5]);
            TextRenderer font = GameState.font;
            // Bold applies under the same frameCounter condition that picked the constants[2]
            // sheet, or whenever pendingCount is positive.
            if (GameState.frameCounter <= constants[0]) font = GameState.boldFont;
            if (GameState.pendingCount > 0) font = GameState.boldFont;
            // The text is lifted above y by lineHeight divided by constants[6]; a line height of
            // 12 with a divisor of 2 gives 6 pixels. The same constant is also passed as the final
            // drawText argument.
            font.drawText(g, String.valueOf(this.value), this.x, this.y - (BaseScreen3.lineHeight / constants[6]), constants[6]);
        }
    }

    // Decodes an obfuscated payload; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeText(byte[] data) {
        if (guard != guard) { int copy = guard; }
        int len = data.length - 2;
        byte[] res = new byte[len];
        byte[] k = {  };
        for (int i = 0; i < len; i++)
            res[i] = (byte)((data[i]&0xff ^ (i*13)&0xff ^ k[(i*7+3)&0x0f]&0xff) - (k[i&0x0f]&0xff));
        int c = 0;
        for (int i = 0; i < len; i++)
            c = (c*31 + (res[i]&0xff)) & 0xffff;
        int stored = ((data[len]&0xff)<<8) | (data[len+1]&0xff);
        // A mismatch yields "", so initConstants builds an empty array that draw cannot index.
        if (c != stored) return "";
        try { return new String(res, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    private static void initPayload() {
        if (guard != guard) { int copy = guard; }
        // Of these 35 bytes, the last two are the checksum and the first 33 are decoded.
        seg = decodeText(new byte[]{-32,0,64,-55,38,-22,-69,-94,-31,-60,100,-90,49,117,54,82,-13,21,-15,25,89,-70,-21,-43,91,-12,-76,117,-91,102,-57,61,70,-45,33});
    }
}
