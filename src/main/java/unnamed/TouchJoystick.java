/*
 * Runs an on-screen touch joystick, enabled once at class load when a system property matches a
 * stored value. pressAt, setTouch and clearPress write volatile press and touch coordinates.
 * update, called per frame, turns these into the active state, the anchor, the knob position and a
 * direction bitmask. applyDirection and updateKey turn changes in that bitmask into GameState key
 * flags, and paint draws the stick from images or falls back to arcs. All state is static and
 * shared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchJoystick {

    private static boolean supported;

    private static boolean active;

    private static volatile boolean pressed;

    /**
     * Set when a drag leaves the control area or is cancelled; it stops the same press from
     * restarting the stick until pressAt clears it.
     */
    private static boolean released;

    /**
     * Records whether the current drag has produced any direction; update uses it on release to
     * choose the value for the pointer flags.
     */
    private static boolean fixedDirection;

    private static boolean imagesLoaded;

    private static Image baseImage;

    private static Image knobImage;

    private static int keyMask;

    private static int anchorX;

    private static int anchorY;

    private static int knobX;

    private static int knobY;

    private static volatile int pressX;

    private static volatile int pressY;

    private static volatile int touchX;

    private static volatile int touchY;

    private static int opaqueFlag;

    private static String platformKey;

    private static String platformValue;

    private static String baseImagePath;

    private static String knobImagePath;

    private static int[] numberTable;

    private static String numberStrings;

    // Decodes an encoded string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] raw) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        int len = raw.length - 2;
        byte[] result = new byte[len];

        byte[] key = {};

        for (int i = 0; i < len; i++) {
            // Each byte is unmixed with i*13 and two key bytes, mod 256. The 16-bit rolling
            // checksum below must match the trailing big-endian pair, or an empty string is
            // returned.
            result[i] = (byte) ((raw[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0x0F] & 0xFF) - (key[i & 0x0F] & 0xFF)
                    & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = checksum * 31 + (result[i] & 0xFF) & 0xFFFF;
        }

        int expected = (raw[len] & 0xFF) << 8 | raw[len + 1] & 0xFF;
        if (checksum!= expected) {
            return "";
        }

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        platformValue = decodeString(new byte[]{});
        platformKey = decodeString(new byte[]{});
        baseImagePath = decodeString(new byte[]{});
        knobImagePath = decodeString(new byte[]{});
        numberStrings = decodeString(new byte[]{});
    }

    // Packs every four chars of the string table into one int.
    private static void initNumbers() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        String st = numberStrings;
        numberTable = new int[st.length() / 4];

        for (int i = 0; i < numberTable.length; i++) {
            // Packs four chars per int, high char first; chars 0, 0, 1, 2 give 258, and a partial
            // last group is dropped.
            numberTable[i] = st.charAt(i * 4) << 24
                | st.charAt(i * 4 + 1) << 16
                | st.charAt(i * 4 + 2) << 8
                | st.charAt(i * 4 + 3);
        }
    }

    /**
     * While active, a lifted pointer ends the drag. A touch past the right or top limit marks the
     * press released and ends the drag; otherwise the knob follows the touch. While inactive, a
     * press that is not yet released and lies inside the zone starts a drag anchored at the press
     * point.
     */
    public static void update() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        if (!supported) {
            return;
        }
        if (active) {
            if (!pressed) {
                // The table entry chosen depends on whether the drag produced a direction; its low
                // bit sets both pointer flags after resetState releases the keys.
                int dir = !fixedDirection ? numberTable[1] : numberTable[0];
                resetState();
                GameState.pointerDragged =  (dir & 1) != 0;
                GameState.pointerDown =  (dir & 1) != 0;
                return;
            }
            if (touchX > GameState.screenWidth / numberTable[5]
                || touchY < GameState.screenHeight / numberTable[8]) {
                released =  numberTable[1] != 0;
                resetState();
                return;
            }
            moveKnob();
            return;
        }
        if (pressed && !released && isInsideZone(pressX, pressY)) {
            active =  numberTable[1] != 0;
            fixedDirection =  numberTable[0] != 0;
            anchorX = pressX;
            anchorY = pressY;
            moveKnob();
        }
    }

    static boolean isInsideZone(int x, int y) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        // The zone runs in x from 0 up to (screenWidth shifted left by numberTable[1]) /
        // numberTable[4], and in y strictly between screenHeight / numberTable[5] and getBottomY.
        if (x < 0 || x >= (GameState.screenWidth << numberTable[1]) / numberTable[4]) {
            return numberTable[0] != 0;
        }
        if (y <= GameState.screenHeight / numberTable[5] || y >= getBottomY()) {
            return numberTable[0] != 0;
        }
        return numberTable[1] != 0;
    }

    static int getBottomY() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        // The col field of the soft key at numberTable[0] serves as the lower edge when that key
        // exists; otherwise the screen height does.
        if (GameState.softKeys[numberTable[0]] != null) {
            return GameState.softKeys[numberTable[0]].col;
        }
        return GameState.screenHeight;
    }

    static boolean isControlsHidden() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        // Gives the numberTable[0] flag only on a GameScreen2 with no menu, dialog or pending
        // screen and with GameScreen inactive; every other state gives the numberTable[1] flag.
        // paint returns early and cancelDrag resets when the result is true.
        if (GameState.currentScreen instanceof GameScreen2
            && GameState.activeMenu == null
            && GameState.activeDialog == null
            && GameState.pendingScreen == null
            && !GameScreen.active) {
            return numberTable[0] != 0;
        }
        return numberTable[1] != 0;
    }

    private static void moveKnob() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        GameState.pointerDragged =  numberTable[0] != 0;

        int dx = touchX - anchorX;
        int dy = touchY - anchorY;
        int clampDx = dx;
        int clampDy = dy;
        // The offset is scaled down to the radius. Example: dx 30 and dy 40 give dist 50, and with
        // a radius of 25 the knob sits 15, 20 from the anchor. Division by dist runs only when
        // dist exceeds maxDist.
        int maxDist = getRadius();
        int dist;

        dist = (int)Math.sqrt(clampDx * clampDx + clampDy * clampDy);
        if (dist > maxDist) {
            clampDx = clampDx * maxDist / dist;
            clampDy = clampDy * maxDist / dist;
        }

        knobX = anchorX + clampDx;
        knobY = anchorY + clampDy;

        int dir;
        // The dead zone is numberTable[9] scaled by stepSize and is tested on the unclamped
        // offset, so dragging past the rim still counts.
        dir = directionOf(dx, dy, numberTable[9] * BaseScreen3.stepSize);
        if (dir != 0) {
            // Once a direction is seen, the flag stays set for the rest of the drag.
            fixedDirection =  numberTable[1] != 0;
        }
        applyDirection(dir);
    }

    public static void pressAt(int x, int y) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        // The origin and the current touch start at the same point, and clearing released lets a
        // new drag begin on the next update.
        pressed =  numberTable[1] != 0;
        released =  numberTable[0] != 0;
        touchX = x;
        pressX = x;
        touchY = y;
        pressY = y;
    }

    public static void setTouch(int x, int y) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        touchX = x;
        touchY = y;
    }

    public static void clearPress() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        pressed =  numberTable[0] != 0;
    }

    public static void cancelDrag() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        // Ends an active drag only when isControlsHidden is true, and marks it released so the
        // same press cannot restart it.
        if (active && isControlsHidden()) {
            released =  numberTable[1] != 0;
            resetState();
        }
    }

    public static void paint(Graphics g) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        if (!supported || isControlsHidden()) {
            return;
        }

        // The HUD is drawn before the stick, so the stick appears on top of it.
        loadImages();

        int radius = getRadius();
        int drawAnchorX, drawAnchorY, drawKnobX, drawKnobY;

        if (active) {
            drawAnchorX = anchorX;
            drawAnchorY = anchorY;
            drawKnobX = knobX;
            drawKnobY = knobY;
        } else {
            // At rest the stick sits numberTable[10] scaled units from the left and numberTable[7]
            // scaled units above getBottomY. It is inset further by the base image width divided
            // by numberTable[5], or by the radius when there is no image.
            int widthOffset = (baseImage!= null) ? baseImage.getWidth() / numberTable[5] : radius;
            drawAnchorX = numberTable[10] * BaseScreen3.stepSize + widthOffset;
            drawAnchorY = getBottomY() - numberTable[7] * BaseScreen3.stepSize - widthOffset;
            drawKnobX = drawAnchorX;
            drawKnobY = drawAnchorY;
        }

        GameState.drawHud(g);

        if (baseImage != null && knobImage != null) {
            g.drawImage(baseImage, drawAnchorX, drawAnchorY, numberTable[8]);
            g.drawImage(knobImage, drawKnobX, drawKnobY, numberTable[8]);
            return;
        }

        // Without both images, the fallback draws an outer ring numberTable[1] wider than the
        // radius, then the base ring, then a filled knob with an outline. Each arc box starts at
        // center minus radius and spans the radius shifted left.
        g.setColor(numberTable[11]);
        g.drawArc(drawAnchorX - radius - numberTable[1], drawAnchorY - radius - numberTable[1],
                (radius + numberTable[1]) << numberTable[1], (radius + numberTable[1]) << numberTable[1],
                numberTable[0], numberTable[12]);

        g.setColor(numberTable[13]);
        g.drawArc(drawAnchorX - radius, drawAnchorY - radius,
                radius << numberTable[1], radius << numberTable[1],
                numberTable[0], numberTable[12]);

        int knobRadius = (radius << numberTable[1]) / numberTable[4];

        g.setColor(numberTable[14]);
        g.fillArc(drawKnobX - knobRadius, drawKnobY - knobRadius,
                knobRadius << numberTable[1], knobRadius << numberTable[1],
                numberTable[0], numberTable[12]);
        g.setColor(numberTable[11]);
        g.drawArc(drawKnobX - knobRadius, drawKnobY - knobRadius,
                knobRadius << numberTable[1], knobRadius << numberTable[1],
                numberTable[0], numberTable[12]);
    }

    static int getRadius() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        if (baseImage != null) {
            return numberTable[2];
        }
        return numberTable[3] * BaseScreen3.stepSize;
    }

    static void loadImages() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        if (!imagesLoaded) {
            // The loaded flag is set before trying, so a failed load is not retried. If either
            // image fails, both are nulled and paint uses the arc fallback.
            imagesLoaded =  numberTable[1] != 0;
            try {
                baseImage = Image.createImage(baseImagePath);
                knobImage = Image.createImage(knobImagePath);
            } catch (Throwable e) {
                baseImage = null;
                knobImage = null;
            }
        }
    }

    static boolean isSupported() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        try {
            // An absent property gives null, for which equals returns false; any exception yields
            // the numberTable[0] flag.
            String value = System.getProperty(platformKey);
            return platformValue.equals(value);
        } catch (Throwable ignored) {
            return numberTable[0] != 0;
        }
    }

    static void resetState() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        active =  numberTable[0] != 0;
        applyDirection(numberTable[0]);
    }

    static void applyDirection(int dir) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        // Each direction bit is paired with a GameState key index. keyMask is written only after
        // all four updates, so each one compares against the previous mask.
        updateKey(numberTable[1], numberTable[5], dir);
        updateKey(numberTable[5], numberTable[7], dir);
        updateKey(numberTable[6], numberTable[6], dir);
        updateKey(numberTable[7], numberTable[9], dir);

        keyMask = dir;
    }

    // Sets key flags for one direction bit, comparing the new mask with the previous one.
    private static void updateKey(int key, int keyIndex, int dir) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        // A bit that turns on sets the held flag and, if it was off before, the releasedKeys
        // entry. A bit that turns off clears held and sets the pressedKeys entry.
        int was = (keyMask & key) != 0 ? numberTable[1] : numberTable[0];
        int now = (dir & key) != 0 ? numberTable[1] : numberTable[0];

        if (now != 0) {
            GameState.heldKeys[keyIndex] =  numberTable[1] != 0;
            if (was == 0) {
                GameState.releasedKeys[keyIndex] =  numberTable[1] != 0;
            }
        } else if (was != 0) {
            GameState.heldKeys[keyIndex] =  numberTable[0] != 0;
            GameState.pressedKeys[keyIndex] =  numberTable[1] != 0;
        }
    }

    static int directionOf(int dx, int dy, int deadZone) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        int ax = dx < 0 ? - dx : dx;
        int ay = dy < 0 ? - dy : dy;

        // Returns numberTable[0] when both axes are inside the dead zone. An axis gets its bit
        // when its magnitude times numberTable[4] exceeds the other's shifted left by
        // numberTable[1], so both bits may be set on a diagonal; the sign picks which bit of the
        // pair.
        if (ax < deadZone && ay < deadZone) return numberTable[0];

        int dir = numberTable[0];
        if (ax * numberTable[4] > ay << numberTable[1]) {
            dir |= (dx < 0 ? numberTable[6] : numberTable[7]);
        }
        if (ay * numberTable[4] > ax << numberTable[1]) {
            dir |= (dy < 0 ? numberTable[1] : numberTable[5]);
        }
        return dir;
    }

    static {
        // The platform check reads platformKey and platformValue, so it runs after the strings are
        // decoded; supported is decided once, when the class loads.
        initStrings();
        initNumbers();
        supported = isSupported();
    }
}
