/*
 * Draws a positioned map marker sprite and keeps a shared int table built once at class load from
 * packed text. Paint looks up a frame through one of two sources, chosen by useSecondary. When
 * useSecondary is set or the current level matches a table entry, it draws a whole cached image.
 * Otherwise it draws a sub-region of a sheet page described by a rect entry. Both paths return
 * early when the sprite lies outside the camera view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteObject extends MapMarker {
    /**
     * Filled in the static block; the instance initializer of useSecondary reads entry 0, which is
     * safe because class initialization finishes before any instance exists.
     */
    private static int[] constants;

    public boolean useSecondary = constants[0] != 0;
    public short spriteId;
    public short depth;

    public byte transform;

    public SpriteObject() {
    }

    /**
     * Sets the inherited type and position; depth is narrowed to short, so values outside the
     * short range wrap.
     */
    public SpriteObject(int group, int x, int y, int depth, short spriteId) {
        this.type = group;
        this.posX = x;
        this.posY = y;
        this.depth = (short) depth;
        this.spriteId = spriteId;
    }

    // Unpacks four characters of the packed text into each int constant.
    private static void initConstants() {
        String packed = packedText;
        // Integer division drops any trailing one to three characters.
        constants = new int[packed.length() / 4];
        for (int i = 0; i < constants.length; i++) {
            // Packs four characters big-endian into one int; for example, characters 0x01, 0x02,
            // 0x03, 0x04 give 0x01020304.
            constants[i] = (packed.charAt(i * 4) << 24)
                    | (packed.charAt(i * 4 + 1) << 16)
                    | (packed.charAt(i * 4 + 2) << 8)
                    | packed.charAt(i * 4 + 3);
        }
    }

    static {
        // Must run before initConstants, which reads packedText.
        initPackedText();
        initConstants();
    }

    @Override
    public final void paint(Graphics g) {
        SpriteFrame2 frame = useSecondary
                ? LevelMap.findGroupByKey(this.spriteId)
                : GameData.getDoById(this.spriteId);

        // Takes the whole-image path when useSecondary is set or the level index equals one of
        // four table entries.
        if (useSecondary || LevelMap.levelIndex == constants[1] || LevelMap.levelIndex == constants[2] || LevelMap.levelIndex == constants[3] || LevelMap.levelIndex == constants[4]) {
            // Position plus frame offset, scaled by Sprite.screenHeight; for example, posX 10,
            // offsetX 2 and scale 3 give 36.
            int dx = (this.posX + frame.offsetX) * Sprite.screenHeight;
            int dy = (this.posY + frame.offsetY) * Sprite.screenHeight;
            SpriteImage image = GameData.getTimedCacheA((short) frame.imageIndex);
            // Culls when the image lies entirely left, right, above or below the camera rectangle,
            // or when its flags equal a table value.
            if (dx + image.width < Camera.getInstance().currentX
                    || dx > Camera.getInstance().currentX + GameState.screenWidth
                    || dy + image.height < Camera.getInstance().currentY
                    || dy > Camera.getInstance().currentY + GameState.viewHeight
                    || image.flags == constants[5]) {
                return;
            }
            g.drawRegion(
                    image.image,
                    constants[0],
                    constants[0],
                    image.width,
                    image.height,
                    this.transform,
                    dx,
                    dy,
                    constants[0]);
            return;
        }

        // The sheet path reads a rect entry indexed by the frame's imageIndex to get a source
        // region and a page.
        SpriteFrame instance = GameData.rects[frame.imageIndex];
        if ((this.posX + frame.offsetX + instance.srcWidth) * Sprite.screenHeight < Camera.getInstance().currentX
                || ((this.posX + frame.offsetX) - instance.srcWidth) * Sprite.screenHeight > Camera.getInstance().currentX
                + GameState.screenWidth
                || (this.posY + instance.srcHeight) * Sprite.screenHeight < Camera.getInstance().currentY
                || ((this.posY + frame.offsetY) - instance.srcHeight) * Sprite.screenHeight > Camera.getInstance().currentY
                + GameState.viewHeight) {
            return;
        }
        int x = (this.posX + frame.offsetX) * Sprite.screenHeight;
        int y = (this.posY + frame.offsetY) * Sprite.screenHeight;
        // Source coordinates are multiplied by BaseScreen3.stepSize, while destination coordinates
        // use Sprite.screenHeight.
        g.drawRegion(
                GameData.getPageById((int) instance.spriteIndex).image,
                instance.destX * BaseScreen3.stepSize,
                instance.destY * BaseScreen3.stepSize,
                instance.srcWidth * BaseScreen3.stepSize,
                instance.srcHeight * BaseScreen3.stepSize,
                this.transform,
                x,
                y,
                constants[0]);
    }

    @Override
    public final void reset() {
    }

    private static String packedText;

    private static void initPackedText() {
        byte[] chunk = new byte[]{};
        packedText = decodeString(chunk);
    }

    // Decodes obfuscated bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] data) {
        // The final two bytes are excluded from the body because they hold the checksum.
        int len = data.length - 2;
        byte[] body = new byte[len];

        byte[] key = new byte[]{};

        for (int i = 0; i < body.length; i++) {
            // Each output byte is the input XORed with the low byte of 13*i, then XORed with
            // key[(7i+3)&15], minus key[i&15], kept to 8 bits.
            body[i] = (byte) (((((data[i] & 255) ^ (13 * i & 255)) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int sum = 0;
        for (int i = 0; i < body.length; i++) {
            // Rolling hash modulo 65536; for example, body bytes 1 and 2 give 1, then 31+2 = 33.
            sum = (sum * 31 + (body[i] & 255)) & 65535;
        }
        // Stored big-endian: high byte first, then low byte.
        int expected = ((data[len] & 255) << 8) | (data[len + 1] & 255);
        // A checksum mismatch or a charset failure returns an empty string instead of throwing.
        if (sum != expected) return "";
        try {
            return new String(body, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
