/*
 * A map marker that draws an image, an optional text-panel frame and a text label at its grid
 * position, but only while that position lies inside the camera's view and no dialog or item grid
 * is showing. A per-instance counter, advanced by reset and wrapped by range, shifts the frame and
 * label vertically. Constants come from the int table frameValues, which the static block builds
 * from frameSource, so initFrameSource must run before initFrameArray.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapSprite extends MapMarker {

    /**
     * Text passed to GameState.font each paint, drawn at the marker's column.
     */
    private String label;
    private byte animStart;
    private static int opaqueCheck;
    private static String frameSource;
    private static int[] frameValues;
    static {
        initFrameSource();
        initFrameArray();
    }
    /**
     * Packs every four chars of frameSource into one big-endian int, e.g. chars 0,0,1,2 give
     * 0x00000102 = 258; chars left over after the last full group of four are dropped by the
     * integer division.
     */
    private static void initFrameArray() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        String _s = frameSource;
        int _len = _s.length() / 4;
        frameValues = new int[_len];
        for (int _i = 0; _i < _len; _i++) {
            frameValues[_i] = (_s.charAt(_i * 4) << 24) | (_s.charAt(_i * 4 + 1) << 16)
                            | (_s.charAt(_i * 4 + 2) << 8) | _s.charAt(_i * 4 + 3);
        }
    }

    /**
     * Animation counter; reset adds frameValues[2] and wraps it to frameValues[0] once it reaches
     * frameValues[1].
     */
    private byte animFrame;

    public MapSprite(String label_, int x, int y) {
        animStart = (byte) frameValues[0];
        this.kind = (byte) frameValues[1];

        this.posX = x;
        this.posY = y;
        this.label = label_;
        // A random start phase from MathUtils.randomInt, so markers built together need not move
        // in step.
        this.animFrame = (byte)MathUtils.randomInt(frameValues[1]);
    }

    @Override
    public final void reset() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        this.animFrame += frameValues[2];
        if (this.animFrame >= frameValues[1]) {
            this.animFrame = (byte)frameValues[0];
        }
    }

    @Override
    public final void paint(Graphics gfx) {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        // Grid coordinates are scaled by Sprite.screenHeight into pixels and compared with the
        // camera rectangle; the lower bound gets an extra frameValues[3] margin below the view
        // height.
        if (GridScreen.getInstance().states[frameValues[2]] != frameValues[2] && (GameState.messageDialog == null && (this.posX * Sprite.screenHeight >= Camera.getInstance().currentX && (this.posX * Sprite.screenHeight <= Camera.getInstance().currentX + GameState.screenWidth && ((this.posY * Sprite.screenHeight >= Camera.getInstance().currentY && (this.posY * Sprite.screenHeight <= Camera.getInstance().currentY + GameState.viewHeight + frameValues[3]))) && GameState.currentScreen != ItemGridMenu.getInstance())))) {
            gfx.drawImage(LevelMap.hudImage, this.posX * Sprite.screenHeight, this.posY * Sprite.screenHeight, frameValues[4]);
            if (MapScreen2.getInstance().textPanel != null) {
                int _px = this.posX * Sprite.screenHeight;
                // Integer division by frameValues[5] makes the vertical offset change only once
                // per that many counter steps.
                int _py = (this.posY - frameValues[3] + this.animFrame / frameValues[5]) * Sprite.screenHeight;
                MapScreen2.getInstance().textPanel.drawFrame(frameValues[0], _px , _py, frameValues[0], frameValues[6], gfx);
            }
            // The label sits frameValues[7] rows above the marker and moves by the same counter
            // offset as the frame.
            GameState.font.drawText(gfx, this.label, this.posX * Sprite.screenHeight, (this.posY - frameValues[7] + this.animFrame / frameValues[5]) * Sprite.screenHeight, frameValues[5]);
        }
    }
    /**
     * Each payload byte is XORed with (index*13) and a key byte, then a second key byte is
     * subtracted, all masked to 8 bits. A 16-bit hash (h*31+b) of the result must equal the last
     * two input bytes read big-endian: payload 1,2 gives 1, then 33, so the trailer must be
     * 0x00,0x21. A mismatch or failed UTF-8 decode returns "".
     */
    private static String decodeString42(byte[] _data) {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        int _len = _data.length - 2;
        byte[] _buf = new byte[_len];
        byte[] _key = {};
        for (int _i = 0; _i < _len; _i++) {
            _buf[_i] = (byte) (((_data[_i] & 0xFF)
                ^ ((_i * 13) & 0xFF) ^ (_key[(_i * 7 + 3) & 0x0F] & 0xFF))
                - (_key[_i & 0x0F] & 0xFF) & 0xFF);
        }
        int _cs = 0;
        for (int _i = 0; _i < _len; _i++) {
            _cs = _cs * 31 + (_buf[_i] & 0xFF) & 0xFFFF;
        }
        if (_cs != ((_data[_len] & 0xFF) << 8 | _data[_len + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(_buf, 0, _len, "UTF-8");
        } catch (Exception _ex) {
            return "";
        }
    }
    private static void initFrameSource() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        byte[] _enc;
        _enc = new byte[]{};
        frameSource = decodeString42(_enc);
    }
}
