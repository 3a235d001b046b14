/*
 * Shows a modal menu panel holding a wrapped description, a title with an icon sprite, and a
 * framed, scrollable list of item labels. setItems loads the items, their selectability and the
 * texts, computes the scroll limit and makes this screen GameState.activeMenu; clearing that field
 * closes the menu. Each tick, handleInput turns keys and pointer drags into selectedIndex,
 * targetScroll, scrollOffset and flingSpeed. update then moves scrollOffset by fling decay and by
 * a spring toward targetScroll, and paint draws from those fields. Selection runs through
 * selectCurrent, which is reached from taps, from onEvent or from the countdown in update.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen2 {
    /**
     * Single shared screen, created on the first getInstance call.
     */
    private static MenuScreen instance;
    /**
     * Frame tiles for the list box border, loaded once in the static block; paint picks them by
     * tile number.
     */
    public static SpriteSheet tiles;
    private static int opaqueCheck;

    private int height;
    private int width;
    /**
     * Size of the scrollable list box inside the panel; contentX and contentY give its offset from
     * the panel corner.
     */
    private int contentHeight;
    private int contentWidth;
    /**
     * Pointer y from the previous tick, used to get the per-tick drag delta.
     */
    private int lastPointerY;
    /**
     * dragStartY and tapStartTick are resampled on every even tick while the pointer is down, so
     * the fling on release measures only the most recent movement.
     */
    private int dragStartY;
    private long tapStartTick;

    /**
     * springForce and scrollVelocity drive the easing of scrollOffset toward targetScroll in
     * update.
     */
    private int springForce;
    private int scrollVelocity;
    /**
     * Scaled fling speed; update divides it before adding it to scrollOffset and stops it once
     * flingSpeed / constants[13] truncates to zero.
     */
    private int flingSpeed;
    /**
     * Scroll value at the previous drag step; each drag tick adds the pointer delta to it.
     */
    private int prevScroll;
    private int selectedIndex;
    private int itemHeight;
    private int iconIndex;
    private int posX;
    private int posY;
    /**
     * scrollOffset is the drawn scroll position and targetScroll is where the spring pulls it; a
     * drag sets both equal, and during a fling targetScroll follows scrollOffset.
     */
    private int scrollOffset;
    /**
     * Largest in-range scroll value, set in setItems; offsets below 0 or above it count as
     * overscroll.
     */
    private int maxScroll;
    private int contentX;
    private int contentY;
    private int targetScroll;

    private String[] wrappedLines;
    private String title;

    private boolean pressed;
    private boolean dragActive;
    /**
     * Ticks left before a delayed selection fires in update; zero means none is pending.
     */
    private int selectDelay;
    /**
     * Per-item flags, indexed like items, deciding whether selectCurrent confirms or only closes
     * the menu.
     */
    private boolean[] selectable;
    private Vector items = new Vector();
    private static String encodedImagePath;
    private static String encodedConstants;
    /**
     * Integer table unpacked from encodedConstants; the layout sizes, colors, tile indices and
     * tuning values in this class read from it.
     */
    private static int[] constants;
    /**
     * Counts handleInput calls; drag timings are measured in these ticks.
     */
    private long tickCount;
    private long dragStartTick;

    static {
        // Strings are decoded first because initConstantTable reads encodedConstants.
        initEncodedStrings();
        initConstantTable();

        try {
            // Image path is the StringTable entry followed by the decoded path suffix.
            StringBuffer tilePath = new StringBuffer();
            tilePath.append(StringTable.lookupEntry());
            tilePath.append(encodedImagePath);

            Image tileImage = Image.createImage(tilePath.toString());
            // Frames are square, constants[9] steps on a side, which is also the corner and edge
            // width of the list frame.
            tiles = new SpriteSheet(tileImage,
                    constants[9] * BaseScreen3.stepSize,
                    constants[9] * BaseScreen3.stepSize);

        } catch (IOException e) {
            // On a load failure the trace is printed and tiles stays null.
            e.printStackTrace();
        }
    }

    public MenuScreen() {
        prevScroll = constants[0];
        dragActive = (constants[0] != 0);
        pressed = (constants[0] != 0);

        // Panel size is in steps so it scales with BaseScreen3.stepSize.
        width = constants[1] * BaseScreen3.stepSize;
        height = constants[2] * BaseScreen3.stepSize;

        // Panel origin is the leftover screen space on each axis divided by constants[3].
        posX = (GameState.screenWidth - width) / constants[3];
        posY = (GameState.screenHeight - height) / constants[3];

        contentY = constants[4] * BaseScreen3.stepSize;
        contentWidth = constants[5] * BaseScreen3.stepSize;
        // List box is right-aligned, with constants[6] steps between its right edge and the
        // panel's.
        contentX = width - contentWidth - constants[6] * BaseScreen3.stepSize;
        itemHeight = constants[7] * BaseScreen3.stepSize;
        // Box height fits constants[8] rows plus a margin of constants[9] steps; setItems
        // subtracts the same margin when computing maxScroll.
        contentHeight = itemHeight * constants[8] +
                constants[9] * BaseScreen3.stepSize;

        primaryItem = new MenuItem(StringTable.errorMessage, constants[0], this);
        secondaryItem = new MenuItem(StringTable.backText, constants[10], this);
    }


    /**
     * Creates the screen on the first call and returns the same object afterwards.
     */
    public static MenuScreen getInstance() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    /**
     * Decodes the two embedded strings; encodedConstants feeds initConstantTable.
     */
    private static void initEncodedStrings() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        encodedImagePath = decodeString(new byte[]{});
        encodedConstants = decodeString(new byte[]{});
    }

    /**
     * Decodes a byte array whose last two bytes hold a big-endian checksum of the plain bytes.
     */
    private static String decodeString(byte[] encoded) {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        int count = encoded.length - 2;
        byte[] decoded = new byte[count];

        byte[] hexToBytes = {};

        for (int i = 0; i < count; i++) {
            // Byte i is XORed with (i*13)&0xFF and with mask entry (i*7+3)&0xF, then mask entry
            // i&0xF is subtracted modulo 256.
            int rollingXor = i * 13 & 0xFF;
            decoded[i] = (byte) ((encoded[i] & 0xFF ^ rollingXor ^ (hexToBytes[((i * 7 + 3) & 0xF)] & 0xFF))
                    - (hexToBytes[i & 0xF] & 0xFF) & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < count; i++) {
            // Folds the decoded bytes as h = (h*31 + b) & 0xFFFF.
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        int inputChecksum = ((encoded[count] & 0xFF) << 8) | (encoded[count + 1] & 0xFF);
        // A checksum mismatch returns an empty string instead of the text.
        return checksum == inputChecksum ? decodeUtf8(decoded, count) : "";
    }

    @Override
    public final void onEvent(int action) {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        // Action 0 selects the highlighted item and 1 closes the menu; other codes are ignored.
        switch (action) {
            case 0:
                selectCurrent();
                break;
            case 1:
                GameState.activeMenu = null;
                break;
        }
    }

    private static String decodeUtf8(byte[] b, int len) {
        try {
            return new String(b, 0, len, "UTF-8");
        } catch (Exception e) {
            // Returns an empty string if the UTF-8 conversion throws.
            return "";
        }
    }

    /**
     * Packs each group of four characters into one int, with the first character shifted highest;
     * characters after the last full group are dropped, so a 10-character string gives 2
     * constants.
     */
    private static void initConstantTable() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        String chars = encodedConstants;
        constants = new int[chars.length() / 4];
        for (int i = 0; i < constants.length; i++) {
            constants[i] = (chars.charAt(i * 4) << 24) | (chars.charAt(i * 4 + 1) << 16) |
                    (chars.charAt(i * 4 + 2) << 8) | chars.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void handleInput() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        // Order per tick: base input, keys, a new press, the active drag, then recentring after a
        // key move.
        super.handleInput();
        tickCount++;

        // Used as a flag: set to constants[10] when a key moved the selection, which triggers the
        // recentring at the end.
        int oldIndex = constants[0];

        // Moving back past the first item wraps to index items.size() - constants[10]; moving
        // forward past the last wraps to constants[0].
        if (GameState.isKeyHeld(constants[3])) {
            selectedIndex -= constants[10];
            if (selectedIndex < 0) {
                selectedIndex = items.size() - constants[10];
            }
            oldIndex = constants[10];
        } else if (GameState.isKeyHeld(constants[15])) {
            selectedIndex += constants[10];
            if (selectedIndex >= items.size()) {
                selectedIndex = constants[0];
            }
            oldIndex = constants[10];
        }

        // A press inside the list box starts a drag: the current target becomes the drag's base
        // scroll and the start tick is recorded.
        if (GameState.pointerPressed) {
            lastPointerY = GameState.pointerY;
            pressed = (constants[0] != 0);
            if (GameState.hitTest(posX + contentX, posY + contentY, contentWidth, contentHeight)) {
                // A press during a running fling is remembered in pressed, so the hold check below
                // skips it.
                if (flingSpeed != 0) {
                    pressed = (constants[10] != 0);
                }
                GameState.pointerPressed = (constants[0] != 0);
                prevScroll = targetScroll;
                dragStartTick = tickCount;
                dragActive = (constants[10] != 0);
            }
        }

        if (dragActive) {
            // Positive when the pointer moves up, which scrolls further down the list.
            int dragDeltaY = lastPointerY - GameState.pointerY;
            lastPointerY = GameState.pointerY;
            long timeSinceDrag = tickCount - dragStartTick;

            if (GameState.pointerDown) {
                if (tickCount % 2 == 0) {
                    dragStartY = GameState.pointerY;
                    tapStartTick = tickCount;
                }
                // Holding the pointer cancels any fling.
                flingSpeed = constants[0];

                // A near-still pointer highlights the row under it, row = (targetScroll + pointerY
                // - first row top) / itemHeight; with itemHeight 20, targetScroll 40 and the
                // pointer 35 px below the first row top, row 3 is chosen.
                if (Math.abs(dragDeltaY) < constants[13] * BaseScreen3.stepSize) {
                    int startY = posY + contentY + constants[13] * BaseScreen3.stepSize;
                    int targetIndex = (targetScroll + GameState.pointerY - startY) / itemHeight;
                    if (targetIndex >= 0 && targetIndex < items.size()) {
                        selectedIndex = targetIndex;
                    }
                }

                // Past constants[13] steps of total drag the highlight is hidden; otherwise a hold
                // lasting 4 to 7 ticks over a row updates cursorHidden.
                if (MathUtils.abs(GameState.getDragDistance()) >= constants[13] * BaseScreen3.stepSize) {
                    cursorHidden = (constants[10] != 0);
                } else if (timeSinceDrag > 3 && timeSinceDrag < 8) {
                    int initialUpY = posY + contentY + constants[13] * BaseScreen3.stepSize;
                    int itemIndex = (targetScroll + GameState.pointerY - initialUpY) / itemHeight;
                    if (itemIndex >= 0 && itemIndex < items.size() && !pressed) {
                        cursorHidden = (constants[0] != 0);
                    }
                }

                // Past either end the delta is divided by constants[3], giving resistance while
                // overscrolled; in range, a 12 px delta moves the scroll by 12.
                if (targetScroll < 0 || targetScroll > maxScroll) {
                    targetScroll = prevScroll + (dragDeltaY / constants[3]);
                    prevScroll = targetScroll;
                } else {
                    targetScroll = prevScroll + dragDeltaY;
                    prevScroll = targetScroll;
                }

                // Dragging sets the drawn position directly, bypassing the spring.
                scrollOffset = targetScroll;
            }

            // A press reported over the panel during a drag ends it and chooses between fling,
            // delayed selection and immediate selection.
            if (GameState.pointerPressed && GameState.hitTest(posX, posY, width, height)) {
                pressed = (constants[0] != 0);
                int elapsed = (int) (tickCount - tapStartTick);
                int totalMove = dragStartY - GameState.pointerY;

                // Fling only if the recent move exceeds constants[16], took fewer than
                // constants[13] ticks and the list is strictly inside its range; a 30 px move over
                // 2 ticks gives 15 times constants[13].
                if (MathUtils.abs(totalMove) > constants[16] && elapsed < constants[13] && targetScroll > 0 && targetScroll < maxScroll) {
                    flingSpeed = (totalMove / elapsed) * constants[13];
                }
                // Marks the sample as used until the next even-tick resample.
                tapStartTick = -1;

                if (Math.abs(dragDeltaY) < constants[13] * BaseScreen3.stepSize) {
                    // A tap of 4 ticks or less hides the highlight and schedules selection
                    // constants[17] ticks later through update; a longer still press selects at
                    // once unless dragging hid the highlight.
                    if (timeSinceDrag <= 4) {
                        cursorHidden = (constants[0] != 0);
                        selectDelay = constants[17];
                    } else if (!cursorHidden) {
                        selectCurrent();
                    }
                }

                dragActive = (constants[0] != 0);
                GameState.pointerPressed = (constants[0] != 0);
            }

        } else if (GameState.pointerPressed && !GameState.hitTest(posX, posY, width, height)) {
            GameState.pointerPressed = (constants[0] != 0);
            GameState.activeMenu = null;
        }

        if (oldIndex != 0) {
            // Puts the selected row near the box middle: selectedIndex*itemHeight minus
            // contentHeight/constants[3] plus itemHeight/constants[3], then capped at maxScroll
            // and raised to constants[0] when negative.
            targetScroll = selectedIndex * itemHeight - contentHeight / constants[3] + (itemHeight / constants[3]);
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            } else if (targetScroll < 0) {
                targetScroll = constants[0];
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        // Draws panel, header bands, description, title and icon, the tiled list frame, the
        // clipped and scrolled rows, and last the inherited controls.
        GameState.drawBackground(g);
        GameState.boardRenderer.drawPanel(g, posX, posY, width, height, constants[0]);
        // Coordinates up to the list are relative to the panel corner.
        g.translate(posX, posY);

        int selectionBgColor = constants[18];
        g.setColor(selectionBgColor);
        g.fillRect(
                constants[6] * BaseScreen3.stepSize,
                constants[6] * BaseScreen3.stepSize,
                width - constants[19] * BaseScreen3.stepSize,
                constants[11] * BaseScreen3.stepSize
        );

        int headerBgColor = constants[20];
        g.setColor(headerBgColor);
        g.fillRect(
                constants[14] * BaseScreen3.stepSize,
                constants[14] * BaseScreen3.stepSize,
                width - constants[7] * BaseScreen3.stepSize,
                constants[21] * BaseScreen3.stepSize
        );

        // Lines are stacked BaseScreen3.keyRepeat apart and shifted up by the block height divided
        // by constants[3], so the block sits around a fixed baseline.
        for (int i = constants[0]; i < wrappedLines.length; i++) {
            int textX = constants[9] * BaseScreen3.stepSize;
            int textY = constants[6] * BaseScreen3.stepSize +
                    constants[22] * BaseScreen3.stepSize -
                    (wrappedLines.length * BaseScreen3.keyRepeat) / constants[3] +
                    i * BaseScreen3.keyRepeat;
            GameState.font.drawText(g, wrappedLines[i], textX, textY, constants[0]);
        }

        Unit sprite;
        // Icon is looked up by the id given to setItems; its frameIndex also shifts where it is
        // drawn.
        sprite = LevelMap.findSpriteById(iconIndex);
        GameState.font.drawText(
                g,
                title,
                contentX / constants[3],
                contentY + contentHeight / constants[3] -
                        BaseScreen3.heldKey -
                        constants[9] * BaseScreen3.stepSize,
                constants[3]
        );

        sprite.render(g, contentX / constants[3], contentY +
                        contentHeight / constants[3] + sprite.frameIndex, constants[10] != 0);

        SpriteSheet tiles = MenuScreen.tiles;
        int h = contentHeight;
        int w = contentWidth;
        int y = contentY;
        int x = contentX;
        Graphics g2 = g;
        int zero = constants[0];

        // Four corner tiles first, using indices constants[0], constants[3], constants[17] and
        // constants[23].
        tiles.drawRow(zero, x, y, zero, g);
        tiles.drawRow(constants[3], x + w - tiles.frameWidth, y, zero, g);
        tiles.drawRow(constants[17], x, y + h - tiles.frameHeight, zero, g);
        tiles.drawRow(constants[23], x + w - tiles.frameWidth, y + h - tiles.frameHeight, zero, g);
        // Edge tiles fill the span between corners, and the truncated loop count can leave a gap,
        // so one more tile is drawn flush against the far corner; with w 100 and frame width 16,
        // four tiles cover 16 to 79 and the extra one covers 68 to 83.
        for (int i = zero; i < (w - (tiles.frameWidth << constants[10])) / tiles.frameWidth; i++) {
            tiles.drawRow(constants[10], x + (i + constants[10]) * tiles.frameWidth, y, zero, g2);
            tiles.drawRow(constants[24], x + (i + constants[10]) * tiles.frameWidth, y + h - tiles.frameHeight, zero, g2);
        }
        tiles.drawRow(constants[10], x + w - (tiles.frameWidth << constants[10]), y, zero, g2);
        tiles.drawRow(constants[24], x + w - (tiles.frameWidth << constants[10]), y + h - tiles.frameHeight, zero, g2);
        // Sides work the same way vertically with tiles constants[8] and constants[12].
        for (int i = zero; i < (h - (tiles.frameHeight << constants[10])) / tiles.frameHeight; i++) {
            tiles.drawRow(constants[8], x, y + (i + constants[10]) * tiles.frameHeight, zero, g2);
            tiles.drawRow(constants[12], x + w - tiles.frameWidth, y + (i + constants[10]) * tiles.frameHeight, zero, g2);
        }
        tiles.drawRow(constants[8], x, y + h - (tiles.frameHeight << constants[10]), zero, g2);
        tiles.drawRow(constants[12], x + w - tiles.frameWidth, y + h - (tiles.frameHeight << constants[10]), zero, g2);
        // Interior fill leaves one tile width and height free on each side.
        g2.setColor(constants[25]);
        g2.fillRect(
                x + tiles.frameWidth,
                y + tiles.frameHeight,
                w - (tiles.frameWidth << constants[10]),
                h - (tiles.frameHeight << constants[10])
        );
        // Added to the panel translation, so rows use box-local coordinates; the clip confines
        // them to the box and the -scrollOffset shift scrolls them.
        g.translate(contentX, contentY);
        g.setClip(constants[0], constants[0], contentWidth, contentHeight);
        g.translate(constants[0], -scrollOffset);
        int highlightColor = constants[26];
        int liftOffset = constants[12] * BaseScreen3.stepSize;
        // Every row is drawn; the clip hides those outside the visible band.
        for (int i = constants[0]; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);

                // Highlights only the selected row, and only while cursorHidden is off.
                if (i == selectedIndex && !cursorHidden) {
                    g.setColor(highlightColor);
                    g.fillRect(
                            liftOffset,
                            constants[13] * BaseScreen3.stepSize + i * itemHeight,
                            contentWidth - constants[15] * BaseScreen3.stepSize,
                            itemHeight
                    );
                }

                GameState.font.drawText(
                        g,
                        item.label,
                        constants[13] * BaseScreen3.stepSize,
                        constants[13] * BaseScreen3.stepSize + i * itemHeight +
                                itemHeight / constants[3] -
                                BaseScreen3.heldKey / constants[3],
                        constants[0]
                );

        }

        // The base paint receives g with the panel and list translations and the list clip still
        // applied.
        super.paint(g);
    }

    private void selectCurrent() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        // Needs selectedIndex within both items and selectable; an unselectable item closes the
        // menu, a selectable one is confirmed through GameState, and either way the item's
        // activate() runs afterwards.
        if (!selectable[selectedIndex]) {
            GameState.activeMenu = null;
        } else {
            GameState.confirmSelection();
        }

        MenuItem selectedItem = (MenuItem) items.elementAt(selectedIndex);
        selectedItem.activate();
    }


    @Override
    public final void update() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        // Counts down the delay set by a short tap; selection fires on the tick it reaches exactly
        // zero.
        if (selectDelay > 0) {
            selectDelay -= constants[10];
            if (selectDelay == 0) {
                selectCurrent();
            }
        }

        if (flingSpeed != 0) {
            // Frena el fling más rápido si scrollOffset está fuera de los límites
            if (scrollOffset < 0 || scrollOffset > maxScroll) {
                flingSpeed -= flingSpeed / constants[12];
                scrollOffset += flingSpeed / constants[9];
                if (flingSpeed / constants[13] <= constants[10]) {
                    flingSpeed = constants[0];
                }
            }

            // Overscroll is capped at contentHeight/constants[3] past either end, where the fling
            // stops and the target snaps to that end; in range the fling advances by
            // flingSpeed/constants[13].
            if (scrollOffset < 0) {
                if (scrollOffset < -contentHeight / constants[3]) {
                    scrollOffset = -contentHeight / constants[3];
                    targetScroll = constants[0];
                    flingSpeed = constants[0];
                }
            } else if (scrollOffset > maxScroll) {
                if (scrollOffset > maxScroll + contentHeight / constants[3]) {
                    scrollOffset = maxScroll + contentHeight / constants[3];
                    targetScroll = maxScroll;
                    flingSpeed = constants[0];
                }
            } else {
                scrollOffset += flingSpeed / constants[13];
            }

            // During a fling the spring target tracks the position, so the spring does not pull
            // against it.
            targetScroll = scrollOffset;
            // Decays by flingSpeed/constants[13] per tick until that quotient truncates to zero.
            flingSpeed -= flingSpeed / constants[13];
            if (flingSpeed / constants[13] == 0) {
                flingSpeed = constants[0];
            }
        } else if (scrollOffset < 0) {
            targetScroll = constants[0];
        } else if (scrollOffset > maxScroll) {
            targetScroll = maxScroll;
        }

        // Interpolación suave hacia targetScroll (snapping physics)
        if (scrollOffset != targetScroll) {
            // Force is the remaining distance shifted left by constants[3]; velocity accumulates
            // it, moves the offset after a right shift by constants[12], and is masked by
            // constants[14], so only those bits carry into the next tick.
            springForce = (targetScroll - scrollOffset) << constants[3];
            scrollVelocity += springForce;
            scrollOffset += scrollVelocity >> constants[12];
            scrollVelocity &= constants[14];
        }
    }

    public final void setItems(Vector items, int icon, String title, String description, boolean[] selectability) {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        // Must run before paint, which reads the title, wrappedLines and icon set here;
        // selectability must cover every item index.
        this.items = items;
        selectable = selectability;
        iconIndex = icon;

        // maxScroll basado en arreglo de ítems
        maxScroll = (items.size() * itemHeight) - (contentHeight-constants[9] * BaseScreen3.stepSize);

        // With 10 rows of 20 and a visible span of 150, maxScroll is 50; a list shorter than the
        // box gives a negative value, which is replaced by constants[0].
        if (maxScroll < 0) {
            maxScroll = constants[0];
        }

        this.title = title;
        // Description wraps to the panel width minus constants[11] steps.
        wrappedLines = GameState.font.wrapLines(description, width - constants[11] * BaseScreen3.stepSize);

        // Becoming the active menu is what opens it.
        GameState.activeMenu = this;
    }

}
