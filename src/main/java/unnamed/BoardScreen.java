/*
 * Shows a horizontally scrollable grid of tiles with text labels and a selection cursor, driven by
 * arrow keys, taps and drags. The static initializer decodes resource paths and an int table that
 * every later method reads for indexes, sizes and thresholds, so the table must exist before the
 * singleton from getInstance is built. show loads the shared images once and computes the grid
 * layout, handleInput moves the selection and starts drags and flings, and update eases the scroll
 * offset toward its target each frame. drawContent and paint render the grid using that offset,
 * and images stay cached in static fields until releaseResources clears them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends BaseScreen {
    private int cellWidth;
    /**
     * Offset the eased scroll moves toward; update pulls it back to an edge when the grid has been
     * dragged or flung past either end.
     */
    private static int scrollTarget;
    private int originY;
    private static String tileSheetPath;
    private int hitSize;
    public static int lastMode;
    private static int[] intTable4;
    private static String backgroundPath;
    private static SpriteSheet tileSheet;
    private int startX;
    private static Image cursorImage;
    private static boolean cursorVisible;
    public static boolean listening;
    private static int opaqueGuard;
    private static String labelText;
    private int columns;
    private int rowHeight;
    /**
     * Set from a press that lands on a cell until the next pointer release; handleInput tracks
     * drags only while it is set.
     */
    private boolean scrolling = intTable4[8] != 0;
    private int touchStartPos;
    public static BoardScreen instance;
    private int touchStartTick;
    /**
     * Horizontal scroll actually drawn; drawContent translates by its negative, and pointer
     * selection adds it back.
     */
    private static int scrollOffset3;
    private int touchStartOffset = intTable4[8];
    /**
     * Largest allowed scroll offset, the grid width beyond the screen width, computed in show.
     */
    private static int scrollLimit;
    private static String cursorPath;
    private static String intTableSource;
    /**
     * Row-major cell index: row is selectedIndex / columns, column is selectedIndex % columns.
     */
    public int selectedIndex = intTable4[8];
    /**
     * Scroll speed left after a release; update applies and decays it, and zero means no fling is
     * running.
     */
    private int flingSpeed;
    private MenuItem selectionLabel;
    private static int scrollDelta;
    /**
     * Fixed-point accumulator for easing; its low bits carry fractions from one frame to the next.
     */
    private static int scrollVelocity;
    private int tick;
    private int lastTouchY;
    private int touchStartTickSaved;
    /**
     * Frames left after a short tap before update calls resetCursor.
     */
    private int cooldown;
    private int speedBase;
    /**
     * Wobble state: update adds direction times timer to wobbleAmount and steps the timer by
     * speedBase, reversing at the turning points, and stops once the timer goes negative.
     */
    private int wobbleTimer;
    private int wobbleAmount;
    private int wobbleDirection;

    static {
        // initStrings must run first because initIntTable4 parses intTableSource, and the instance
        // field initializers above read the table too.
        initStrings();
        initIntTable4();
        listening = intTable4[9] != 0;
        lastMode = intTable4[8];
    }

    public BoardScreen() {
        this.speedBase = intTable4[0];
        this.wobbleTimer = intTable4[8];
        this.wobbleAmount = intTable4[12];
        this.wobbleDirection = intTable4[9];
        // secondaryItem is created only in layout mode 0; in other modes this constructor does not
        // assign it.
        this.selectionLabel = new MenuItem(StringTable.errorMessage, intTable4[8]);
        this.tertiaryItem = new MenuItem(Resources.hintText, intTable4[9]);
        this.primaryItem = new MenuItem(labelText, intTable4[0]);
        if (GameState.layoutMode == 0) {
            this.secondaryItem = new MenuItem(StringTable.errorMessage, intTable4[10]);
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        // Each payload byte is mixed with its position times 13 and two mask entries chosen by
        // position, all kept to 8 bits.
        int length = encoded.length - 2;
        byte[] xorKey = new byte[length];
        byte[] mask = {};
        int i = 0;
        while (i < length) {
            xorKey[i] = (byte) ((((((encoded[i] & 255) ^ ((i * 13) & 255)) ^ (mask[(i * 7) + 3 & 15] & 255)) - ((mask[i & 15] & 255) & 255)) & 255) & 255);
            i++;
        }
        // The checksum is a base-31 rolling hash kept to 16 bits; for payload bytes 1 and 2 it is
        // 1*31+2 = 33, so the trailer must be 0x00 0x21.
        int sum = 0;
        for (int i2 = 0; i2 < length; i2++) {
            sum = ((sum * 31) + (xorKey[i2] & 255)) & 65535;
        }
        if (sum != (((encoded[length] & 255) << 8) | (encoded[length + 1] & 255))) {
            return "";
        }
        try {
            return new String(xorKey, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void show() {
        this.mode = intTable4[0];
        GameState.tutorial = null;
        GameState.resetState();
        // Images load only while tileSheet is null, that is on the first show or after
        // releaseResources; an IOException is printed and the rest of show still runs.
        if (tileSheet == null) {
            ImageArchive.open(Resources.loadingText);
            SpriteSheet.load("", intTable4[1] * BaseScreen3.stepSize, intTable4[2] * BaseScreen3.stepSize);
            ImageArchive.release();
            try {
                int inner = intTable4[3] * BaseScreen3.stepSize;
                // Layout mode 0 uses a fixed frame size from the table instead of one scaled by
                // stepSize; hitSize below follows the same rule.
                if (GameState.layoutMode == 0) {
                    inner = intTable4[4];
                }
                tileSheet = new SpriteSheet(Image.createImage(new StringBuffer().append(StringTable.lookupEntry()).append(tileSheetPath).toString()), inner, inner);
                cursorImage = Image.createImage(new StringBuffer().append(StringTable.lookupEntry()).append(cursorPath).toString());
                // SplashScreen.image is shared and loaded here only if nothing has set it yet.
                if (SplashScreen.image == null) {
                    SplashScreen.image = Image.createImage(new StringBuffer().append(StringTable.lookupEntry()).append(backgroundPath).toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.show();
        this.originY = (GameState.viewHeight / intTable4[0]) - BaseScreen3.heldKey;
        this.columns = intTable4[5];
        this.hitSize = intTable4[3] * BaseScreen3.stepSize;
        if (GameState.layoutMode == 0) {
            this.hitSize = intTable4[4];
        }
        // Cells share the screen width evenly, capped at a scaled maximum; a 240-pixel screen with
        // 5 columns gives 48 before the cap.
        this.cellWidth = GameState.screenWidth / this.columns;
        if (this.cellWidth > (intTable4[6] * BaseScreen3.stepSize)) {
            this.cellWidth = intTable4[6] * BaseScreen3.stepSize;
        }
        this.rowHeight = tileSheet.frameHeight + BaseScreen3.heldKey + (intTable4[7] * BaseScreen3.stepSize);
        // Centers the whole grid horizontally, then shifts by a fraction of one cell width.
        this.startX = ((GameState.screenWidth - (this.columns * this.cellWidth)) / intTable4[0]) + (this.cellWidth / intTable4[0]);
        // With 6 columns of 48 on a 240-wide screen the limit is 48; a grid narrower than the
        // screen gives a negative value, replaced by table entry 8.
        scrollLimit = (this.columns * this.cellWidth) - GameState.screenWidth;
        if (scrollLimit < 0) {
            scrollLimit = intTable4[8];
        }
        updateLayout();
        if (GameState.loadFlag == 0) {
            GameState.loadFlag = intTable4[9];
        }
        cursorVisible = intTable4[9] != 0;
        listening = intTable4[9] != 0;
    }

    @Override
    public final void onEnter() {
        onCommand(intTable4[9], intTable4[13]);
    }

    public static BoardScreen getInstance() {
        if (instance == null) {
            instance = new BoardScreen();
        }
        return instance;
    }

    private static void initStrings() {
        tileSheetPath = decodeString(new byte[]{});
        cursorPath = decodeString(new byte[]{});
        backgroundPath = decodeString(new byte[]{});
        labelText = decodeString(new byte[]{});
        intTableSource = decodeString(new byte[]{});
    }

    @Override
    public final void drawContent(Graphics g) {
        GameState.boardRenderer.drawTiledBackground(g);
        // The backdrop is skipped while focusIndex equals table entry 0.
        if (GameState.focusIndex != intTable4[0]) {
            GameState.boardRenderer.drawBackdrop(g, GameState.focusValue, ((this.originY - (tileSheet.frameHeight / intTable4[0])) / intTable4[0]));
        }
        // After both translations, grid coordinates start at the first cell, shifted left by the
        // scroll; with 4 columns, index 6 sits at column 2, row 1.
        g.translate(this.startX, this.originY);
        g.translate(-scrollOffset3, intTable4[8]);
        for (int i = intTable4[8]; i < StringTable.labels.length; i++) {
            tileSheet.drawFrame(i, (i % this.columns) * this.cellWidth, (i / this.columns) * this.rowHeight, intTable4[8], intTable4[10], g);
            GameState.font.drawText(g, StringTable.labels[i], (i % this.columns) * this.cellWidth, ((((i / this.columns) * this.rowHeight) + (tileSheet.frameHeight / intTable4[0])) + intTable4[7]), intTable4[0]);
            // The cursor marks the selected cell unless the game is paused while cursorVisible is
            // set.
            if (this.selectedIndex == i && (!GameState.paused || !cursorVisible)) {
                g.drawImage(cursorImage, (i % this.columns) * this.cellWidth, (i / this.columns) * this.rowHeight, intTable4[10]);
            }
        }
    }

    public static void paintOverlay(Graphics g, MenuItem titleItem, MenuItem leftItem, MenuItem rightItem) {
        GameState.drawBackground(g);
        GameState.boardRenderer.drawTopBar(g);
        // Labels are drawn only with no tutorial and no overlay other than the grid puzzle.
        if (GameState.tutorial == null && (GameState.overlay == null || GameState.overlay == GridPuzzle.instance)) {
            GameState.boardRenderer.drawLabels(g, titleItem, leftItem, rightItem);
        }
    }

    private void resetCursor() {
        cursorVisible = intTable4[9] != 0;
        this.selectionLabel.activate();
    }

    // Unpacks four chars of the source string into each int.
    private static void initIntTable4() {
        String values = intTableSource;
        // Chars beyond a multiple of four are dropped; each char should fit in 8 bits or it spills
        // into the next field.
        int length = values.length() / 4;
        int[] values_int = new int[length];
        for (int i = 0; i < length; i++) {
            // Chars 0, 0, 1, 2 combine big-endian into 258.
            values_int[i] = (values.charAt(i * 4) << 24) | (values.charAt((i * 4) + 1) << 16) | (values.charAt((i * 4) + 2) << 8) | values.charAt((i * 4) + 3);
        }
        intTable4 = values_int;
    }

    @Override
    public final void onCommand(int source, int slot) {
        switch (source) {
            case 0:
                // Source 0 acts on the selected cell: indices 0 to 3 send a selection and store
                // the index in menuState, 4 opens the grid puzzle layout, and any other index does
                // nothing.
                switch (this.selectedIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // Copied first, so menuState gets the index read before clearSelection and
                        // sendSelection run.
                        int i = this.selectedIndex;
                        GameState.clearSelection();
                        Commands.getInstance().sendSelection(intTable4[10]);
                        GameScreen2.menuState = (byte) i;
                        break;
                    case 4:
                        GridPuzzle.getInstance().initLayout();
                        break;
                }
                return;
            case 1:
                // Source 1 records lastMode, updates settings.enabled, then opens and finishes a
                // command with the code from table entry 11.
                lastMode = intTable4[9];
                GameState.settings.enabled = intTable4[8] != 0;
                Commands commands = Commands.getInstance();
                commands.open((byte) intTable4[11]);
                commands.finish();
                GameState.clearSelection();
                break;
            case 2:
                // Source 2 sends a value and clears the selection; source 3 resets the cursor; any
                // other source is ignored.
                Commands.getInstance().sendValue(intTable4[9]);
                GameState.clearSelection();
                break;
            case 3:
                resetCursor();
                break;
        }
    }

    @Override
    public final void paint(Graphics g) {
        GameState.drawBackground(g);
        drawContent(g);
        paintOverlay(g, this.primaryItem, this.secondaryItem, this.tertiaryItem);
        GameState.drawBackground(g);
        GameState.drawForeground(g);
    }

    @Override
    public final void handleInput() {
        // Counts frames; touch timing below measures ticks against this counter.
        this.tick += intTable4[9];
        // At most one arrow key is handled per frame, and each move is refused at the grid edge.
        if (GameState.isKeyPressed(intTable4[5])) {
            if (this.selectedIndex % this.columns > 0) {
                this.selectedIndex -= intTable4[9];
            }
        } else if (GameState.isKeyPressed(intTable4[19])) {
            // Moving right stops at the last column or the last frame.
            if (this.selectedIndex < tileSheet.frameCount - intTable4[9] && this.selectedIndex % this.columns < this.columns - intTable4[9]) {
                this.selectedIndex += intTable4[9];
            }
        } else if (GameState.isKeyPressed(intTable4[0])) {
            if (this.selectedIndex / this.columns > 0) {
                this.selectedIndex -= this.columns;
            }
        } else if (GameState.isKeyPressed(intTable4[20]) && this.selectedIndex / this.columns < tileSheet.frameCount / this.columns && this.selectedIndex + this.columns < tileSheet.frameCount) {
            this.selectedIndex += this.columns;
        }
        // A press starts tracking only when it lands in a cell's hit box; the press flag is then
        // cleared and scrolling begins.
        if (GameState.pointerPressed) {
            for (int i = intTable4[8]; i < StringTable.labels.length; i++) {
                if (GameState.hitTest(this.startX + ((i % this.columns) * this.cellWidth) - (this.hitSize / intTable4[0]), this.originY + ((i / this.columns) * this.rowHeight) - (this.hitSize / intTable4[0]), this.hitSize, this.hitSize + BaseScreen3.heldKey + intTable4[16])) {
                    this.touchStartPos = GameState.pointerX;
                    this.touchStartTick = this.tick;
                    this.touchStartOffset = scrollOffset3;
                    this.flingSpeed = intTable4[8];
                    GameState.pointerPressed = intTable4[8] != 0;
                    this.scrolling = intTable4[9] != 0;
                    break;
                }
            }
        }
        if (this.scrolling) {
            // delta is ticks since the press; dx is pointer movement since the previous frame.
            int delta = this.tick - this.touchStartTick;
            int dx = this.touchStartPos - GameState.pointerX;
            this.touchStartPos = GameState.pointerX;
            if (GameState.pointerDragged) {
                // Samples position and tick every few frames so a release can estimate fling
                // speed.
                if (this.tick % intTable4[0] == 0) {
                    this.lastTouchY = GameState.pointerX;
                    this.touchStartTickSaved = this.tick;
                }
                this.flingSpeed = intTable4[8];
                // Inside the scroll range the offset follows the finger one to one; at or past an
                // edge it moves only by a fraction of the total drag, which gives resistance.
                if (scrollTarget > 0 && scrollTarget < scrollLimit) {
                    scrollTarget = this.touchStartOffset + dx;
                    this.touchStartOffset = scrollTarget;
                } else {
                    scrollTarget = this.touchStartOffset + (GameState.dragDeltaX() / intTable4[0]);
                }
                scrollOffset3 = scrollTarget;
                // Early in a press the selection follows the pointer: row from Y, column from X
                // plus scroll, clamped to a valid label index.
                if (delta < intTable4[18]) {
                    this.selectedIndex = ((GameState.pointerY - (this.originY - (this.cellWidth / intTable4[0]))) / this.rowHeight) * this.columns;
                    this.selectedIndex += (GameState.pointerX + scrollOffset3 - (this.startX - (this.cellWidth / intTable4[0]))) / this.cellWidth;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = intTable4[8];
                    }
                    if (this.selectedIndex >= StringTable.labels.length) {
                        this.selectedIndex = StringTable.labels.length - intTable4[9];
                    }
                }
                // A drag past the threshold in either axis sets cursorVisible one way; a short
                // still hold within a tick window sets it the other way.
                if (MathUtils.abs(GameState.dragDeltaX()) >= intTable4[16] * BaseScreen3.stepSize || MathUtils.abs(GameState.dragDeltaY()) >= intTable4[16] * BaseScreen3.stepSize) {
                    cursorVisible = intTable4[9] != 0;
                } else if (delta > intTable4[10] && delta < intTable4[20]) {
                    cursorVisible = intTable4[8] != 0;
                }
            }
            if (GameState.pointerReleased) {
                int flingDistance = this.lastTouchY - GameState.pointerX;
                int dt = this.tick - this.touchStartTickSaved;
                // A fling needs enough distance since the last sample, a recent sample and an
                // offset strictly inside the range.
                if (MathUtils.abs(flingDistance) > intTable4[4] && dt < intTable4[18] && scrollTarget > 0 && scrollTarget < scrollLimit) {
                    this.flingSpeed = (flingDistance / dt) * intTable4[16];
                }
                this.touchStartTickSaved = intTable4[13];
                // A release with little drag is a tap: a long hold resets a hidden cursor, and a
                // short one starts the cooldown that resets it later in update.
                if (MathUtils.abs(GameState.dragDeltaX()) < intTable4[16] * BaseScreen3.stepSize && MathUtils.abs(GameState.dragDeltaY()) < intTable4[16] * BaseScreen3.stepSize) {
                    if (delta > intTable4[5]) {
                        if (!cursorVisible) {
                            resetCursor();
                        }
                    } else {
                        this.cooldown = intTable4[7];
                        cursorVisible = intTable4[8] != 0;
                    }
                }
                this.scrolling = intTable4[8] != 0;
                GameState.pointerReleased = intTable4[8] != 0;
            }
        }
        // In layout modes other than 0 the method returns here and the base class input handling
        // is skipped.
        if (GameState.layoutMode != 0) {
            BoardRenderer renderer = GameState.boardRenderer;
            MenuItem titleItem = this.primaryItem;
            MenuItem leftItem = this.secondaryItem;
            MenuItem rightItem = this.tertiaryItem;
            return;
        }
        super.handleInput();
    }

    @Override
    public final void update() {
        if (this.cooldown > 0) {
            this.cooldown -= intTable4[9];
            // When the cooldown ends the cursor resets, unless the current screen is the GameCore
            // instance.
            if (this.cooldown == 0 && GameState.currentScreen != GameCore.instance) {
                resetCursor();
            }
        }
        if (this.flingSpeed != 0) {
            // Out of range, the fling speed is clamped between table entries 15 and 14 and decays
            // faster, stopping once small.
            if (scrollOffset3 < 0 || scrollOffset3 > scrollLimit) {
                if (this.flingSpeed > intTable4[14]) {
                    this.flingSpeed = intTable4[14];
                } else if (this.flingSpeed < intTable4[15]) {
                    this.flingSpeed = intTable4[15];
                }
                this.flingSpeed -= this.flingSpeed / intTable4[7];
                if (MathUtils.abs(this.flingSpeed / intTable4[16]) <= intTable4[16]) {
                    this.flingSpeed = intTable4[8];
                }
            }
            // The fling moves the offset directly, keeps the target in step, then loses a fraction
            // of its speed.
            scrollOffset3 += this.flingSpeed / intTable4[17];
            scrollTarget = scrollOffset3;
            this.flingSpeed -= this.flingSpeed / intTable4[18];
        } else if (scrollOffset3 < 0) {
            scrollTarget = intTable4[8];
        } else if (scrollOffset3 > scrollLimit) {
            scrollTarget = scrollLimit;
        }
        // Easing: the gap is shifted left into fixed point and added to scrollVelocity, the whole
        // part moves the offset, and the mask keeps only the low bits as carry.
        if (scrollOffset3 != scrollTarget) {
            scrollDelta = (scrollTarget - scrollOffset3) << intTable4[0];
            scrollVelocity += scrollDelta;
            scrollOffset3 += scrollVelocity >> intTable4[5];
            scrollVelocity &= intTable4[17];
        }
        if (this.wobbleTimer >= 0) {
            this.wobbleAmount += this.wobbleDirection * this.wobbleTimer;
            this.wobbleTimer += this.wobbleDirection * this.speedBase;
            if (this.wobbleTimer <= 0) {
                this.wobbleDirection = -this.wobbleDirection;
            }
            if (this.wobbleAmount > 0) {
                this.wobbleDirection = -this.wobbleDirection;
                this.wobbleTimer -= intTable4[0] * this.speedBase;
            }
        }
    }

    private static void updateLayout() {
        // The bottom bar is one item high, or key-based in layout mode 0; viewHeight is the canvas
        // height above it, and the soft keys from table entry 8 up to entry 10 are placed at its
        // top.
        GameState.bottomBarHeight = BaseScreen.itemHeight;
        if (GameState.layoutMode == 0) {
            GameState.bottomBarHeight = BaseScreen3.lastKey + intTable4[7];
        }
        GameState.viewHeight = GameState.instance.getHeight() - GameState.bottomBarHeight;
        for (int i = intTable4[8]; i < intTable4[10]; i++) {
            GameState.softKeys[i].col = GameState.screenHeight - GameState.bottomBarHeight;
        }
    }

    public static void refreshGrid() {
        // Runs only while listening and after the grid screen has started; it clears that flag,
        // resets one grid state slot, flushes and lays out again.
        if (listening && GridScreen.started) {
            GridScreen.started = intTable4[8] != 0;
            GridScreen.getInstance().states[intTable4[5]] = intTable4[8];
            GameState.instance.flush();
            updateLayout();
        }
    }

    public static void releaseResources() {
        // Clearing tileSheet makes the next show reload all three images; SplashScreen loses its
        // shared image as well.
        tileSheet = null;
        cursorImage = null;
        SplashScreen.image = null;
    }
}
