/*
 * Shows a vertically scrolling list of menu entries over the map view; choosing a top-level entry
 * expands its sub-entries inline beneath it, and choosing a sub-entry moves on to the login flow.
 * handleInput turns key presses, pointer drags and flicks into a selected entry, a sub-entry index
 * held in mode, and a scroll target. update eases the shared static scroll offset toward that
 * target and applies flick speed within overscroll limits. paint draws the list shifted by that
 * offset. computeLayout must run before scrolling means anything, since it sets the panel origin,
 * visible height and maxScroll and resets both offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class ScrollableMenuScreen
        extends BaseScreen {
    /**
     * Singleton filled lazily by getInstance; the constructor itself does not assign it.
     */
    public static ScrollableMenuScreen instance;
    private Image cursorImage;
    /**
     * Screen y of the list's top edge, set by computeLayout from the panel y plus border and touch
     * zone; pointer rows and hit tests are measured from it.
     */
    private static int offsetY;
    /**
     * Current scroll position in pixels that paint translates by; during overscroll it may leave
     * the range 0 to maxScroll.
     */
    private static int scrollOffset4;
    /**
     * Position the scroll offset eases toward each update.
     */
    private static int targetScroll;
    /**
     * Flick velocity set on pointer release; it is zeroed while dragging and decays every update
     * until it reaches zero.
     */
    private int scrollSpeed;
    /**
     * Scaled difference between target and offset for the current frame; only update writes it.
     */
    private static int scrollForce;
    /**
     * Accumulator of scaled differences; the part that carries from frame to frame survives the
     * mask in update.
     */
    private static int scrollMomentum;
    /**
     * Index of the highlighted top-level entry; while inSubItem is set, it is the entry whose
     * sub-entries are expanded.
     */
    public int selectedItem;
    private static int originX;
    /**
     * Visible list height inside the panel, the panel height less the border and twice the touch
     * zone.
     */
    private static int bottomPadding;
    /**
     * Time a drag began, in hundredths of a second.
     */
    private long dragStartTime;
    private int dragStartOffset;
    /**
     * Pointer y sampled every constants[10] frames while dragging, used as the start point of a
     * flick.
     */
    private int lastTouchY;
    /**
     * frameCount value at the last sample, set to -1 once a release has been handled.
     */
    private long flickStartTick;
    /**
     * Largest in-range scroll offset, the content height less the visible height, clamped to at
     * least zero.
     */
    private static int maxScroll;
    /**
     * Counts handleInput calls; flick duration is measured in these frames.
     */
    private long frameCount;
    private boolean dragging;
    private int savedIndex;
    /**
     * True while the selected entry is expanded; mode then indexes that entry's array, whose
     * element 0 is the entry's own icon.
     */
    private boolean inSubItem;
    private static String encodedTable;
    private static int[] constants;
    private static int opaqueConstant;

    static {
        // Order matters: initConstants reads the string that initEncodedTable stores.
        initEncodedTable();
        initConstants();
    }

    // Decodes an obfuscated UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        // The last two bytes hold a big-endian 16-bit checksum, so only the bytes before them are
        // payload.
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < len) {
            // Each payload byte is XORed with a position term (i * 13) and one key byte, then a
            // second key byte is subtracted, all modulo 256.
            result[i] = (byte) ((data[i] & 0xFF ^ i * 13 & 0xFF
                    ^ key[i * 7 + 3 & 0xF] & 0xFF)
                    - (key[i & 0xF] & 0xFF) & 0xFF);
            ++i;
        }

        int checksum = 0;
        i = 0;
        while (i < len) {
            // Rolling hash of the output kept to 16 bits; for bytes 1 and 2 it gives 1 * 31 + 2 =
            // 33.
            checksum = checksum * 31 + (result[i] & 0xFF) & 0xFFFF;
            ++i;
        }

        int storedChecksum = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
        if (checksum != storedChecksum) {
            return "";
        }

        // An unsupported charset name also yields the empty string.
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initEncodedTable() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        encodedTable = decodeBytes(new byte[]{});
    }

    // Packs every four chars of the decoded table into one int constant.
    private static void initConstants() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        String s = encodedTable;
        int count = s.length() / 4;
        constants = new int[count];
        int i = 0;
        while (i < count) {
            // Four chars below 256 each fill one byte lane, so 0x01, 0x02, 0x03, 0x04 pack to
            // 0x01020304; a trailing group of fewer than four chars is dropped by the integer
            // division.
            constants[i] = s.charAt(i * 4) << 24
                    | s.charAt(i * 4 + 1) << 16
                    | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
            ++i;
        }
    }

    /**
     * Loads the cursor image between opening and releasing the archive, builds the soft-key items
     * through onShow, then loads settings.
     */
    public ScrollableMenuScreen() {
        boolean z = constants[0] != 0;

        this.inSubItem = z;
        this.savedIndex = constants[0];
        ImageArchive.open(Strings.archivePath);
        this.cursorImage = ImageArchive.getImage("");
        ImageArchive.release();
        this.onShow();
        MathUtils.loadSettings();
    }

    /**
     * Centres the highlighted row in the visible area. The row's top comes from selectedItem plus
     * mode rows when expanded: with selectedItem 3, mode 2 and itemHeight 20 it is (3 + 2) * 20 =
     * 100. Half-size adjustments follow, then the result is clamped: negative targets become
     * constants[0] and targets past maxScroll become maxScroll.
     */
    private void updateScrollTarget() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        int startY = (this.selectedItem + (this.inSubItem ? this.mode : constants[0])) * BaseScreen.itemHeight;
        targetScroll = startY - bottomPadding / constants[3] + BaseScreen.itemHeight / constants[3];
        if (targetScroll < 0) {
            targetScroll = constants[0];
        }
        if (targetScroll > maxScroll) {
            targetScroll = maxScroll;
        }
    }

    /**
     * Runs each frame after input handling and advances the scroll animation. A live flick moves
     * the offset and damps harder when the offset is past either edge. Below zero, an offset
     * beyond -bottomPadding / constants[3] is pinned there and the flick stops. The target then
     * follows the offset. With no flick, an offset outside the range gets its target pulled back
     * to the nearest edge.
     */
    @Override
    public final void update() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        if (this.scrollSpeed != 0) {
            if (scrollOffset4 < 0 || scrollOffset4 > maxScroll) {
                this.scrollSpeed -= this.scrollSpeed / constants[2];
                scrollOffset4 += this.scrollSpeed / constants[6];
                if (this.scrollSpeed / constants[7] <= constants[1]) {
                    this.scrollSpeed = constants[0];
                }
            }
            if (scrollOffset4 < 0) {
                if (scrollOffset4 < -bottomPadding / constants[3]) {
                    scrollOffset4 = -bottomPadding / constants[3];
                    targetScroll = constants[0];
                    this.scrollSpeed = constants[0];
                }
            } else if (scrollOffset4 > maxScroll) {
                if (scrollOffset4 < maxScroll + bottomPadding / constants[3]) {
                    scrollOffset4 = maxScroll + bottomPadding / constants[3];
                    targetScroll = maxScroll;
                    this.scrollSpeed = constants[0];
                }
            } else {
                // In range, the offset advances by a fraction of the speed; the decay below stops
                // the flick once speed / constants[7] truncates to zero.
                scrollOffset4 += this.scrollSpeed / constants[7];
            }
            targetScroll = scrollOffset4;
            this.scrollSpeed -= this.scrollSpeed / constants[7];
            if (this.scrollSpeed / constants[7] == 0) {
                this.scrollSpeed = constants[0];
            }
        } else if (scrollOffset4 < 0) {
            targetScroll = constants[0];
        } else if (scrollOffset4 > maxScroll) {
            targetScroll = maxScroll;
        }
        // The difference is scaled up by a shift and added to the momentum, and only the momentum
        // shifted back down moves the offset. The mask with constants[8] limits what carries into
        // the next frame, so the offset closes in over several frames rather than jumping.
        if (scrollOffset4 != targetScroll) {
            scrollForce = targetScroll - scrollOffset4 << constants[3];
            scrollMomentum += scrollForce;
            scrollOffset4 += scrollMomentum >> constants[2];
            scrollMomentum &= constants[8];
        }
        GameState.mapView.tick();
    }

    /**
     * Handles keys first, then pointer dragging, tapping and flicking, then recentres only if a
     * key or a collapse moved the selection. Key constants[9] steps the selection by +constants[1]
     * and key constants[3] steps it by -constants[1]. In sub-item mode the step goes to setMode
     * instead of wrapSelection.
     */
    @Override
    public final void handleInput() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        ++this.frameCount;
        boolean z = constants[0] != 0;

        boolean selectionMoved = z;
        if (GameState.isKeyPressed(constants[9])) {
            z = constants[1] != 0;
            selectionMoved = z;
            if (!this.inSubItem) {
                this.wrapSelection(this.selectedItem + constants[1]);
            } else {
                this.setMode(this.mode + constants[1], constants[1] != 0);
            }
        } else if (GameState.isKeyPressed(constants[3])) {
            z = constants[1] != 0;
            selectionMoved = z;
            if (!this.inSubItem) {
                this.wrapSelection(this.selectedItem - constants[1]);
            } else {
                this.setMode(this.mode - constants[1], constants[1] != 0);
            }
        }
        // A press inside the list area starts a drag and clears the shared press flag, so the
        // press is not handled a second time elsewhere.
        if (GameState.pointerPressed && GameState.hitTest(originX, offsetY, TextPicker.getInstance().width, bottomPadding)) {
            z = constants[0] != 0;

            GameState.pointerPressed = z;
            this.dragStartOffset = scrollOffset4;
            this.dragging = constants[1] != 0;
            this.dragStartTime = System.currentTimeMillis() / 10L;
        }
        if (this.dragging) {
            long duration = System.currentTimeMillis() / 10L - this.dragStartTime;
            int delta = GameState.dragDeltaY();
            if (GameState.pointerDown) {
                if (GameState.frameCounter % constants[10] == 0) {
                    this.lastTouchY = GameState.pointerY;
                    this.flickStartTick = this.frameCount;
                }
                this.scrollSpeed = constants[0];
                // The row under the pointer is the content y divided by row height: targetScroll
                // 40, pointerY 130, offsetY 50 and itemHeight 20 give (40 + 130 - 50) / 20 = 6.
                int itemSnapped = (targetScroll + GameState.pointerY - offsetY) / BaseScreen.itemHeight;
                if (this.inSubItem) {
                    this.mode = itemSnapped - this.selectedItem;
                } else if (itemSnapped >= 0 && itemSnapped < GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]].length) {
                    this.selectedItem = itemSnapped;
                }
                // Moving farther than the threshold hides the cursor, marking the gesture as a
                // scroll and not a tap.
                if (MathUtils.abs(delta) >= constants[6] * BaseScreen3.stepSize) {
                    this.cursorHidden = constants[1] != 0;
                } else if (duration > 10L && duration < 20L) {
                    this.cursorHidden = constants[0] != 0;
                }
                targetScroll = this.dragStartOffset + delta;
                // Past either edge the drag distance is divided by constants[3], so the list
                // resists overscroll.
                if (targetScroll < 0 || targetScroll > maxScroll) {
                    targetScroll = this.dragStartOffset + delta / constants[3];
                }
                scrollOffset4 = targetScroll;
            }
            if (GameState.pointerReleased) {
                if (GameState.hitTest(originX, offsetY, TextPicker.getInstance().width, bottomPadding)) {
                    int dur = (int) (this.frameCount - this.flickStartTick);
                    int flickDistance = this.lastTouchY - GameState.pointerY;
                    // A fast, long enough swipe that ends inside the range becomes flick speed:
                    // distance per frame scaled by constants[7].
                    if (MathUtils.abs(flickDistance) > constants[11] && dur < constants[7] && targetScroll > 0 && targetScroll < maxScroll) {
                        this.scrollSpeed = flickDistance / dur * constants[7];
                    }
                    this.flickStartTick = -1L;
                    if (Math.abs(delta) < constants[6] * BaseScreen3.stepSize) {
                        if (duration <= 10L) {
                            z = constants[0] != 0;

                            this.cursorHidden = z;
                        }
                        // A short tap with the cursor shown selects the tapped row.
                        if (!this.cursorHidden) {
                            int itemSnapped = (targetScroll + GameState.pointerY - offsetY) / BaseScreen.itemHeight;
                            if (this.inSubItem) {
                                // In expanded mode, a tap on one of the sub-rows (offset 1 up to
                                // the array length less one) picks that sub-entry and fires the
                                // select command.
                                if (itemSnapped - this.selectedItem > 0 && itemSnapped - this.selectedItem < GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][this.selectedItem].length) {
                                    this.mode = itemSnapped - this.selectedItem;
                                    this.onCommand(constants[0], constants[12]);
                                } else {
                                    // A tap at or above the expanded entry collapses it and
                                    // selects the tapped entry.
                                    if (itemSnapped - this.selectedItem <= 0) {
                                        z = constants[0] != 0;

                                        this.inSubItem = z;
                                        this.mode = constants[0];
                                        this.selectedItem = itemSnapped;
                                        selectionMoved = constants[1] != 0;
                                    }
                                    // A tap below the sub-rows collapses the entry and maps back
                                    // to an entry index by removing the expanded rows (array
                                    // length less constants[1]).
                                    if (itemSnapped >= GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][this.selectedItem].length + this.selectedItem && itemSnapped < GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][this.selectedItem].length - constants[1] + GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]].length) {
                                        z = constants[0] != 0;

                                        this.inSubItem = z;
                                        this.mode = constants[0];
                                        this.selectedItem = itemSnapped - GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][this.selectedItem].length + constants[1];
                                        selectionMoved = constants[1] != 0;
                                    }
                                }
                            } else if (itemSnapped >= 0 && itemSnapped < GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]].length) {
                                this.selectedItem = itemSnapped;
                                this.onCommand(constants[0], constants[12]);
                            }
                        }
                    }
                }
            }
        }
        // Any release ends the drag, even one outside the list.
        if (GameState.pointerReleased) {
            this.dragging = constants[0] != 0;
        }
        if (selectionMoved) {
            this.updateScrollTarget();
        }
        super.handleInput();
    }

    /**
     * computeLayout resets the scroll to zero, so the recentring must come after it; the soft-key
     * items are rebuilt only when the primary one is missing.
     */
    @Override
    public final void show() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        super.show();
        this.computeLayout();
        this.savedIndex = constants[0];
        if (this.primaryItem == null) {
            this.onShow();
        }
        this.updateScrollTarget();
    }

    /**
     * Draws the map, HUD and panel, then the player label above the panel when a player with a
     * nonempty label exists. The graphics origin moves to the list's top-left and the clip is set
     * to its visible area. Shifting up by scrollOffset4 lets rows be drawn at content coordinates.
     */
    @Override
    public final void paint(Graphics g) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        GameState.mapView.drawBack(g);
        GameState.mapView.drawFront(g);
        GameState.drawHud(g);
        TextPicker.getInstance().paint(g);
        if (GameMidlet.player != null && !((Mover) GameMidlet.player).label.equals("")) {
            GameState.font.drawText(g, Strings.playerLabel + ", " + ((Mover) GameMidlet.player).label, TextPicker.getInstance().x + TextPicker.getInstance().width / constants[3], TextPicker.getInstance().y - BaseScreen3.lastKey, constants[3]);
        }
        g.translate(originX, offsetY);
        g.setClip(constants[0], constants[0], TextPicker.getInstance().width - constants[13], TextPicker.getInstance().height - (TextPicker.borderColor + (BaseScreen3.touchZone << constants[1])));
        g.translate(constants[0], -scrollOffset4);
        if (!this.cursorHidden) {
            // The cursor sits on the selected entry's row, pushed down by mode rows when expanded,
            // and is skipped while hidden during a scroll.
            GameState.boardRenderer.drawCursor(
                    g, constants[3] * BaseScreen3.stepSize, this.selectedItem * BaseScreen.itemHeight + (this.inSubItem ? this.mode * BaseScreen.itemHeight : constants[0]),
                    TextPicker.getInstance().width - constants[9] - constants[2] * BaseScreen3.stepSize, BaseScreen.itemHeight);
        }
        // The first row's content starts at an offset of (itemHeight - heldKey) / constants[3]
        // within the row, and each row adds itemHeight.
        int y = (BaseScreen.itemHeight - BaseScreen3.heldKey) / constants[3];
        int i = constants[0];
        while (i < GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]].length) {
            GameState.iconSprite.draw(g, GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][i][constants[0]], constants[14] * BaseScreen3.stepSize, y, constants[0]);
            TextPicker.primaryFont.drawFrame(constants[0], constants[15] * BaseScreen3.stepSize, y + BaseScreen3.heldKey / constants[3], constants[16], constants[10], g);
            y += BaseScreen.itemHeight;
            // Only the expanded entry draws its sub-icons, from index constants[1] on, each with
            // the cursor image beside it, so later entries shift down by those rows.
            if (this.inSubItem && this.selectedItem == i) {
                int j = constants[1];
                while (j < GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][i].length) {
                    GameState.iconSprite.draw(g, GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][i][j], constants[17] * BaseScreen3.stepSize, y, constants[0]);
                    g.drawImage(this.cursorImage, constants[14] * BaseScreen3.stepSize, y + BaseScreen3.heldKey / constants[3], constants[10]);
                    y += BaseScreen.itemHeight;
                    ++j;
                }
            }
            ++i;
        }
        super.paint(g);
        GameState.drawFooter(g);
    }

    /**
     * Stores the sub-entry index and keeps it in 1 to the entry's array length less one. For a
     * 4-element array, mode 4 or 0 resets it. When forward is set, an out-of-range value also
     * collapses the entry and recomputes the layout, so maxScroll drops the sub-rows.
     */
    @Override
    public final void setMode(int index, boolean forward) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        this.mode = index;
        if (this.mode >= GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][this.selectedItem].length
                || this.mode <= 0) {
            this.mode = constants[0];
            if (forward) {
                boolean z = constants[0] != 0;

                this.inSubItem = z;
                this.computeLayout();
            }
        }
    }

    /**
     * Sizes the panel to min(constants[4], itemCount) step units wide and constants[5] rows high,
     * then derives the list origin, visible height and scroll range. Both offsets reset to
     * constants[0].
     */
    public final void computeLayout() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        if (GameState.menuLevel > 0) {
            this.cursorHidden = constants[1] != 0;
        }
        int mult = constants[4];
        if (constants[4] > GameState.itemCount) {
            mult = GameState.itemCount;
        }
        TextPicker.getInstance().init(Strings.headerTitle, mult * BaseScreen3.stepSize, BaseScreen.itemHeight * constants[5], constants[1]);
        originX = TextPicker.getInstance().x + constants[2];
        offsetY = TextPicker.getInstance().y + TextPicker.borderColor + BaseScreen3.touchZone;
        bottomPadding = TextPicker.getInstance().height - (TextPicker.borderColor + (BaseScreen3.touchZone << constants[1]));
        if (this.inSubItem) {
            int len = GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][this.selectedItem].length;
            // Example: 10 entries with itemHeight 20 and visible height 120 give 200 - 120 = 80;
            // expanding an entry with a 4-element array adds 4 * 20, giving 160.
            maxScroll = GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]].length * BaseScreen.itemHeight + len * BaseScreen.itemHeight - bottomPadding;
        } else {
            maxScroll = GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]].length * BaseScreen.itemHeight + constants[0] - bottomPadding;
        }
        targetScroll = constants[0];
        scrollOffset4 = constants[0];
        if (maxScroll < 0) {
            maxScroll = constants[0];
        }
    }

    /**
     * Builds soft-key items only when StringTable.errorMessage is set; the primary item is added
     * only at menu level 0.
     */
    @Override
    public final void onShow() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        if (StringTable.errorMessage != null) {
            if (GameState.menuLevel == 0) {
                this.primaryItem = new MenuItem(StringTable.errorMessage, constants[0]);
            }
            this.secondaryItem = new MenuItem(Strings.backLabel, constants[3]);
        }
    }

    /**
     * Wraps the selection: moving past the last entry goes to constants[0], and moving below zero
     * goes to the entry count less constants[1].
     */
    private void wrapSelection(int delta) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        this.selectedItem = delta;
        if (this.selectedItem >= GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]].length) {
            this.selectedItem = constants[0];
        }
        if (this.selectedItem < 0) {
            this.selectedItem = GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]].length - constants[1];
        }
    }

    /**
     * Lazy creation without synchronization, so the first call must come from one thread.
     */
    public static ScrollableMenuScreen getInstance() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        if (instance == null) {
            instance = new ScrollableMenuScreen();
        }
        return instance;
    }

    /**
     * Command 0 works in three states. A collapsed entry expands, the layout is recomputed, a
     * sub-entry is preselected through MathUtils.randomInt and the view recentres. An expanded
     * entry with no sub-entry picked collapses. An expanded entry with a sub-entry picked switches
     * screens and submits the login with its start time. Command 2 resets the selection and shows
     * the login screen. Other ids are ignored.
     */
    @Override
    public final void onCommand(int actionId, int result) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        switch (actionId) {
            case 0: {
                if (!(this.inSubItem && this.mode > 0)) {
                    if (!this.inSubItem) {
                        this.inSubItem = constants[1] != 0;
                        this.computeLayout();
                        this.mode = constants[1] + MathUtils.randomInt(GameMidlet.menuData[GridScreen.getInstance().states[constants[2]]][this.selectedItem].length - constants[1]);
                        this.updateScrollTarget();
                        break;
                    }
                    this.inSubItem = constants[0] != 0;
                    break;
                }
                GameState.switchTo(Strings.nextScreenKey);
                LoginScreen.getInstance().startTime = System.currentTimeMillis();
                LoginScreen.getInstance().submit();
                break;
            }
            case 2: {
                this.inSubItem = constants[0] != 0;
                this.selectedItem = constants[0];
                this.mode = constants[0];
                LoginScreen.getInstance().show();
                break;
            }
        }
    }
}
