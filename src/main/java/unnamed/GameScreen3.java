/*
 * Runs a map-based screen that shows a column of rows in a side panel, an info block and a pop-up
 * value grid, and answers keys, pointer taps and menu events. enter() loads the images once,
 * places the rows on the map and picks the soft buttons; the frame loop then calls handleInput(),
 * update() and paint(). handleInput and onEvent write the shared selection state (selectedRow,
 * selectedSlotRow, selectedCol, bonusFlag), handleBack turns it into Commands messages, and paint
 * highlights it. Most constants are read from numberTable, which the static block unpacks from a
 * decoded string before any instance exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class GameScreen3 extends BaseScreen implements EventListener {
    /**
     * Single shared screen created lazily by getInstance(); enter() writes panel layout onto this
     * instance rather than onto whatever object it was called on.
     */
    public static GameScreen3 instance;
    /**
     * Values shown in the edit grid, one per cell; handleBack and event 6 send
     * gridValues[selectedCol] together with the selected row's turnCount.
     */
    private int[] gridValues;
    /**
     * Index into items that event 3 hands to the camera next; it is advanced after each use and
     * wraps back once it reaches numberTable[14].
     */
    public byte selectedSlot;
    /**
     * Speech box for the line typed in onTextEntered; update ticks it and drops its lines when
     * tick() reports true, after which paint stops drawing it.
     */
    private MessageBox popup;
    public static Image cardImage;
    /**
     * Grid cell picked while editing; cell i sits at column i % numberTable[8] and row i /
     * numberTable[8], and numberTable[2] marks "no cell", as the checks in handleInput and
     * handleBack show.
     */
    private int selectedCol;
    private SpriteSheet cellFrame;
    private byte infoIconA;
    /**
     * Row whose left cell was tapped; handleBack sends a select command for that row's turnCount
     * and then clears it back to numberTable[2].
     */
    private int selectedSlotRow;
    /**
     * Row objects passed to enter(); update, paint and the tap tests index them from
     * numberTable[0] up to numberTable[14], so the array must hold that many entries.
     */
    public EnemySprite[] items;
    /**
     * Starts from numberTable[1] and is reset to the same entry in enter(); field initializers
     * like this one only work because the static block has already filled numberTable.
     */
    public byte phase = (byte) GameScreen3.numberTable[1];
    private int infoX;
    /**
     * Counts down once per update while in battle; paint divides it to choose which strip of the
     * intro image to show, and stops drawing the strip once it reaches zero.
     */
    public byte introTimer = (byte) GameScreen3.numberTable[0];
    private int gridY;
    private static String packedNumbers;
    private byte infoIconB;
    private static String cellSheetPath;
    public MenuItem buttonExit;
    private MenuItem buttonHelp;
    private int infoY;
    private static String levelImagePrefix;
    private int innerY;
    // Always equal to itself, so the guard checks below never fire.
    private static int opGuard;
    private static String frameSheetPath;
    private static String scoreSheetPath;
    private int panelY;
    private String infoText;
    private static String digitImagePrefix;
    /**
     * Together with isOnline this picks the mode: online and not in battle shows the panel and
     * answers taps, any other combination runs the map animation, the per-second attempt countdown
     * and the finished-row check.
     */
    public boolean inBattle;
    private boolean hasInfo;
    private int gridWidth;
    private static int[] numberTable;
    public static Image backgroundImage;
    /**
     * True from a tap that hit something until the pointer is released; only while it holds are
     * drag-out and release handled.
     */
    private boolean hasSelection;
    private int panelLeft;
    private static String cardPath;
    private byte rowSpacing;
    private int infoWidth;
    private boolean isOnline;
    private static String slotSheetPath;
    /**
     * Decremented once per second while in battle or offline and never left below numberTable[0];
     * paint shows it at the top centre once introDone is set.
     */
    public short remainingAttempts;
    private static String backgroundPath;
    private int gridHeight;
    public static Image[] levelImages;
    private MenuItem buttonOk;
    private short infoLevelNum;
    private SpriteSheet slotFrame;
    private int infoHeight;
    private MenuItem buttonBack;
    /**
     * While true, paint overlays the value grid and the arrow keys move selectedCol; while false
     * they move selectedRow.
     */
    private boolean isEditing;
    /**
     * Counts handleInput calls; lastActionTime stores its value at a tap so the release can tell a
     * quick tap from a long press in frames.
     */
    private long frameCounter;
    private int panelWidth;
    private long lastActionTime;
    private int selectedRow;
    /**
     * Incremented once per second by update while timeLeft is not negative; the online select
     * resend only runs when it is above zero and then resets it.
     */
    private int secondCounter;
    private int slotHeight;
    private MenuItem buttonNext;
    /**
     * Seconds shown beside the score frame in the info block; update subtracts one per second and
     * clamps it at numberTable[0].
     */
    private short timeLeft;
    public static Image[] digitImages;
    /**
     * turnCount last sent through sendSelect by update, so the once-per-second check sends again
     * only after the selected row changes; enter() resets it to numberTable[2].
     */
    private int lastSoundId;
    private SpriteSheet frameImage;
    /**
     * Reward waiting for the rows to finish their moves; update applies it exactly once after
     * introDone becomes true and then clears it.
     */
    public StatsPanel3 pendingReward;
    private byte infoLevel;
    private short infoScore;
    /**
     * Countdown started by a quick tap; update decrements it while it is not negative and calls
     * handleBack on the step that lands on zero.
     */
    private byte blinkTimer;
    /**
     * Set when every row has played all its frames; the rows are then removed from the map, and
     * applying pendingReward clears it again.
     */
    private boolean introDone;
    private int gridX;
    private int innerX;
    private SpriteSheet scoreFrame;
    /**
     * Set when the tap lands on the grid's top-right corner square; handleBack treats a positive
     * value as "close the grid without sending".
     */
    private byte bonusFlag;
    private int panelHeight;
    private int slotWidth;
    private MenuItem buttonRetry;
    private static String imageSuffix;
    /**
     * Three byte rows filled by each constructor call; being static, a second construction
     * replaces the rows that the first one built.
     */
    public static byte[][] decodedTable;
    /**
     * Time of the last one-second tick for timeLeft; enter() sets it so the first decrement
     * happens a full second after entry.
     */
    private long lastSecondMillis;
    /**
     * Time of the last one-second tick for remainingAttempts, kept apart from lastSecondMillis so
     * the two counters run independently.
     */
    public long lastFrameMillis;
    /**
     * Units built by buildSlots; code in this class only appends to it, two calls per level setup
     * in enter().
     */
    public Vector slots;

    public static GameScreen3 getInstance() {
        if (opGuard != opGuard)
            ;
        // Creates the screen on first use and returns the cached object afterwards; nothing here
        // locks, so callers are expected to use it from one thread.
        if (GameScreen3.instance == null) {
            return GameScreen3.instance = new GameScreen3();
        }
        return GameScreen3.instance;
    }

    public GameScreen3() {
        // Fresh screen starts out of edit mode, with no bonus and no tap pending; selectedSlotRow
        // starts at the "none" marker numberTable[2], while selectedRow and selectedCol start at
        // numberTable[0].
        this.isEditing = (GameScreen3.numberTable[0] != 0);
        this.bonusFlag = (byte) GameScreen3.numberTable[0];
        this.remainingAttempts = (short) GameScreen3.numberTable[0];
        this.slots = new Vector();
        this.selectedSlotRow = GameScreen3.numberTable[2];
        this.selectedRow = GameScreen3.numberTable[0];
        this.selectedCol = GameScreen3.numberTable[0];
        this.hasSelection = (GameScreen3.numberTable[0] != 0);
        // Grid values come from pairs of table entries, each odd-numbered entry giving a cell
        // index and the next entry its value; the array length numberTable[3] matches the cell
        // count drawn by drawPanel.
        final int[] values = new int[GameScreen3.numberTable[3]];
        values[GameScreen3.numberTable[0]] = GameScreen3.numberTable[4];
        values[GameScreen3.numberTable[1]] = GameScreen3.numberTable[5];
        values[GameScreen3.numberTable[6]] = GameScreen3.numberTable[7];
        values[GameScreen3.numberTable[8]] = GameScreen3.numberTable[9];
        values[GameScreen3.numberTable[10]] = GameScreen3.numberTable[11];
        values[GameScreen3.numberTable[12]] = GameScreen3.numberTable[13];
        values[GameScreen3.numberTable[14]] = GameScreen3.numberTable[15];
        values[GameScreen3.numberTable[16]] = GameScreen3.numberTable[17];
        values[GameScreen3.numberTable[18]] = GameScreen3.numberTable[19];
        this.gridValues = values;
        this.hasInfo = (GameScreen3.numberTable[0] != 0);
        // Builds numberTable[8] rows of numberTable[20] bytes, writing only the first three rows;
        // each row repeats one table entry across several positions.
        GameScreen3.decodedTable = new byte[GameScreen3.numberTable[8]][];
        final byte[] byteArray = new byte[GameScreen3.numberTable[20]];
        byteArray[GameScreen3.numberTable[0]] = (byte) GameScreen3.numberTable[0];
        byteArray[GameScreen3.numberTable[1]] = (byte) GameScreen3.numberTable[0];
        byteArray[GameScreen3.numberTable[6]] = (byte) GameScreen3.numberTable[0];
        byteArray[GameScreen3.numberTable[8]] = (byte) GameScreen3.numberTable[1];
        byteArray[GameScreen3.numberTable[10]] = (byte) GameScreen3.numberTable[1];
        byteArray[GameScreen3.numberTable[12]] = (byte) GameScreen3.numberTable[1];
        byteArray[GameScreen3.numberTable[14]] = (byte) GameScreen3.numberTable[0];
        byteArray[GameScreen3.numberTable[16]] = (byte) GameScreen3.numberTable[0];
        byteArray[GameScreen3.numberTable[18]] = (byte) GameScreen3.numberTable[0];
        byteArray[GameScreen3.numberTable[3]] = (byte) GameScreen3.numberTable[1];
        byteArray[GameScreen3.numberTable[21]] = (byte) GameScreen3.numberTable[1];
        byteArray[GameScreen3.numberTable[22]] = (byte) GameScreen3.numberTable[1];
        decodedTable[GameScreen3.numberTable[0]] = byteArray;
        final byte[] byteArray2 = new byte[GameScreen3.numberTable[20]];
        byteArray2[GameScreen3.numberTable[0]] = (byte) GameScreen3.numberTable[6];
        byteArray2[GameScreen3.numberTable[1]] = (byte) GameScreen3.numberTable[6];
        byteArray2[GameScreen3.numberTable[6]] = (byte) GameScreen3.numberTable[6];
        byteArray2[GameScreen3.numberTable[8]] = (byte) GameScreen3.numberTable[8];
        byteArray2[GameScreen3.numberTable[10]] = (byte) GameScreen3.numberTable[8];
        byteArray2[GameScreen3.numberTable[12]] = (byte) GameScreen3.numberTable[8];
        byteArray2[GameScreen3.numberTable[14]] = (byte) GameScreen3.numberTable[6];
        byteArray2[GameScreen3.numberTable[16]] = (byte) GameScreen3.numberTable[6];
        byteArray2[GameScreen3.numberTable[18]] = (byte) GameScreen3.numberTable[6];
        byteArray2[GameScreen3.numberTable[3]] = (byte) GameScreen3.numberTable[8];
        byteArray2[GameScreen3.numberTable[21]] = (byte) GameScreen3.numberTable[8];
        byteArray2[GameScreen3.numberTable[22]] = (byte) GameScreen3.numberTable[8];
        decodedTable[GameScreen3.numberTable[1]] = byteArray2;
        final byte[] byteArray3 = new byte[GameScreen3.numberTable[20]];
        byteArray3[GameScreen3.numberTable[0]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[1]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[6]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[8]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[10]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[12]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[14]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[16]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[18]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[3]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[21]] = (byte) GameScreen3.numberTable[10];
        byteArray3[GameScreen3.numberTable[22]] = (byte) GameScreen3.numberTable[10];
        decodedTable[GameScreen3.numberTable[6]] = byteArray3;
        // Soft buttons are made once per screen; each carries an id from the table and reports
        // back to this screen as its listener.
        this.buttonOk = new MenuItem(StringTable.okLabel, GameScreen3.numberTable[8], this);
        this.buttonBack = new MenuItem(StringTable.mainLabel, GameScreen3.numberTable[1], this);
        this.buttonRetry = new MenuItem(StringTable.retryLabel, GameScreen3.numberTable[16], this);
        this.buttonHelp = new MenuItem(StringTable.helpLabel, GameScreen3.numberTable[14], this);
        this.buttonNext = new MenuItem(StringTable.nextLabel, GameScreen3.numberTable[18], this);
        this.buttonExit = new MenuItem(StringTable.exitLabel, GameScreen3.numberTable[6], this);
        // All layout sizes are table entries multiplied by stepSize, so they scale with the screen
        // density held in BaseScreen3.
        this.panelWidth = GameScreen3.numberTable[23] * BaseScreen3.stepSize;
        this.panelHeight = GameScreen3.numberTable[24] * BaseScreen3.stepSize;
        this.infoX = GameScreen3.numberTable[18] * BaseScreen3.stepSize;
        // The info frame and the slot list start at the same height inside the panel, so innerY
        // and infoY always begin equal.
        this.infoY = this.innerY = GameScreen3.numberTable[25] * BaseScreen3.stepSize;
        this.infoWidth = GameScreen3.numberTable[26] * BaseScreen3.stepSize;
        // The info frame and the slot list share one height; enter() can later shrink both at once
        // for short screens.
        this.infoHeight = this.slotHeight = GameScreen3.numberTable[27] * BaseScreen3.stepSize;
        this.slotWidth = GameScreen3.numberTable[28] * BaseScreen3.stepSize;
        // Places the slot list at the right of the panel: panel width minus list width minus a
        // margin of numberTable[18] steps.
        this.innerX = this.panelWidth - this.slotWidth - GameScreen3.numberTable[18] * BaseScreen3.stepSize;
        // Grid width is one base width plus two equal margins of numberTable[21] steps each.
        this.gridWidth = GameScreen3.numberTable[29] * BaseScreen3.stepSize + GameScreen3.numberTable[21] * BaseScreen3.stepSize + GameScreen3.numberTable[21] * BaseScreen3.stepSize;
        this.gridHeight = GameScreen3.numberTable[30] * BaseScreen3.stepSize;
        // Grid origin comes from the screen space left over after the grid's size, split by the
        // divisor numberTable[6]; it is fixed here and not recomputed when enter() runs.
        this.gridX = (GameState.screenWidth - this.gridWidth) / GameScreen3.numberTable[6];
        this.gridY = (GameState.screenHeight - this.gridHeight) / GameScreen3.numberTable[6];
    }

    @Override
    public final void onKeyDown(final int keyCode) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Key presses go to the shared menu first, then to the base screen's own key handling.
        GameScreen.getInstance().openMenu(keyCode, this);
        super.onKeyDown(keyCode);
    }

    @Override
    public final void handleInput() {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        super.handleInput();
        // frameCounter advances before any tap is handled, so lastActionTime recorded below
        // already includes the current frame.
        ++this.frameCounter;
        if (GameState.activeDialog == null || !MapScreen.sceneActive) {
            super.handleInput();
        }
        // Up key: in edit mode it moves one grid row up (numberTable[8] cells) unless already in
        // the top row; otherwise it moves the row cursor up and clamps at numberTable[0].
        if (GameState.isKeyPressed(GameScreen3.numberTable[6])) {
            if (this.isEditing) {
                if (this.selectedCol / GameScreen3.numberTable[8] > 0) {
                    this.selectedCol -= GameScreen3.numberTable[8];
                }
            }
            else if ((this.selectedRow -= GameScreen3.numberTable[1]) < 0) {
                this.selectedRow = GameScreen3.numberTable[0];
            }
        }
        else if (GameState.isKeyPressed(GameScreen3.numberTable[18])) {
            if (this.isEditing) {
                if (this.selectedCol / GameScreen3.numberTable[8] < GameScreen3.numberTable[6]) {
                    this.selectedCol += GameScreen3.numberTable[8];
                }
            }
            else if ((this.selectedRow += GameScreen3.numberTable[1]) > GameScreen3.numberTable[12]) {
                this.selectedRow = GameScreen3.numberTable[12];
            }
        }
        else if (GameState.isKeyPressed(GameScreen3.numberTable[10])) {
            if (this.isEditing && this.selectedCol % GameScreen3.numberTable[8] > 0) {
                this.selectedCol -= GameScreen3.numberTable[1];
            }
        }
        else if (GameState.isKeyPressed(GameScreen3.numberTable[14]) && this.isEditing && this.selectedCol % GameScreen3.numberTable[8] < GameScreen3.numberTable[6]) {
            this.selectedCol += GameScreen3.numberTable[1];
        }
        // Taps count only while items exist, outside battle and online; each branch that hits
        // something clears pendingSelect so the same tap is not handled twice.
        if (GameState.pendingSelect && this.items != null && !this.inBattle && this.isOnline) {
            if (!this.isEditing) {
                // For each row, tests the left cell first and then the right slot, stopping at the
                // first hit; lastActionTime marks when the tap began.
                for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[14]; ++i) {
                    // Hit box for the row's left cell, built from the terms paint uses for that
                    // cell plus panelLeft/panelY, because paint draws the panel after translating
                    // to that origin; the row step here is numberTable[37] steps.
                    if (GameState.hitTest(this.panelLeft + this.innerX + GameScreen3.numberTable[48] * BaseScreen3.stepSize / GameScreen3.numberTable[6] - GameScreen3.numberTable[49] * BaseScreen3.stepSize, this.panelY + this.innerY + GameScreen3.numberTable[8] * BaseScreen3.stepSize + GameScreen3.numberTable[37] * BaseScreen3.stepSize * i + GameScreen3.numberTable[32] * BaseScreen3.stepSize / GameScreen3.numberTable[6] - GameScreen3.numberTable[49] * BaseScreen3.stepSize, GameScreen3.numberTable[32] * BaseScreen3.stepSize, GameScreen3.numberTable[32] * BaseScreen3.stepSize)) {
                        this.selectedSlotRow = i;
                        this.hasSelection = (GameScreen3.numberTable[1] != 0);
                        GameState.pendingSelect = (GameScreen3.numberTable[0] != 0);
                        this.lastActionTime = this.frameCounter;
                        break;
                    }
                    // Hit box for the row's right slot, aligned to the panel's right edge minus
                    // one step and the slot frame's width, as paint draws it.
                    if (GameState.hitTest(this.panelLeft + this.innerX + this.slotWidth - GameScreen3.numberTable[1] * BaseScreen3.stepSize - this.slotFrame.frameWidth, this.panelY + this.innerY + GameScreen3.numberTable[8] * BaseScreen3.stepSize + GameScreen3.numberTable[37] * BaseScreen3.stepSize * i + GameScreen3.numberTable[32] * BaseScreen3.stepSize / GameScreen3.numberTable[6] - GameScreen3.numberTable[49] * BaseScreen3.stepSize, GameScreen3.numberTable[33] * BaseScreen3.stepSize, GameScreen3.numberTable[32] * BaseScreen3.stepSize)) {
                        this.selectedRow = i;
                        this.hasSelection = (GameScreen3.numberTable[1] != 0);
                        GameState.pendingSelect = (GameScreen3.numberTable[0] != 0);
                        this.lastActionTime = this.frameCounter;
                        break;
                    }
                }
            }
            else if (!GameState.hitTest(this.gridX + this.gridWidth - GameScreen3.numberTable[38] * BaseScreen3.stepSize, this.gridY, GameScreen3.numberTable[38] * BaseScreen3.stepSize, GameScreen3.numberTable[38] * BaseScreen3.stepSize)) {
                for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[3]; ++i) {
                    // Cell rectangle uses drawPanel's x and y formula shifted up by numberTable[1]
                    // steps, so the touch area and the drawn cell line up in grid coordinates
                    // offset by gridX/gridY.
                    if (GameState.hitTest(this.gridX + GameScreen3.numberTable[12] * BaseScreen3.stepSize + i % GameScreen3.numberTable[8] * (GameScreen3.numberTable[12] * BaseScreen3.stepSize + this.slotFrame.frameWidth), this.gridY + (this.gridHeight - GameScreen3.numberTable[46] * BaseScreen3.stepSize * GameScreen3.numberTable[8]) + i / GameScreen3.numberTable[8] * GameScreen3.numberTable[46] * BaseScreen3.stepSize - GameScreen3.numberTable[1] * BaseScreen3.stepSize, GameScreen3.numberTable[33] * BaseScreen3.stepSize, GameScreen3.numberTable[47] * BaseScreen3.stepSize)) {
                        this.selectedCol = i;
                        GameState.pendingSelect = (GameScreen3.numberTable[0] != 0);
                        this.hasSelection = (GameScreen3.numberTable[1] != 0);
                        this.lastActionTime = this.frameCounter;
                        break;
                    }
                }
            }
            else {
                GameState.pendingSelect = (GameScreen3.numberTable[0] != 0);
                this.bonusFlag = (byte) GameScreen3.numberTable[12];
                this.hasSelection = (GameScreen3.numberTable[1] != 0);
                this.lastActionTime = this.frameCounter;
            }
        }
        // Drag and release are handled only for a tap that hit something; a missed tap leaves
        // hasSelection false and is ignored.
        if (this.hasSelection) {
            // Dragging off the tapped target drops that one selection, checked in the order cell,
            // corner square, left cell, right slot, so letting go elsewhere cancels instead of
            // confirming.
            if (GameState.pointerDragged) {
                if (this.selectedCol != GameScreen3.numberTable[2]) {
                    if (!GameState.hitTest(this.gridX + GameScreen3.numberTable[12] * BaseScreen3.stepSize + this.selectedCol % GameScreen3.numberTable[8] * (GameScreen3.numberTable[12] * BaseScreen3.stepSize + this.slotFrame.frameWidth), this.gridY + (this.gridHeight - GameScreen3.numberTable[46] * BaseScreen3.stepSize * GameScreen3.numberTable[8]) + this.selectedCol / GameScreen3.numberTable[8] * GameScreen3.numberTable[46] * BaseScreen3.stepSize - GameScreen3.numberTable[1] * BaseScreen3.stepSize, GameScreen3.numberTable[33] * BaseScreen3.stepSize, GameScreen3.numberTable[47] * BaseScreen3.stepSize)) {
                        this.selectedCol = GameScreen3.numberTable[2];
                    }
                }
                else if (this.bonusFlag != 0) {
                    if (!GameState.hitTest(this.gridX + this.gridWidth - GameScreen3.numberTable[38] * BaseScreen3.stepSize, this.gridY, GameScreen3.numberTable[38] * BaseScreen3.stepSize, GameScreen3.numberTable[38] * BaseScreen3.stepSize)) {
                        this.bonusFlag = (byte) GameScreen3.numberTable[0];
                    }
                }
                else if (this.selectedSlotRow != GameScreen3.numberTable[2]) {
                    if (!GameState.hitTest(this.panelLeft + this.innerX + GameScreen3.numberTable[48] * BaseScreen3.stepSize / GameScreen3.numberTable[6] - GameScreen3.numberTable[49] * BaseScreen3.stepSize, this.panelY + this.innerY + GameScreen3.numberTable[8] * BaseScreen3.stepSize + GameScreen3.numberTable[37] * BaseScreen3.stepSize * this.selectedSlotRow + GameScreen3.numberTable[32] * BaseScreen3.stepSize / GameScreen3.numberTable[6] - GameScreen3.numberTable[49] * BaseScreen3.stepSize, GameScreen3.numberTable[32] * BaseScreen3.stepSize, GameScreen3.numberTable[32] * BaseScreen3.stepSize)) {
                        this.selectedSlotRow = GameScreen3.numberTable[2];
                    }
                }
                else if (this.selectedRow != GameScreen3.numberTable[2] && !this.isEditing && !GameState.hitTest(this.panelLeft + this.innerX + this.slotWidth - GameScreen3.numberTable[1] * BaseScreen3.stepSize - this.slotFrame.frameWidth, this.panelY + this.innerY + GameScreen3.numberTable[8] * BaseScreen3.stepSize + GameScreen3.numberTable[37] * BaseScreen3.stepSize * this.selectedRow + GameScreen3.numberTable[32] * BaseScreen3.stepSize / GameScreen3.numberTable[6] - GameScreen3.numberTable[49] * BaseScreen3.stepSize, GameScreen3.numberTable[33] * BaseScreen3.stepSize, GameScreen3.numberTable[32] * BaseScreen3.stepSize)) {
                    this.selectedRow = GameScreen3.numberTable[2];
                }
            }
            if (GameState.pointerReleased) {
                // Release within four frames of the tap starts blinkTimer, so handleBack runs a
                // few updates later; e.g. tap at frame 100 and release at 103 gives 3, which is at
                // most 4, while a release at 110 calls handleBack at once.
                if (this.frameCounter - this.lastActionTime <= 4L) {
                    this.blinkTimer = (byte) GameScreen3.numberTable[12];
                }
                else {
                    this.handleBack();
                }
                // Both flags are cleared so the next release is not taken as a repeat of this one.
                this.hasSelection = (GameScreen3.numberTable[0] != 0);
                GameState.pointerReleased = (GameScreen3.numberTable[0] != 0);
            }
        }
        // In panel mode (online, not in battle) the map view is not updated from input; in the
        // other modes it is.
        if (!this.inBattle && this.isOnline) {
            return;
        }
        GameState.mapView.update();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(final byte[] array) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // The last two bytes hold a checksum, so only the first length minus two bytes are
        // decoded.
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        final byte[] array3 = {};
        for (int i = 0; i < n; ++i) {
            // Each output byte mixes the input byte with a key derived from its position (i * 13)
            // and one entry of the key table, then subtracts another key entry, all taken modulo
            // 256.
            array2[i] = (byte) (((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            // Checksum is a 16-bit rolling hash with multiplier 31; for decoded bytes {1, 2} it
            // goes 0*31+1 = 1, then 1*31+2 = 33, so the two trailing bytes would have to be 0x00
            // and 0x21.
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
        }
        // Trailing bytes are read big-endian: the high byte first, shifted left by eight, then
        // OR'd with the low byte.
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            // Decoded bytes are read as UTF-8; an encoding error falls back to the same empty
            // result as a bad checksum.
            return new String(array2, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    private void drawPanel(final Graphics graphics) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Clip is reset before drawing so a clip left by the panel code does not cut off the grid.
        GameState.resetClip(graphics);
        // Grid backdrop uses the same two palette colours and style as the main panel in paint.
        GameState.boardRenderer.drawPanel(graphics, this.gridX, this.gridY, this.gridWidth, this.gridHeight, TextPicker.colors[GameScreen3.numberTable[6]], TextPicker.colors[GameScreen3.numberTable[8]], GameScreen3.numberTable[1]);
        // After this translate every grid position below is relative to gridX/gridY; the translate
        // is not undone here, so the caller resets it through later resetClip calls.
        graphics.translate(this.gridX, this.gridY);
        GameState.font.drawText(graphics, StringTable.gridTitle, this.gridWidth / GameScreen3.numberTable[6], GameScreen3.numberTable[21] * BaseScreen3.stepSize, GameScreen3.numberTable[6]);
        // For every cell, the frame row is 1 when the cell is selected and 0 otherwise, and the
        // value is centred on the frame; cells fill rows from the bottom of the grid, since the y
        // start is gridHeight minus the total row height.
        for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[3]; ++i) {
            this.slotFrame.drawRow((this.selectedCol == i) ? GameScreen3.numberTable[1] : GameScreen3.numberTable[0], GameScreen3.numberTable[12] * BaseScreen3.stepSize + i % GameScreen3.numberTable[8] * (GameScreen3.numberTable[12] * BaseScreen3.stepSize + this.slotFrame.frameWidth), this.gridHeight - GameScreen3.numberTable[46] * BaseScreen3.stepSize * GameScreen3.numberTable[8] + i / GameScreen3.numberTable[8] * GameScreen3.numberTable[46] * BaseScreen3.stepSize, GameScreen3.numberTable[0], graphics);
            GameState.smallFont.drawText(graphics, String.valueOf(this.gridValues[i]), GameScreen3.numberTable[12] * BaseScreen3.stepSize + i % GameScreen3.numberTable[8] * (GameScreen3.numberTable[12] * BaseScreen3.stepSize + this.slotFrame.frameWidth) + this.slotFrame.frameWidth / GameScreen3.numberTable[6], this.gridHeight - GameScreen3.numberTable[46] * BaseScreen3.stepSize * GameScreen3.numberTable[8] + i / GameScreen3.numberTable[8] * GameScreen3.numberTable[46] * BaseScreen3.stepSize + this.slotFrame.frameHeight / GameScreen3.numberTable[6] - BaseScreen3.scoreFontHeight / GameScreen3.numberTable[6], GameScreen3.numberTable[6]);
        }
    }

    @Override
    public final void onEvent(final int eventId) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Event ids are the ids given to the menu items; id 4 is accepted and does nothing.
        switch (eventId) {
            case 0: {
                // Sends a one-byte command, closes it, then exits; finish() must come before
                // exitGame so the message is complete.
                final Commands commands = Commands.getInstance();
                commands.open((byte) GameScreen3.numberTable[18]);
                commands.finish();
                GameState.exitGame();
                break;
            }
            case 1: {
                // Entering edit mode needs a chosen row; with selectedRow negative the event is
                // ignored.
                if (this.selectedRow < 0) {
                    break;
                }
                this.isEditing = (GameScreen3.numberTable[1] != 0);
                super.primaryItem = null;
                super.tertiaryItem = this.buttonHelp;
                super.secondaryItem = this.buttonNext;
                break;
            }
            case 2: {
                // Both confirms share one InitTask; only the prompt text changes when a battle is
                // running.
                final InitTask task = new InitTask(this);
                if (this.inBattle) {
                    GameState.showConfirm(StringTable.battleExitPrompt, task);
                    break;
                }
                GameState.showConfirm(StringTable.exitPrompt, task);
                break;
            }
            case 3: {
                final Camera camera = Camera.getInstance();
                // Post-increment: the camera follows the row at the old index, then the index
                // wraps to numberTable[0] once it reaches numberTable[14], cycling through every
                // row in turn.
                final EnemySprite[] items = this.items;
                final byte selectedSlot = this.selectedSlot;
                this.selectedSlot = (byte) (selectedSlot + GameScreen3.numberTable[1]);
                camera.target = items[selectedSlot];
                if (this.selectedSlot >= GameScreen3.numberTable[14]) {
                    this.selectedSlot = (byte) GameScreen3.numberTable[0];
                }
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                // The OK button is offered only in battle or offline; the secondary button is
                // cleared in every case.
                if (this.inBattle || !this.isOnline) {
                    super.primaryItem = this.buttonOk;
                }
                super.secondaryItem = null;
                break;
            }
            case 6: {
                // Same send as the first branch of handleBack, but without resetting the selection
                // before firing event numberTable[18].
                Commands.getInstance().sendValue(this.items[this.selectedRow].turnCount, this.gridValues[this.selectedCol]);
                this.onEvent(GameScreen3.numberTable[18]);
                break;
            }
            case 7: {
                // Builds a two-entry submenu (leave and exit) whose items report back to this
                // screen, and hands it to the scroll menu.
                final Vector options = new Vector();
                options.addElement(new MenuItem(StringTable.leaveLabel, GameScreen3.numberTable[0], this));
                options.addElement(new MenuItem(StringTable.exitLabel, GameScreen3.numberTable[6], this));
                ScrollMenu2.getInstance().setItemsList(options, GameScreen3.numberTable[0]);
                break;
            }
            case 8: {
                // Returns the soft buttons to their non-editing set and leaves edit mode.
                super.tertiaryItem = this.buttonBack;
                super.primaryItem = this.buttonRetry;
                super.secondaryItem = null;
                this.isEditing = (GameScreen3.numberTable[0] != 0);
                break;
            }
        }
    }

    // Draws a frame from the sheet's corner and edge tiles, filling the inside unless the color is the "none" marker.
    private static void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final SpriteSheet spriteSheet, final int fillColor) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Four corners come first, each from its own frame index, anchored at the rectangle's
        // corners by subtracting the frame size.
        spriteSheet.drawRow(GameScreen3.numberTable[0], x, y, GameScreen3.numberTable[0], graphics);
        spriteSheet.drawRow(GameScreen3.numberTable[6], x + width - spriteSheet.frameWidth, y, GameScreen3.numberTable[0], graphics);
        spriteSheet.drawRow(GameScreen3.numberTable[12], x, y + height - spriteSheet.frameHeight, GameScreen3.numberTable[0], graphics);
        spriteSheet.drawRow(GameScreen3.numberTable[16], x + width - spriteSheet.frameWidth, y + height - spriteSheet.frameHeight, GameScreen3.numberTable[0], graphics);
        // Top and bottom edges: the loop count is the inner width divided by the tile width, and
        // tiles start one tile in from the left.
        for (int col = GameScreen3.numberTable[0]; col < (width - (spriteSheet.frameWidth << GameScreen3.numberTable[1])) / spriteSheet.frameWidth; ++col) {
            spriteSheet.drawRow(GameScreen3.numberTable[1], x + (col + GameScreen3.numberTable[1]) * spriteSheet.frameWidth, y, GameScreen3.numberTable[0], graphics);
            spriteSheet.drawRow(GameScreen3.numberTable[14], x + (col + GameScreen3.numberTable[1]) * spriteSheet.frameWidth, y + height - spriteSheet.frameHeight, GameScreen3.numberTable[0], graphics);
        }
        // One extra top and bottom tile is placed flush against the right corner, so a width that
        // is not a whole number of tiles still closes without a gap.
        spriteSheet.drawRow(GameScreen3.numberTable[1], x + width - (spriteSheet.frameWidth << GameScreen3.numberTable[1]), y, GameScreen3.numberTable[0], graphics);
        spriteSheet.drawRow(GameScreen3.numberTable[14], x + width - (spriteSheet.frameWidth << GameScreen3.numberTable[1]), y + height - spriteSheet.frameHeight, GameScreen3.numberTable[0], graphics);
        // Left and right edges repeat the same scheme vertically, again with one extra tile flush
        // against the bottom corners.
        for (int row = GameScreen3.numberTable[0]; row < (height - (spriteSheet.frameHeight << GameScreen3.numberTable[1])) / spriteSheet.frameHeight; ++row) {
            spriteSheet.drawRow(GameScreen3.numberTable[8], x, y + (row + GameScreen3.numberTable[1]) * spriteSheet.frameHeight, GameScreen3.numberTable[0], graphics);
            spriteSheet.drawRow(GameScreen3.numberTable[10], x + width - spriteSheet.frameWidth, y + (row + GameScreen3.numberTable[1]) * spriteSheet.frameHeight, GameScreen3.numberTable[0], graphics);
        }
        spriteSheet.drawRow(GameScreen3.numberTable[8], x, y + height - (spriteSheet.frameHeight << GameScreen3.numberTable[1]), GameScreen3.numberTable[0], graphics);
        spriteSheet.drawRow(GameScreen3.numberTable[10], x + width - spriteSheet.frameWidth, y + height - (spriteSheet.frameHeight << GameScreen3.numberTable[1]), GameScreen3.numberTable[0], graphics);
        // numberTable[2] doubles as "no fill": paint passes it for the info frame, which keeps its
        // inside transparent, and passes numberTable[50] for the slot list.
        if (fillColor != GameScreen3.numberTable[2]) {
            graphics.setColor(fillColor);
            graphics.fillRect(x + spriteSheet.frameWidth, y + spriteSheet.frameHeight, width - (spriteSheet.frameWidth << GameScreen3.numberTable[1]), height - (spriteSheet.frameHeight << GameScreen3.numberTable[1]));
        }
    }

    @Override
    public final void update() {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // A timer set to 3 steps 2, 1, 0 and calls handleBack on the third update; the next update
        // moves it to -1, and from then on it stays inactive until set again.
        if (this.blinkTimer >= 0) {
            this.blinkTimer -= GameScreen3.numberTable[1];
            if (this.blinkTimer == 0) {
                this.handleBack();
            }
        }
        // Example: with lastFrameMillis at 5000, nothing happens at 5999; at 6000 the count drops
        // by one and the clock restarts from the current time.
        if ((this.inBattle || !this.isOnline) && System.currentTimeMillis() - this.lastFrameMillis >= 1000L) {
            this.lastFrameMillis = System.currentTimeMillis();
            this.remainingAttempts -= (short) GameScreen3.numberTable[1];
            if (this.remainingAttempts < 0) {
                this.remainingAttempts = (short) GameScreen3.numberTable[0];
            }
        }
        // Player sprite is pinned to the camera, centred horizontally and numberTable[44] steps
        // above the bottom of the screen.
        GameMidlet.player.setPosition(Camera.getInstance().currentX + GameState.centerX, Camera.getInstance().currentY + GameState.screenHeight - GameScreen3.numberTable[44] * BaseScreen3.stepSize);
        // Once-per-second clock for timeLeft; while timeLeft is negative it is reset and the
        // online resend below is skipped for that second.
        if (System.currentTimeMillis() - this.lastSecondMillis >= 1000L) {
            this.lastSecondMillis = System.currentTimeMillis();
            this.timeLeft -= (short) GameScreen3.numberTable[1];
            if (this.timeLeft < 0) {
                this.timeLeft = (short) GameScreen3.numberTable[0];
            }
            else {
                this.secondCounter += GameScreen3.numberTable[1];
                // Online and out of battle, the selected row's turnCount is sent only when it
                // differs from the last one sent; range and null checks guard the items lookup.
                if (this.isOnline && !this.inBattle && this.secondCounter > 0) {
                    this.secondCounter = GameScreen3.numberTable[0];
                    if (this.selectedRow >= 0 && this.items != null && this.selectedRow < GameScreen3.numberTable[14] && this.items[this.selectedRow] != null && this.items[this.selectedRow].turnCount != this.lastSoundId) {
                        this.lastSoundId = this.items[this.selectedRow].turnCount;
                        Commands.getInstance().sendSelect(this.lastSoundId);
                    }
                }
            }
        }
        if (this.items != null) {
            int finishedCount = GameScreen3.numberTable[0];
            // A row counts as finished once its frame index has passed its last frame offset,
            // checked only in battle or offline.
            for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[14]; ++i) {
                if ((this.inBattle || !this.isOnline) && this.items[i].frameIndex4 >= this.items[i].frameOffsets.length) {
                    ++finishedCount;
                }
            }
            // When every row has finished, introDone is set once and each row is taken off the
            // map; the !introDone guard stops the removal from repeating.
            if (!this.introDone && finishedCount == GameScreen3.numberTable[14]) {
                this.introDone = (GameScreen3.numberTable[1] != 0);
                for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[14]; ++i) {
                    LevelMap.removeSprite(this.items[i]);
                }
            }
            // Reward is applied after the rows finish: it is handed to GameState, its firstCount
            // is added to player stat numberTable[0] and shown on screen, then the field is
            // cleared so it is not applied twice.
            if (this.introDone && this.pendingReward != null) {
                this.introDone = (GameScreen3.numberTable[0] != 0);
                GameState.pendingReward = this.pendingReward;
                GameMidlet.player.stats[GameScreen3.numberTable[0]] += this.pendingReward.firstCount;
                GameState.showAmount(this.pendingReward.firstCount, GameState.centerX, GameState.screenHeight - GameScreen3.numberTable[38] * BaseScreen3.stepSize, GameScreen3.numberTable[2], GameScreen3.numberTable[2]);
                this.pendingReward = null;
            }
        }
        GameState.mapView.tick();
        // Intro countdown runs only in battle and stops at zero.
        if (this.inBattle && this.introTimer > 0) {
            this.introTimer -= GameScreen3.numberTable[1];
        }
        // The popup's lines are dropped when tick() reports true; the popup object itself stays
        // until the next text or enter().
        if (this.popup != null && this.popup.tick()) {
            this.popup.lines = null;
        }
        if (this.inBattle || !this.isOnline) {
            // Idle behaviour for map units of kind numberTable[3]: each keeps its last change time
            // in facing3 (seconds) and a wait in levelIndex.
            for (int i = GameScreen3.numberTable[0]; i < LevelMap.sprites.size(); ++i) {
                final Mover mover;
                if (((Sprite) (mover = (Mover) LevelMap.sprites.elementAt(i))).kind == GameScreen3.numberTable[3]) {
                    final Unit unit = (Unit) mover;
                    // Example: with facing3 = 100 and levelIndex = 5, the check passes at second
                    // 106 (106 - 100 = 6 > 5); the unit then gets a new random wait of
                    // numberTable[14] plus up to numberTable[21] seconds.
                    if (System.currentTimeMillis() / 1000L - unit.facing3 > unit.levelIndex) {
                        unit.facing3 = (int) (System.currentTimeMillis() / 1000L);
                        unit.levelIndex = (short) (MathUtils.randomInt(GameScreen3.numberTable[21]) + GameScreen3.numberTable[14]);
                        final int randomInt;
                        // A random pick chooses the next state; one result also makes the unit
                        // jump, and any result not matched falls to the last branch.
                        if ((randomInt = MathUtils.randomInt(GameScreen3.numberTable[14])) == GameScreen3.numberTable[1]) {
                            unit.setState((byte) GameScreen3.numberTable[0]);
                        }
                        else if (randomInt == GameScreen3.numberTable[8]) {
                            unit.setState((byte) GameScreen3.numberTable[0]);
                            unit.jump();
                        }
                        else if (randomInt == GameScreen3.numberTable[6]) {
                            unit.setState((byte) GameScreen3.numberTable[16]);
                        }
                        else {
                            unit.setState((byte) GameScreen3.numberTable[6]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void drawContent(final Graphics graphics) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        GameState.resetClip(graphics);
        // Map back layer first, edge tiles next, front layer last, so the front layer covers the
        // edge tiles.
        GameState.mapView.drawBack(graphics);
        for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[14]; ++i) {
            // Left edge tiles are drawn only while the camera is within numberTable[10] tiles of
            // the map's left side; tiles alternate between two variants by row parity.
            final int leftEdge = GameScreen3.numberTable[10] * LevelMap.tileSize;
            if (Camera.getInstance().currentX <= leftEdge * BaseScreen3.stepSize) {
                LevelMap.tileSet.drawTile(GameScreen3.numberTable[0], (i % GameScreen3.numberTable[6] == 0) ? GameScreen3.numberTable[6] : GameScreen3.numberTable[8], GameScreen3.numberTable[8] * LevelMap.tileSize * BaseScreen3.stepSize, (i + GameScreen3.numberTable[14]) * LevelMap.tileSize * BaseScreen3.stepSize, GameScreen3.numberTable[0], graphics);
            }
            // Right edge tiles appear once the right side of the view reaches numberTable[8] tiles
            // before the map end, using the same row parity rule.
            if (Camera.getInstance().currentX + GameState.screenWidth >= (LevelMap.mapWidth - GameScreen3.numberTable[8]) * LevelMap.tileSize * BaseScreen3.stepSize) {
                LevelMap.tileSet.drawTile(GameScreen3.numberTable[0], (i % GameScreen3.numberTable[6] == 0) ? GameScreen3.numberTable[6] : GameScreen3.numberTable[8], (LevelMap.mapWidth - GameScreen3.numberTable[8]) * LevelMap.tileSize * BaseScreen3.stepSize, (i + GameScreen3.numberTable[14]) * LevelMap.tileSize * BaseScreen3.stepSize, GameScreen3.numberTable[0], graphics);
            }
        }
        GameState.mapView.drawFront(graphics);
        GameState.resetClip(graphics);
    }

    private void buildSlots(final int value) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Five groups, one per matching flags value, collect layers that are eligible for this
        // variant.
        final Vector<Sprite2> vector = new Vector<Sprite2>();
        final Vector<Sprite2> vector2 = new Vector<Sprite2>();
        final Vector<Sprite2> vector3 = new Vector<Sprite2>();
        final Vector<Sprite2> vector4 = new Vector<Sprite2>();
        final Vector<Sprite2> vector5 = new Vector<Sprite2>();
        for (int i = GameScreen3.numberTable[0]; i < GameData.items.length; ++i) {
            Sprite2 item;
            // An entry qualifies when its frameIndex is the marker numberTable[2], its kind is
            // below numberTable[9] and its layer is positive, and its layer2 equals value or is 0
            // (shared by every variant).
            if ((item = GameData.items[i]).frameIndex == GameScreen3.numberTable[2] && item.kind < GameScreen3.numberTable[9] && item.layer > 0) {
                final SpriteLayer spriteLayer;
                if ((spriteLayer = (SpriteLayer) item).layer2 == value || spriteLayer.layer2 == 0) {
                    if (spriteLayer.flags == GameScreen3.numberTable[21]) {
                        vector.addElement(spriteLayer);
                    }
                    else if (item.flags == GameScreen3.numberTable[31]) {
                        vector2.addElement(spriteLayer);
                    }
                    else if (item.flags == GameScreen3.numberTable[38]) {
                        vector3.addElement(spriteLayer);
                    }
                    else if (item.flags == GameScreen3.numberTable[44]) {
                        vector4.addElement(spriteLayer);
                    }
                    else if (item.flags == GameScreen3.numberTable[45]) {
                        vector5.addElement(spriteLayer);
                    }
                }
            }
        }
        // Creates numberTable[21] units for this variant, each given one random kind from every
        // group as path nodes and then sorted; each group needs at least one entry, since an
        // element is drawn from every group.
        for (int j = GameScreen3.numberTable[0]; j < GameScreen3.numberTable[21]; ++j) {
            final Unit unit;
            (unit = new Unit()).selectedVariant = (byte) value;
            final DataRecord record1;
            (record1 = new DataRecord()).value = vector.elementAt(MathUtils.randomInt(vector.size())).kind;
            unit.appendPathNode(record1);
            final DataRecord record2;
            (record2 = new DataRecord()).value = vector2.elementAt(MathUtils.randomInt(vector2.size())).kind;
            unit.appendPathNode(record2);
            final DataRecord record3;
            (record3 = new DataRecord()).value = vector3.elementAt(MathUtils.randomInt(vector3.size())).kind;
            unit.appendPathNode(record3);
            final DataRecord record4;
            (record4 = new DataRecord()).value = vector4.elementAt(MathUtils.randomInt(vector4.size())).kind;
            unit.appendPathNode(record4);
            final DataRecord record5;
            (record5 = new DataRecord()).value = vector5.elementAt(MathUtils.randomInt(vector5.size())).kind;
            unit.appendPathNode(record5);
            unit.sortPathNodes();
            this.slots.addElement(unit);
        }
    }

    static {
        // Strings must be decoded first because initNumbers reads packedNumbers; both finish
        // before any constructor or field initializer reads numberTable.
        initStrings();
        initNumbers();
    }

    private static void initStrings() {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Resource paths are stored without a prefix; enter() adds StringTable.lookupEntry() in
        // front of each one when loading.
        GameScreen3.frameSheetPath = decodeString(new byte[] {});
        GameScreen3.cellSheetPath = decodeString(new byte[] {});
        GameScreen3.slotSheetPath = decodeString(new byte[] {});
        GameScreen3.scoreSheetPath = decodeString(new byte[] {});
        GameScreen3.backgroundPath = decodeString(new byte[] {});
        GameScreen3.cardPath = decodeString(new byte[] {});
        GameScreen3.levelImagePrefix = decodeString(new byte[] {});
        GameScreen3.imageSuffix = decodeString(new byte[] {});
        GameScreen3.digitImagePrefix = decodeString(new byte[] {});
        // This encoded block carries the packed table that initNumbers splits into ints.
        GameScreen3.packedNumbers = decodeString(new byte[] { -122, -90, -28, 125, 123, 34, -52, 95, 79, 38, 14, -56, -17, -66, -52, 116, 86, 118, 20, -92, 75, 114, -100, -56, -32, 89, 24, 20, 14, -83, -77, -27, 32, 6, 68, -98, -60, 42, 108, -4, -48, 10, 107, 43, 11, 90, -13, 21, -10, -42, 120, -51, -21, -25, -2, 84, 0, -7, -69, -10, 50, -51, -8, 85, -58, -26, -92, 51, 59, -30, 66, -68, 112, -87, -117, -64, -30, 61, 126, 69, -106, -74, -44, 101, 11, 50, 31, -23, -48, -103, -37, -101, 102, 109, -13, -91, 104, 70, 4, 93, 76, 66, -84, 60, 111, -27, 43, 107, 66, -102, -45, -43, 54, 22, 43, -115, -85, -110, -43, 12, -64, 57, -66, -92, 114, -115, 83, 100, 6, 38, 100, -65, -73, -94, 76, -36, -94, -23, 75, 11, -34, -3, 3, 53, -11, -10, -108, 45, 15, -14, 28, -84, 72, -39, -101, -37, 32, 45, 51, 101, 74, -122, -60, 29, 36, 2, -20, 124, 114, -119, -21, -85, -49, -26, -29, -107, 118, -112, 77, 77, 107, 82, 12, 76, -128, 121, 91, 123, -78, 77, 99, -59, 70, 102, 12, -67, -69, 98, -34, 28, -16, 41, 52, 75, 98, -67, -91, -11, 22, 54, 116, -19, -117, -78, 83, -87, -29, -38, -98, -105, 95, 106, 115, 37, -26, 124, -124, -35, -57, -19, 82, 94 });
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Map first, then either the panel (online) or the intro strip, then popup, base screen
        // items, the attempt counter and the HUD on top.
        this.drawContent(graphics);
        GameState.resetClip(graphics);
        if (this.isOnline) {
            // Panel mode: the frame is drawn at panelLeft/panelY and everything after translate is
            // positioned relative to it.
            GameState.boardRenderer.drawPanel(graphics, this.panelLeft, this.panelY, this.panelWidth, this.panelHeight, TextPicker.colors[GameScreen3.numberTable[6]], TextPicker.colors[GameScreen3.numberTable[8]], GameScreen3.numberTable[1]);
            graphics.translate(this.panelLeft, this.panelY);
            GameState.font.drawText(graphics, StringTable.mainLabel, this.panelWidth / GameScreen3.numberTable[6], GameScreen3.numberTable[14] * BaseScreen3.stepSize, GameScreen3.numberTable[6]);
            drawFrame(graphics, this.infoX, this.infoY, this.infoWidth, this.infoHeight, this.frameImage, GameScreen3.numberTable[2]);
            drawFrame(graphics, this.innerX, this.innerY, this.slotWidth, this.slotHeight, MenuScreen.tiles, GameScreen3.numberTable[50]);
            // For each row, draws the left cell (highlighted when it is selectedSlotRow), its icon
            // and layer number, then the right slot (highlighted when it is selectedRow) showing
            // hitCount, or the main label when hitCount is zero.
            for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[14]; ++i) {
                this.cellFrame.drawFrame((this.selectedSlotRow == i) ? GameScreen3.numberTable[1] : GameScreen3.numberTable[0], this.innerX + GameScreen3.numberTable[48] * BaseScreen3.stepSize / GameScreen3.numberTable[6], this.innerY + GameScreen3.numberTable[8] * BaseScreen3.stepSize + this.rowSpacing * i + GameScreen3.numberTable[32] * BaseScreen3.stepSize / GameScreen3.numberTable[6], GameScreen3.numberTable[0], GameScreen3.numberTable[8], graphics);
                GameData.drawIcon(graphics, this.items[i].spriteIndex, this.innerX + GameScreen3.numberTable[48] * BaseScreen3.stepSize / GameScreen3.numberTable[6], this.innerY + GameScreen3.numberTable[8] * BaseScreen3.stepSize + this.rowSpacing * i + GameScreen3.numberTable[32] * BaseScreen3.stepSize / GameScreen3.numberTable[6], GameScreen3.numberTable[8]);
                GameState.smallFont.drawText(graphics, new StringBuilder("").append(this.items[i].layer).toString(), this.innerX + GameScreen3.numberTable[48] * BaseScreen3.stepSize / GameScreen3.numberTable[6] + this.cellFrame.frameWidth / GameScreen3.numberTable[6] - GameScreen3.numberTable[12] * BaseScreen3.stepSize, this.innerY + GameScreen3.numberTable[8] * BaseScreen3.stepSize + this.rowSpacing * i + GameScreen3.numberTable[32] * BaseScreen3.stepSize / GameScreen3.numberTable[6] + this.cellFrame.frameHeight / GameScreen3.numberTable[6] - BaseScreen3.smallFontHeight, GameScreen3.numberTable[6]);
                this.slotFrame.drawRow((this.selectedRow == i) ? GameScreen3.numberTable[1] : GameScreen3.numberTable[0], this.innerX + this.slotWidth - GameScreen3.numberTable[1] * BaseScreen3.stepSize - this.slotFrame.frameWidth, this.innerY + GameScreen3.numberTable[16] * BaseScreen3.stepSize + this.rowSpacing * i, GameScreen3.numberTable[0], graphics);
                if (this.items[i].hitCount > 0) {
                    GameState.font.drawText(graphics, new StringBuilder().append(this.items[i].hitCount).toString(), this.innerX + this.slotWidth - GameScreen3.numberTable[1] * BaseScreen3.stepSize - this.slotFrame.frameWidth / GameScreen3.numberTable[6], this.innerY + GameScreen3.numberTable[16] * BaseScreen3.stepSize + this.rowSpacing * i + this.slotFrame.frameHeight / GameScreen3.numberTable[6] - BaseScreen3.lineHeight / GameScreen3.numberTable[6] - BaseScreen3.stepSize - GameScreen3.numberTable[1], GameScreen3.numberTable[6]);
                }
                else {
                    GameState.font.drawText(graphics, StringTable.mainLabel, this.innerX + this.slotWidth - GameScreen3.numberTable[1] * BaseScreen3.stepSize - this.slotFrame.frameWidth / GameScreen3.numberTable[6], this.innerY + GameScreen3.numberTable[16] * BaseScreen3.stepSize + this.rowSpacing * i + this.slotFrame.frameHeight / GameScreen3.numberTable[6] - BaseScreen3.lineHeight / GameScreen3.numberTable[6] - BaseScreen3.stepSize - GameScreen3.numberTable[1], GameScreen3.numberTable[6]);
                }
            }
            // Info block needs setInfo() to have run and items to be present; its lines stack
            // downward by lineHeight from rateY.
            if (this.hasInfo && this.items != null) {
                GameState.font.drawText(graphics, this.infoText, this.infoX + this.infoWidth / GameScreen3.numberTable[6], this.infoY + GameScreen3.numberTable[14] * BaseScreen3.stepSize, GameScreen3.numberTable[6]);
                GameData.drawIcon(graphics, this.infoScore, this.infoX + this.infoWidth / GameScreen3.numberTable[6], this.infoY + GameScreen3.numberTable[44] * BaseScreen3.stepSize, GameScreen3.numberTable[8]);
                final int rateY = this.infoY + GameScreen3.numberTable[51] * BaseScreen3.stepSize;
                GameState.font.drawText(graphics, StringTable.rateLabel, this.infoX + GameScreen3.numberTable[12] * BaseScreen3.stepSize, rateY, GameScreen3.numberTable[0]);
                // Labels are drawn with alignment numberTable[0] at the left margin and values
                // with numberTable[1] at the right margin, each value centred on its label's line.
                GameState.smallFont.drawText(graphics, this.infoLevelNum + "%", this.infoX + this.infoWidth - GameScreen3.numberTable[18] * BaseScreen3.stepSize, rateY + BaseScreen3.lineHeight / GameScreen3.numberTable[6] - BaseScreen3.smallFontHeight / GameScreen3.numberTable[6], GameScreen3.numberTable[1]);
                final int countY = rateY + BaseScreen3.lineHeight;
                GameState.font.drawText(graphics, StringTable.countLabel, this.infoX + GameScreen3.numberTable[12] * BaseScreen3.stepSize, countY, GameScreen3.numberTable[0]);
                GameState.smallFont.drawText(graphics, new StringBuilder("").append(this.infoLevel).toString(), this.infoX + this.infoWidth - GameScreen3.numberTable[18] * BaseScreen3.stepSize, countY + BaseScreen3.lineHeight / GameScreen3.numberTable[6] - BaseScreen3.smallFontHeight / GameScreen3.numberTable[6], GameScreen3.numberTable[1]);
                final int firstValueY = countY + BaseScreen3.lineHeight;
                GameState.font.drawText(graphics, StringTable.firstValueLabel, this.infoX + GameScreen3.numberTable[12] * BaseScreen3.stepSize, firstValueY, GameScreen3.numberTable[0]);
                // infoIconA and infoIconB index StringTable.valueNames, so they must lie within
                // that array.
                GameState.smallFont.drawText(graphics, StringTable.valueNames[this.infoIconA], this.infoX + this.infoWidth - GameScreen3.numberTable[18] * BaseScreen3.stepSize, firstValueY + BaseScreen3.lineHeight / GameScreen3.numberTable[6] - BaseScreen3.smallFontHeight / GameScreen3.numberTable[6], GameScreen3.numberTable[1]);
                final int secondValueY = firstValueY + BaseScreen3.lineHeight;
                GameState.font.drawText(graphics, StringTable.secondValueLabel, this.infoX + GameScreen3.numberTable[12] * BaseScreen3.stepSize, secondValueY, GameScreen3.numberTable[0]);
                GameState.smallFont.drawText(graphics, StringTable.valueNames[this.infoIconB], this.infoX + this.infoWidth - GameScreen3.numberTable[18] * BaseScreen3.stepSize, secondValueY + BaseScreen3.lineHeight / GameScreen3.numberTable[6] - BaseScreen3.smallFontHeight / GameScreen3.numberTable[6], GameScreen3.numberTable[1]);
                // Two score frames sit at the bottom of the info block, one with timeLeft and one
                // with player stat numberTable[0], each text vertically centred on its frame.
                this.scoreFrame.drawFrame(GameScreen3.numberTable[0], this.infoX + this.scoreFrame.frameWidth / GameScreen3.numberTable[6] + GameScreen3.numberTable[18] * BaseScreen3.stepSize, this.infoY + this.infoHeight - BaseScreen3.bottomPadding - this.scoreFrame.frameHeight - GameScreen3.numberTable[18] * BaseScreen3.stepSize, GameScreen3.numberTable[0], GameScreen3.numberTable[8], graphics);
                GameState.font.drawText(graphics, String.valueOf(this.timeLeft), this.infoX + GameScreen3.numberTable[18] * BaseScreen3.stepSize + this.scoreFrame.frameWidth + GameScreen3.numberTable[6] * BaseScreen3.stepSize, this.infoY + this.infoHeight - BaseScreen3.bottomPadding - this.scoreFrame.frameHeight - GameScreen3.numberTable[18] * BaseScreen3.stepSize - GameState.font.getLineHeight() / GameScreen3.numberTable[6], GameScreen3.numberTable[0]);
                this.scoreFrame.drawFrame(GameScreen3.numberTable[1], this.infoX + this.scoreFrame.frameWidth / GameScreen3.numberTable[6] + GameScreen3.numberTable[18] * BaseScreen3.stepSize, this.infoY + this.infoHeight - BaseScreen3.bottomPadding - BaseScreen3.stepSize, GameScreen3.numberTable[0], GameScreen3.numberTable[8], graphics);
                GameState.font.drawText(graphics, String.valueOf(GameMidlet.player.stats[GameScreen3.numberTable[0]]), this.infoX + GameScreen3.numberTable[18] * BaseScreen3.stepSize + this.scoreFrame.frameWidth + GameScreen3.numberTable[6] * BaseScreen3.stepSize, this.infoY + this.infoHeight - BaseScreen3.bottomPadding - BaseScreen3.stepSize - BaseScreen3.lineHeight / GameScreen3.numberTable[6], GameScreen3.numberTable[0]);
            }
            // Grid overlay is drawn last in the panel so it covers the rows while editing.
            if (this.isEditing) {
                this.drawPanel(graphics);
            }
        }
        else {
            SpriteImage spriteImage;
            // Intro strip: only in battle with time left, and only when the cached image's flags
            // are not the marker numberTable[2]; the image is split into numberTable[10] equal
            // strips.
            if (this.inBattle && this.introTimer > 0 && (spriteImage = GameData.getTimedCacheA((short) GameScreen3.numberTable[52])).flags != GameScreen3.numberTable[2]) {
                final int frameHeight = spriteImage.height / GameScreen3.numberTable[10];
                // Strip row is numberTable[8] minus introTimer / numberTable[20], so as the timer
                // falls the integer quotient drops and later strips are shown, centred on the
                // screen.
                graphics.drawRegion(spriteImage.image, GameScreen3.numberTable[0], (GameScreen3.numberTable[8] - this.introTimer / GameScreen3.numberTable[20]) * frameHeight, spriteImage.width, frameHeight, GameScreen3.numberTable[0], GameState.screenWidth / GameScreen3.numberTable[6], GameState.screenHeight / GameScreen3.numberTable[6], GameScreen3.numberTable[8]);
            }
        }
        GameState.resetClip(graphics);
        if (this.popup != null && this.popup.lines != null) {
            this.popup.draw(graphics);
        }
        // Base screen items are hidden while a dialog is active during a scene, matching the same
        // test in handleInput.
        if (GameState.activeDialog == null || !MapScreen.sceneActive) {
            super.paint(graphics);
        }
        // Attempt count is shown only after the rows finish and while no tutorial is running.
        if ((this.inBattle || !this.isOnline) && GameState.tutorial == null && this.introDone) {
            GameState.smallFont.drawText(graphics, String.valueOf(this.remainingAttempts), GameState.centerX, GameScreen3.numberTable[12], GameScreen3.numberTable[6]);
        }
        GameState.drawHud(graphics);
    }

    public final void setInfo(final short infoScore, final String infoText, final short infoLevelNum, final byte infoLevel, final byte infoIconA, final byte infoIconB) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Values are only stored here; paint reads them on the next frame, provided items are also
        // set.
        this.hasInfo = (GameScreen3.numberTable[1] != 0);
        this.infoScore = infoScore;
        this.infoText = infoText;
        this.infoLevelNum = infoLevelNum;
        this.infoLevel = infoLevel;
        this.infoIconA = infoIconA;
        this.infoIconB = infoIconB;
    }

    // Unpacks the number table: every four chars of the decoded string form one int.
    private static void initNumbers() {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        final String packed = GameScreen3.packedNumbers;
        // Every four chars form one int, so a trailing remainder of one to three chars is ignored.
        final int n = packed.length() / 4;
        GameScreen3.numberTable = new int[n];
        for (int i = 0; i < n; ++i) {
            // Chars are packed big-endian; e.g. chars 0, 0, 1, 2 give (1 << 8) | 2 = 258.
            GameScreen3.numberTable[i] = (packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3));
        }
    }

    public final void enter(final EnemySprite[] items, final short timeLeft, final boolean inBattle, final boolean isOnline) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Resets per-entry state: intro not done, phase back to its start, no select sent yet, no
        // tutorial or reward pending, not editing.
        this.introDone = (GameScreen3.numberTable[0] != 0);
        this.phase = (byte) GameScreen3.numberTable[1];
        this.lastSoundId = GameScreen3.numberTable[2];
        GameState.tutorial = null;
        GameState.pendingReward = null;
        this.isEditing = (GameScreen3.numberTable[0] != 0);
        // Images load only while backgroundImage is null, so later entries reuse them; the sheets
        // are kept on this instance even though the guard is static.
        if (GameScreen3.backgroundImage == null) {
            try {
                this.frameImage = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + GameScreen3.frameSheetPath), GameScreen3.numberTable[31] * BaseScreen3.stepSize, GameScreen3.numberTable[31] * BaseScreen3.stepSize);
                this.cellFrame = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + GameScreen3.cellSheetPath), GameScreen3.numberTable[32] * BaseScreen3.stepSize, GameScreen3.numberTable[32] * BaseScreen3.stepSize);
                this.slotFrame = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + GameScreen3.slotSheetPath), GameScreen3.numberTable[33] * BaseScreen3.stepSize, GameScreen3.numberTable[34] * BaseScreen3.stepSize);
                this.scoreFrame = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + GameScreen3.scoreSheetPath), GameScreen3.numberTable[35] * BaseScreen3.stepSize, GameScreen3.numberTable[35] * BaseScreen3.stepSize);
                GameScreen3.backgroundImage = Image.createImage(StringTable.lookupEntry() + GameScreen3.backgroundPath);
                GameScreen3.cardImage = Image.createImage(StringTable.lookupEntry() + GameScreen3.cardPath);
                GameScreen3.levelImages = new Image[GameScreen3.numberTable[12]];
                // Level images are named prefix + index + suffix for indexes numberTable[0] up to
                // numberTable[12]; digit images follow the same pattern.
                for (int level = GameScreen3.numberTable[0]; level < GameScreen3.numberTable[12]; ++level) {
                    GameScreen3.levelImages[level] = Image.createImage(StringTable.lookupEntry() + GameScreen3.levelImagePrefix + level + GameScreen3.imageSuffix);
                }
                GameScreen3.digitImages = new Image[GameScreen3.numberTable[8]];
                for (int digit = GameScreen3.numberTable[0]; digit < GameScreen3.numberTable[8]; ++digit) {
                    GameScreen3.digitImages[digit] = Image.createImage(StringTable.lookupEntry() + GameScreen3.digitImagePrefix + digit + GameScreen3.imageSuffix);
                }
            }
            catch (Exception ex) {
                // A failed load is only printed; the images and sheets after it stay unset, and
                // later drawing depends on them.
                ex.printStackTrace();
            }
        }
        // Level setup runs only outside battle; entering a battle keeps the current map and rows.
        if (!inBattle) {
            if (isOnline) {
                // Online entry first removes map sprites of kind numberTable[21], which can shift
                // later sprites down while the loop index keeps moving forward.
                for (int i = GameScreen3.numberTable[0]; i < LevelMap.sprites.size(); ++i) {
                    final Sprite sprite;
                    if ((sprite = (Sprite) LevelMap.sprites.elementAt(i)).kind == GameScreen3.numberTable[21]) {
                        LevelMap.removeSprite(sprite);
                    }
                }
            }
            // Full setup runs only when this screen is not already current: sort sprites, show the
            // screen, build units for two variants, change level, drop the player from the map and
            // point the camera.
            if (GameScreen3.instance != GameState.currentScreen) {
                LevelMap.sortByY(LevelMap.sprites);
                getInstance().show();
                LevelMap.previousLevel = GameScreen3.numberTable[2];
                this.buildSlots(GameScreen3.numberTable[1]);
                this.buildSlots(GameScreen3.numberTable[6]);
                GameState.mapView.changeLevel(GameScreen3.numberTable[36]);
                LevelMap.removeSprite(GameMidlet.player);
                final GameScreen3 screen = getInstance();
                Camera.getInstance().setup(LevelMap.levelIndex);
                // Panel origin splits the leftover screen space using the same divisor the grid
                // uses.
                screen.panelLeft = (GameState.screenWidth - screen.panelWidth) / GameScreen3.numberTable[6];
                screen.panelY = (GameState.screenHeight - screen.panelHeight) / GameScreen3.numberTable[6];
                screen.rowSpacing = (byte) (GameScreen3.numberTable[37] * BaseScreen3.stepSize);
                // Short screens (image height at most numberTable[24]) get fixed smaller row
                // spacing and panel sizes in place of the scaled ones.
                if (GameState.screenImage.getHeight() <= GameScreen3.numberTable[24]) {
                    screen.rowSpacing = (byte) GameScreen3.numberTable[38];
                    screen.panelHeight = GameScreen3.numberTable[39];
                    screen.infoHeight = (screen.slotHeight = GameScreen3.numberTable[40]);
                }
                Camera.clamped = (GameScreen3.numberTable[0] != 0);
            }
            // Rows are placed at x numberTable[31] and spaced numberTable[20] apart from y
            // numberTable[41], added to the map, and the camera starts on row numberTable[6].
            this.items = null;
            this.items = items;
            if (items != null) {
                for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[14]; ++i) {
                    ((Sprite) this.items[i]).posX = GameScreen3.numberTable[31];
                    ((Sprite) this.items[i]).posY = GameScreen3.numberTable[41] + i * GameScreen3.numberTable[20];
                    LevelMap.sprites.addElement(this.items[i]);
                }
                Camera.getInstance().target = this.items[GameScreen3.numberTable[6]];
                this.selectedSlot = (byte) GameScreen3.numberTable[8];
            }
            // Outside battle the player is reset to x numberTable[0]; in every mode its y is set
            // to numberTable[42] steps.
            GameMidlet.player.posX = (GameMidlet.player.startX = GameScreen3.numberTable[0]);
        }
        ((Sprite) GameMidlet.player).posY = (GameMidlet.player.startY = GameScreen3.numberTable[42] * BaseScreen3.stepSize);
        this.inBattle = inBattle;
        this.isOnline = isOnline;
        this.timeLeft = timeLeft;
        // Restarting the second clock here means timeLeft first drops one full second after entry.
        this.lastSecondMillis = System.currentTimeMillis();
        // Battle shows OK and retry and starts the intro countdown; outside battle retry always
        // shows, OK only offline and back only online.
        if (inBattle) {
            this.introTimer = (byte) GameScreen3.numberTable[43];
            super.tertiaryItem = null;
            super.secondaryItem = this.buttonOk;
            super.primaryItem = this.buttonRetry;
        }
        else {
            super.primaryItem = this.buttonRetry;
            super.secondaryItem = null;
            super.tertiaryItem = null;
            if (!isOnline) {
                super.secondaryItem = this.buttonOk;
                // Offline, each row's frames are replayed until the summed holds reach (timeLeft -
                // numberTable[10]) * numberTable[31]; e.g. holds {3, 4, 5}, offsets {2, 2, 2} and
                // a limit of 6 move x by 6 then 8, stop at 7 >= 6, and advance the frame index
                // twice.
                for (int i = GameScreen3.numberTable[0]; i < GameScreen3.numberTable[14]; ++i) {
                    int elapsed = GameScreen3.numberTable[0];
                    for (int frame = GameScreen3.numberTable[0]; frame < this.items[i].frameHolds.length; ++frame) {
                        elapsed += this.items[i].frameHolds[frame];
                        ((Sprite) this.items[i]).posX += this.items[i].frameOffsets[frame] * this.items[i].frameHolds[frame];
                        this.items[i].frameIndex4 += GameScreen3.numberTable[1];
                        if (elapsed >= (timeLeft - GameScreen3.numberTable[10]) * GameScreen3.numberTable[31]) {
                            break;
                        }
                    }
                }
            }
            else {
                // Online entry sends a select for the first row right away.
                Commands.getInstance().sendSelect(this.items[GameScreen3.numberTable[0]].turnCount);
                super.tertiaryItem = this.buttonBack;
            }
        }
        // A new empty message box replaces any earlier popup before ScreenGame.begin receives the
        // same mode values.
        this.popup = new MessageBox();
        ScreenGame.begin(this.items, this.timeLeft, this.inBattle, this.isOnline);
    }

    private void handleBack() {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // Priority: a chosen grid cell wins and sends its value, then the corner box, then a
        // tapped left cell, then a chosen row; only one action runs per call.
        if (this.selectedCol != GameScreen3.numberTable[2]) {
            Commands.getInstance().sendValue(this.items[this.selectedRow].turnCount, this.gridValues[this.selectedCol]);
            this.selectedCol = GameScreen3.numberTable[2];
            this.selectedRow = GameScreen3.numberTable[2];
            this.isEditing = (GameScreen3.numberTable[0] != 0);
            // After sending, the selection and edit mode are cleared before event numberTable[18]
            // is fired.
            this.onEvent(GameScreen3.numberTable[18]);
        }
        else if (this.bonusFlag > 0) {
            this.bonusFlag = (byte) GameScreen3.numberTable[0];
            this.isEditing = (GameScreen3.numberTable[0] != 0);
            this.selectedRow = GameScreen3.numberTable[2];
        }
        else if (this.selectedSlotRow != GameScreen3.numberTable[2]) {
            // Sends the tapped row's turnCount, then clears selectedSlotRow so a later release
            // does not send it again.
            Commands.getInstance().sendSelect(this.items[this.selectedSlotRow].turnCount);
            this.selectedSlotRow = GameScreen3.numberTable[2];
        }
        else if (this.selectedRow != GameScreen3.numberTable[2]) {
            // A chosen row with nothing else pending opens the grid and swaps in the help and next
            // buttons.
            this.isEditing = (GameScreen3.numberTable[1] != 0);
            super.tertiaryItem = this.buttonHelp;
            super.primaryItem = null;
            super.secondaryItem = this.buttonNext;
        }
    }

    public final void showItemMessage(final String message) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        final Vector<Sprite> candidates = new Vector<Sprite>();
        int left = Camera.getInstance().currentX;
        // In battle or offline the search window starts screenWidth / numberTable[8] further right
        // than the camera.
        if (this.inBattle || !this.isOnline) {
            left += GameState.screenWidth / GameScreen3.numberTable[8];
        }
        for (int i = GameScreen3.numberTable[0]; i < LevelMap.sprites.size(); ++i) {
            final Sprite sprite;
            // Sprite x is scaled by stepSize to screen pixels before comparing with the window;
            // only kind numberTable[3] sprites qualify.
            if ((sprite = (Mover) LevelMap.sprites.elementAt(i)).kind == GameScreen3.numberTable[3] && sprite.posX * BaseScreen3.stepSize > left && sprite.posX * BaseScreen3.stepSize < left + GameState.screenWidth) {
                candidates.addElement(sprite);
            }
        }
        // One random match gets the message; with no match nothing is shown.
        if (candidates.size() > 0) {
            ((Unit) candidates.elementAt(MathUtils.randomInt(candidates.size()))).current = new MessageBox(GameScreen3.numberTable[45], message, (byte) GameScreen3.numberTable[0]);
        }
    }

    @Override
    public final void onTextEntered(final String line) {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        // An empty line is ignored; otherwise the popup is centred horizontally above the bottom
        // bar and the menu, and the line is sent.
        if (!line.equals("")) {
            this.popup = new MessageBox(GameScreen3.numberTable[45], line, (byte) GameScreen3.numberTable[0]);
            this.popup.x = GameState.centerX;
            this.popup.y = GameState.screenHeight - this.popup.height - BaseScreen.bottomBarHeight - GameScreen.getInstance().menu.anchorY;
            final Commands commands = Commands.getInstance();
            // Command order is open, write, finish, the same order used by event 0.
            commands.open((byte) GameScreen3.numberTable[3]);
            commands.writeString(line);
            commands.finish();
        }
    }

    @Override
    public final void show() {
        if (GameScreen3.opGuard != GameScreen3.opGuard)
            ;
        super.show();
    }
}
