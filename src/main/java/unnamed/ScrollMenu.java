/*
 * A vertically scrolling list of icons with labels, in a box laid out from the screen size and
 * moved by pointer drags, flings and two keys. handleInput keeps two offsets: scrollOffset is
 * where the list should go, and targetOffset is what paint actually translates by. Drags and keys
 * set the first, velocity advances the second, and a fixed-point easing step at the end of every
 * call pulls targetOffset toward scrollOffset. Both offsets may pass the ends of the range [0,
 * maxScroll] during a drag or fling and are pulled back afterwards. All layout and tuning values
 * come from the static numbers table, built from stringB. stringA goes to the picker frame drawn
 * in paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu extends BaseScreen3 {
    private int viewWidth;
    private int viewHeight;
    /**
     * Displayed offset when the current drag began; the finger's movement is added to it.
     */
    private int scrollStart = numbers[0];
    private String[] labels;
    /**
     * Goal offset that the easing step moves targetOffset toward.
     */
    private int scrollOffset;
    /**
     * Offset paint scrolls the rows by.
     */
    private int targetOffset;
    private short[] items;
    private int scrollDelta;
    private boolean dragging = numbers[0] != 0;
    /**
     * Fixed-point accumulator for easing; only its masked low bits carry over between calls.
     */
    private int acceleration;
    /**
     * Grows on every handleInput call. Together with lastTouchTime it measures how long a fling
     * gesture took.
     */
    private int timeCounter;
    private int rowHeight;
    private int lastTouchTime;
    private int touchStartY;
    private int velocity;
    /**
     * Largest goal offset that is not overscroll, never below 0.
     */
    private int maxScroll;

    static {
        initText();
        initNumbers();
    }

    public ScrollMenu(PacketHandler3 packetHandler, short[] iconIds, String[] labels) {
        this.items = iconIds;
        this.labels = labels;
        this.primaryItem = new MenuItem(StringTable.statusOk, null);
        this.viewHeight = numbers[1] * BaseScreen3.stepSize;
        this.viewWidth = numbers[2] * BaseScreen3.stepSize;
        this.viewWidth = numbers[0];
        int i = numbers[0];
        // Width grows to the widest label plus padding. paint indexes labels by item row, so
        // labels must be at least as long as items.
        int slen = labels.length;
        for (; i < slen; i++) {
            int tw = GameState.font.measureWidth(labels[i]) + numbers[3] * BaseScreen3.stepSize;
            if (tw > this.viewWidth) {
                this.viewWidth = tw;
            }
        }
        this.rowHeight = BaseScreen3.lastKey + numbers[4] * BaseScreen3.stepSize;
        // Content height minus the visible band height. For example, 10 rows of 20 against a band
        // of 120 give 200 - 120 = 80.
        this.maxScroll = this.items.length * this.rowHeight -
                (this.viewHeight - numbers[5] * BaseScreen3.stepSize);
        // Lists shorter than the band would go negative, so they cannot scroll at all.
        if (this.maxScroll < 0) {
            this.maxScroll = numbers[0];
        }
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] _data) {
        if (guard != guard) {
            int copy = guard;
        }

        byte[] decoded = new byte[_data.length - 2];
        byte[] key = {};

        for (int j = 0; j < decoded.length; ++j) {
            decoded[j] = (byte) ((_data[j] & 255 ^ (j * 13 & 255) ^ key[j * 7 + 3 & 15] & 255) - (key[j & 15] & 255) & 255);
        }

        int checksum = 0;

        for (int k = 0; k < decoded.length; ++k) {
            checksum = (checksum * 31 + (decoded[k] & 255)) & '\uffff';
        }

        if (checksum != ((_data[_data.length - 2] & 255) << 8 | _data[_data.length - 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, decoded.length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initText() {
        if (guard != guard) {
            int copy = guard;
        }

        stringA = decodeString(new byte[]{});
        stringB = decodeString(new byte[]{});
    }

    @Override
    public final void handleInput() {
        if (guard != guard) {
            int copy = guard;
        }

        this.timeCounter += numbers[6];
        int moved = numbers[0];
        // A press inside the box starts a drag only when none is active, so repeated press events
        // leave scrollStart alone mid-drag.
        if (GameState.pointerPressed && GameState.hitTest((GameState.screenWidth - this.viewWidth) / numbers[7],
                (GameState.screenHeight - this.viewHeight) / numbers[7], this.viewWidth, this.viewHeight) &&
                !this.dragging) {
            // Starting from the displayed offset, not the goal, keeps the rows under the finger
            // even while easing or a fling is still moving them.
            this.scrollStart = this.targetOffset;
            this.dragging = numbers[6] != 0;
            this.velocity = numbers[0];
        }

        if (this.dragging) {
            int delta = GameState.dragDeltaY();
            if (GameState.pointerDown) {
                // Samples the finger position only every numbers[8] frames, so a fling is measured
                // over a recent window rather than the whole drag.
                if (GameState.frameCounter % numbers[8] == 0) {
                    this.touchStartY = GameState.pointerY;
                    this.lastTouchTime = this.timeCounter;
                }

                this.scrollOffset = this.scrollStart + delta;
                this.velocity = numbers[0];
                // Past either end, the drag delta is divided by numbers[7] before being applied.
                if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.scrollStart + delta / numbers[7];
                }

                this.targetOffset = this.scrollOffset;
            }

            if (GameState.pointerReleased) {
                this.dragging = numbers[0] != 0;
                int elapsed = this.timeCounter - this.lastTouchTime;
                int distance;
                // A fling needs a large enough move, a short enough time, and a position strictly
                // inside the range. For example, distance 30 over elapsed 4 gives 30/4 = 7, times
                // numbers[5], using integer division.
                if (MathUtils.abs(distance = this.touchStartY - GameState.pointerY) > numbers[3] && elapsed < numbers[5] &&
                        this.scrollOffset > 0 && this.scrollOffset < this.maxScroll) {
                    this.velocity = distance / elapsed * numbers[5];
                }

                this.lastTouchTime = numbers[9];
                // For a short drag the undivided delta is restored, undoing the overscroll
                // division above.
                if (Math.abs(delta) < numbers[5]) {
                    this.scrollOffset = this.scrollStart + delta;
                }
            }
        }

        // Key presses step by lastKey. Only these moves are clamped at once; drag overscroll is
        // pulled back later.
        if (GameState.pressedKeys[numbers[7]]) {
            this.scrollOffset -= BaseScreen3.lastKey;
            moved = numbers[6];
        } else if (GameState.pressedKeys[numbers[10]]) {
            moved = numbers[6];
            this.scrollOffset += BaseScreen3.lastKey;
        }

        if (moved != 0) {
            if (this.scrollOffset < 0) {
                this.scrollOffset = numbers[0];
            }

            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }
        }

        if (this.velocity != 0) {
            // Already past an end: velocity decays by a fraction and moves the list by a smaller
            // share of itself.
            if (this.targetOffset < 0 || this.targetOffset > this.maxScroll) {
                this.velocity -= this.velocity / numbers[11];
                this.targetOffset += this.velocity / numbers[12];
                if (this.velocity / numbers[5] <= numbers[6]) {
                    this.velocity = numbers[0];
                }
            }

            if (this.targetOffset < 0) {
                // Overscroll is capped at -viewHeight/numbers[7]. Hitting the cap stops the fling.
                if (this.targetOffset < -this.viewHeight / numbers[7]) {
                    this.targetOffset = -this.viewHeight / numbers[7];
                    this.scrollOffset = numbers[0];
                    this.velocity = numbers[0];
                }
            } else if (this.targetOffset > this.maxScroll) {
                if (this.targetOffset > this.maxScroll + this.viewHeight / numbers[7]) {
                    this.targetOffset = this.maxScroll + this.viewHeight / numbers[7];
                    this.scrollOffset = this.maxScroll;
                    this.velocity = numbers[0];
                }
            } else {
                this.targetOffset += this.velocity / numbers[5];
            }

            // The goal follows the displayed offset during a fling. Once velocity reaches 0, a
            // later call's else branch resets the goal to the nearest bound.
            this.scrollOffset = this.targetOffset;
            this.velocity -= this.velocity / numbers[5];
            if (this.velocity / numbers[5] == 0) {
                this.velocity = numbers[0];
            }
        } else if (this.targetOffset < 0) {
            this.scrollOffset = numbers[0];
        } else if (this.targetOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }

        // Eases targetOffset toward scrollOffset using a fixed-point accumulator.
        if (this.targetOffset != this.scrollOffset) {
            // Subtraction binds tighter than the shift, so this is (goal - displayed) <<
            // numbers[7]. Each call moves the display by the accumulator >> numbers[11], so a gap
            // of g moves about g·2^numbers[7] / 2^numbers[11].
            this.scrollDelta = this.scrollOffset - this.targetOffset << numbers[7];
            this.acceleration += this.scrollDelta;
            this.targetOffset += this.acceleration >> numbers[11];
            // Masking keeps the leftover low bits, so small gaps still close over several calls
            // instead of stalling.
            this.acceleration &= numbers[13];
        }

        // Runs after the offsets are updated, so the superclass sees this frame's positions.
        super.handleInput();
    }

    // Packs every four characters of stringB into one int.
    private static void initNumbers() {
        if (guard != guard) {
            int copy = guard;
        }

        String s = stringB;
        int count = s.length() / 4;
        numbers = new int[count];

        for (int k = 0; k < count; ++k) {
            numbers[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 |
                    s.charAt(k * 4 + 2) << 8 | s.charAt(k * 4 + 3);
        }

    }

    @Override
    public final void paint(Graphics g) {
        if (guard != guard) {
            int copy = guard;
        }

        // The frame is placed above and around the list band and uses the shared TextPicker
        // settings.
        GameState.boardRenderer.drawPicker(g, (GameState.screenWidth - this.viewWidth) / numbers[7],
                (GameState.screenHeight - this.viewHeight) / numbers[7] - (TextPicker.borderColor + numbers[8] *
                        BaseScreen3.stepSize), this.viewHeight + TextPicker.borderColor +
                        numbers[8] * BaseScreen3.stepSize, this.viewWidth, numbers[0], numbers[0],
                TextPicker.getInstance().rowHeight, TextPicker.getInstance().textWidth,
                TextPicker.borderColor, numbers[6], numbers[6], TextPicker.getInstance().flags,
                TextPicker.getInstance().values, stringA);
        GameState.drawHud(g);
        g.translate((GameState.screenWidth - this.viewWidth) / numbers[7], (GameState.screenHeight - this.viewHeight) / numbers[7]);
        // The clip band has the same height used for maxScroll, so offset maxScroll shows the last
        // row at the band's bottom.
        g.setClip(numbers[0], numbers[4] * BaseScreen3.stepSize, this.viewWidth,
                this.viewHeight - numbers[5] * BaseScreen3.stepSize);
        // Shifting by -targetOffset scrolls all rows. Every row is drawn and the clip hides those
        // outside the band.
        g.translate(numbers[0], -this.targetOffset);
        int row = numbers[0];

        for (; row < this.items.length; ++row) {
            GameData.drawIcon(g, this.items[row], numbers[13] * BaseScreen3.stepSize,
                    numbers[13] * BaseScreen3.stepSize + row * this.rowHeight, numbers[8]);
            GameState.font.drawText(g, this.labels[row],
                    numbers[14] * BaseScreen3.stepSize,
                    numbers[13] * BaseScreen3.stepSize + row * this.rowHeight -
                            BaseScreen3.lastKey / numbers[7], numbers[0]);
        }

        // g still carries both translations and the clip when the superclass paints.
        super.paint(g);
    }

    private static int[] numbers;
    private static String stringA;
    private static int guard;
    private static String stringB;
}
