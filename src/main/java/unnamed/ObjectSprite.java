/*
 * Draws one frame of a sprite layer, cutting the pixels from the page numbered imageIndex2 instead
 * of the layer's own image. drawAt uses that page only when imageIndex matches the layer's tile at
 * intTable[0], and otherwise hands drawing to the layer itself. draw renders any tile index with
 * the layer's offsets and a mirrored-transform correction through GameData.drawRegionById. Static
 * setup decodes a short byte array into keyTable and packs it into intTable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ObjectSprite
extends Sprite2 {
    private static int guardFlag;
    private static int[] intTable;
    private static String keyTable;
    /**
     * Page id used as the source image in place of the layer's own page.
     */
    public short imageIndex2;

    static {
        ObjectSprite.initKeyTable();
        ObjectSprite.initIntTable();
    }

    public ObjectSprite() {
    }

    @Override
    public final void drawAt(Graphics g, int x, int y, int reserved, int anchor) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        SpriteLayer layer = (SpriteLayer)GameData.getItem((short) this.frameIndex);
        // Only the layer's tile at intTable[0] is redrawn from imageIndex2. Every other tile falls
        // through to layer.drawImage.
        if (this.imageIndex == layer.tileIds[intTable[0]]) {
            SpriteFrame frame = GameData.rects[layer.tileIds[intTable[0]]];
            // Atlas coordinates are scaled by BaseScreen3.stepSize, and the caller's anchor is
            // passed through unchanged.
            int srcX = frame.destX * BaseScreen3.stepSize;
            int srcY = frame.destY * BaseScreen3.stepSize;
            int srcWidth = frame.srcWidth * BaseScreen3.stepSize;
            int srcHeight = frame.srcHeight * BaseScreen3.stepSize;
            g.drawRegion(GameData.getPageById((int)this.imageIndex2).image, srcX, srcY, srcWidth, srcHeight, intTable[0], x, y, anchor);
            return;
        }
        layer.drawImage(g, x, y, anchor);
    }

    // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
    private static String decodeString34(byte[] data) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        int index = 0;
        while (index < length) {
            decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
            ++index;
        }
        int checksum = 0;
        int position = 0;
        while (position < length) {
            checksum = checksum * 31 + (decoded[position] & 255) & 65535;
            ++position;
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void draw(Graphics g, int index, int x, int y, int transform) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        SpriteLayer layer = (SpriteLayer)GameData.getItem((short) this.frameIndex);
        SpriteFrame frame = GameData.rects[layer.tileIds[index]];
        // When the transform equals Mover.defaultState, x moves left by the scaled offset shifted
        // by intTable[1] plus the frame width, keeping the mirrored frame aligned.
        int drawX = x + layer.offsetsX[index] * BaseScreen3.stepSize - (transform == Mover.defaultState ? (layer.offsetsX[index] * BaseScreen3.stepSize << intTable[1]) + frame.srcWidth * BaseScreen3.stepSize : intTable[0]);
        GameData.drawRegionById(g, this.imageIndex2, frame.destX, frame.destY, frame.srcWidth, frame.srcHeight, drawX, y + layer.offsetsY[index] * BaseScreen3.stepSize, transform, intTable[0]);
    }

    // Packs every four characters of the decoded string into one int constant.
    private static void initIntTable() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        String source = keyTable;
        int count = source.length() / 4;
        // An empty or short keyTable yields a zero-length intTable.
        ObjectSprite.intTable = new int[count];
        int index = 0;
        while (index < count) {
            ObjectSprite.intTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
            ++index;
        }
    }

    private static void initKeyTable() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        // The final two bytes are the checksum that decodeString34 checks. On a mismatch, keyTable
        // becomes empty.
        byte[] data = new byte[]{87, 96, -101, -54, -56, -128, -42, 115, 0, 1};
        ObjectSprite.keyTable = ObjectSprite.decodeString34(data);
    }
}
