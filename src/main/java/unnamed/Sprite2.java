/*
 * A base class for drawable items, carrying frame, label, image and kind fields plus a slot array
 * sized from a decoded table. drawImage uses kind to choose between drawing nothing, drawing a
 * rectangle frame from GameData, or drawing a cached image whole; all thresholds and draw
 * arguments come from spriteConsts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite2 {

    private static String tableSource;

    public byte flags;
    public short frameIndex;
    public String label;
    public short imageIndex;
    public short kind;
    public byte layer;
    public int[] slots;

    static {
        initStrings();
        initIntTable();
    }

    /**
     * Index 0 sizes slots, index 1 is the kind and flag value that means skip, index 2 is the kind
     * threshold for rectangle frames, and index 3 is the source offset and transform for
     * drawRegion.
     */
    private static int[] spriteConsts;

    /**
     * Draws nothing at this level; drawAt does not call it.
     */
    public void draw(final Graphics g, final int x, final int y, final int gap, final int layer) {}

    /**
     * gap is ignored; only the image is drawn, at the given anchor.
     */
    public void drawAt(final Graphics g, final int x, final int y, final int gap, final int layer) {
        this.drawImage(g, x, y, layer);
    }

    /**
     * The skip check comes first, so a kind equal to spriteConsts[1] draws nothing even if it is
     * below the rectangle threshold.
     */
    public final void drawImage(final Graphics g, final int x, final int y, final int layer) {
        if (kind == Sprite2.spriteConsts[1]) return;

        if (kind < Sprite2.spriteConsts[2]) {
            GameData.rects[imageIndex].drawFrame(g, x, y, layer);
            return;
        }

        final SpriteImage si = GameData.getTimedCacheB(imageIndex);
        // kind already differs from spriteConsts[1] here, so only the image's flags decide whether
        // to skip.
        if (si.flags == Sprite2.spriteConsts[1] && kind != Sprite2.spriteConsts[1]) return;

        // The region covers the whole cached image, and layer is passed through as the anchor.
        g.drawRegion(
            si.image,
            Sprite2.spriteConsts[3], Sprite2.spriteConsts[3],
            si.width, si.height,
            Sprite2.spriteConsts[3],
            x, y, layer
        );
    }

    public Sprite2() {
        // The static table is filled during class initialization, before any constructor runs.
        slots = new int[Sprite2.spriteConsts[0]];
    }

    // ===== XOR decode =====

    private static String decodeString(final byte[] enc) {
        // Decodes with the same XOR, subtract and checksum scheme used by the packet classes,
        // returning an empty string on a checksum or encoding failure.
        final int keyLen = 16;
        final int len = enc.length - 2;
        final byte[] chars = new byte[len];
        final byte[] container1 = {};
        final byte[] container2 = {};
        int i;
        for (i = 0; i < len; i++) {
            int v = (enc[i] & 0xFF)
                ^ (i * 13) & 0xFF
                ^ (container1[(i * 7 + 3) & (keyLen - 1)] & 0xFF);
            v -= container2[i & (keyLen - 1)] & 0xFF;
            chars[i] = (byte) v;
        }
        int check = 0;
        for (i = 0; i < len; i++) {
            check = (check * 31 + (chars[i] & 0xFF)) & 0xFFFF;
        }
        final int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (check != expected) {
            return "";
        }
        try {
            return new String(chars, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ===== Init =====

    private static void initStrings() {
        tableSource = decodeString(new byte[] {});
    }

    // Each four chars of the decoded table form one big-endian int.
    private static void initIntTable() {
        // Four chars per int, big-endian; a table shorter than four chars yields an empty array.
        final String s = tableSource;
        final int count = s.length() / 4;
        spriteConsts = new int[count];
        for (int i = 0; i < count; i++) {
            spriteConsts[i] =
                (s.charAt(i * 4)     << 24) |
                (s.charAt(i * 4 + 1) << 16) |
                (s.charAt(i * 4 + 2) <<  8) |
                 s.charAt(i * 4 + 3);
        }
    }

}
