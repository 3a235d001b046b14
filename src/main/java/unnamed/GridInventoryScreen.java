/*
 * Shows a scrolling grid of Unit2 entries for one levelId, lets the player move a cursor over it
 * and act on the selected cell, and sends the chosen actions out through PacketWriter. The static
 * block decodes the strings first and then unpacks layout integers from one of them into
 * constants, on which sizing, modes and flags all depend. The constructor sizes cells and columns
 * from the screen width. setItems must supply the Vector before layoutGrid, drawCells or onCommand
 * use it, and layoutGrid passes the resulting geometry to the shared grid cursor. show loads icons
 * once and resets per-visit state, paint draws title, cells and menu overlay, and onCommand and
 * onSelect route soft-key and dialog results.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * getInstance lazily creates and returns a shared instance; the three MenuItem slots set in the
 * constructor are the soft keys that paint passes to the overlay.
 */
public final class GridInventoryScreen extends BaseScreen {

    public static GridInventoryScreen instance;
    private static String titlePrefix;
    private static String cellImagePath;
    private static String markImagePath;
    private static String stampImagePath;

    private static Image cellIcon;
    private static Image markIcon;
    private static Image overlayIcon;
    private static Image stampIcon;
    public static Image selectionImage;

    public static SpriteSheet spriteRenderer;

    /**
     * Elements are read as Unit2; a cell's position in this Vector is its grid slot and the index
     * that mode is compared against.
     */
    Vector items;
    /**
     * Sent with several packets and appended to the title in paint.
     */
    public byte levelId;

    /**
     * Side of a square cell in pixels; set in the constructor and used for every position in
     * drawCells and layoutGrid.
     */
    private short cellSize;
    private int columns;
    /**
     * Overwritten by layoutGrid, so the constructor's value only holds until layout runs.
     */
    private int offsetY;
    int rowOffset;

    /**
     * Built when an instance is created, after the static block has filled constants; setMode
     * activates it when the already-selected cell is selected again, and it becomes the secondary
     * soft key when screenMode is 0.
     */
    private MenuItem actionButton = new MenuItem(StringTable.errorMessage,
            constants[1]);
    private static String rankingTitle;

    /**
     * Static and shared by all instances; show passes it to loadAvatar, and drawCells shows the
     * rank badge only while it equals defaultMode.
     */
    public static byte viewMode;
    public static byte defaultMode;
    public static byte altMode;
    private int offsetX;
    private static String purchaseDialogKey;
    private static String overlayImagePath;

    private static String constantsSource;
    /**
     * Filled by initConstants from constantsSource; every index used in this class must be below
     * its length.
     */
    private static int[] constants;

    private static int guardFlag;

    static {
        // Order matters: initConstants reads constantsSource, which initStrings decodes, and the
        // mode fields below read constants.
        initStrings();
        initConstants();
        defaultMode = (byte) constants[1];
        altMode = (byte) constants[2];
        viewMode = defaultMode;
    }

    public GridInventoryScreen() {
        super.tertiaryItem = new MenuItem(StringTable.itemsLabel, constants[2]);
        // With a nonzero screenMode the secondary soft key is a fresh item; otherwise the
        // actionButton built at field initialisation is reused.
        if (GameState.screenMode != 0)
            secondaryItem = new MenuItem(StringTable.appVersion,

                    constants[3]);
        else
            secondaryItem = actionButton;
        super.primaryItem = new MenuItem(StringTable.pathSeparator,
                constants[4]);
        // Starts as a multiple of the shared step size and is replaced in the two screen modes
        // tested next; when screenMode is 0 the width is divided by constants[7], then by
        // constants[9] if the cell came out below constants[8], and finally by constants[2] on
        // widths under constants[10], the last test winning.
        cellSize = (short) (constants[5] * BaseScreen3.stepSize);
        if (GameState.screenMode == constants[1])
            cellSize = (short) constants[6];
        else if (GameState.screenMode == 0) {
            cellSize = (short) ((GameState.screenWidth) / constants[7]);
            if (cellSize < constants[8])
                cellSize = (short) ((GameState.screenWidth)
                        / constants[9]);
            if (GameState.screenWidth < constants[10])
                cellSize = (short) ((GameState.screenWidth)
                        / constants[2]);
        }
        // As many whole cells as fit in the width plus constants[1], then reduced once by
        // constants[1] if that row would exceed the width less cellSize/constants[2]; for a 240
        // pixel width and 40 pixel cells the first term is 6.
        columns = ((GameState.screenWidth) / cellSize)
                + constants[1];
        if (columns * cellSize > (GameState.screenWidth)
                - (cellSize / constants[2]))
            columns -= constants[1];
        // Default insets are cellSize/constants[2] on both axes, with an extra constants[11]
        // downwards.
        offsetX = cellSize / constants[2];
        offsetY = cellSize / constants[2];
        offsetY += constants[11];
        // When the grid is narrower than the screen, the leftover width divided by constants[2] is
        // added to the horizontal inset.
        if (GameState.screenWidth > columns * cellSize)
            offsetX = (GameState.screenWidth - columns * cellSize)
                    / constants[2] + (cellSize / constants[2]);
    }

    @Override
    public final void handleInput() {
        if (guardFlag != guardFlag);
        // While the board is listening and screenMode is nonzero, input returns here and never
        // reaches the base handler.
        if (BoardScreen.listening && GameState.screenMode != 0) {
            Painter renderer = GameState.boardRenderer;
            MenuItem first = super.primaryItem;
            MenuItem second = this.secondaryItem;
            MenuItem third = super.tertiaryItem;
            return;
        }
        super.handleInput();
    }

    public final void openPurchaseDialog() {
        if (guardFlag != guardFlag);
        // Confirmation dialog keyed by the decoded purchaseDialogKey; its PurchaseListener gets
        // this screen to act on the answer.
        GameState.showConfirm(purchaseDialogKey, new PurchaseListener(
                this));
    }

    // Unpacks each group of four chars into one int.
    private static void initConstants() {
        if (guardFlag != guardFlag);
        String str = constantsSource;
        // Integer division drops any trailing chars that don't complete a group of four.
        constants = new int[str.length() / 4];
        // Big-endian: the first char of a group lands in the top byte, so chars with values 0, 0,
        // 1, 2 give (1<<8)|2 = 258.
        for (int j = 0; j < constants.length; j++)
            constants[j] = ((str.charAt(j * 4) << 24)
                    | (str.charAt(1 + j * 4) << 16)
                    | (str.charAt(2 + j * 4) << 8) | str.charAt(j * 4 + 3));
    }

    @Override
    public final void onEnter() {
        // Flushes pending state, then runs resetState, which sends a packet and flushes again.
        if (guardFlag != guardFlag);
        GameState.flush();
        resetState();
    }

    @Override
    public final void setMode(final int index, final boolean select) {

        if (guardFlag != guardFlag)
            ;
        // Selecting the cell that is already current counts as confirming it and fires
        // actionButton; this runs before the range check below.
        if ((select) && (mode == index)) {
            if (actionButton != null) {
                actionButton.activate();
            }
        }
        // Out-of-range indices never reach the base class, so mode stays usable for elementAt in
        // drawCells and onCommand.
        if ((index >= 0) && (index < items.size())) {
            super.setMode(index, select);
        }
    }

    @Override
    public final void onSelect(final int command, final int arg) {
        if (guardFlag != guardFlag);
        // Commands 3 and 7 do the same thing, and any command not listed is ignored; arg is never
        // read.
        switch (command) {
        case 1:
            // Command 1 alerts the player and then sends levelId.
            GameState.showAlert(StringTable.noSelectionMessage);
            PacketWriter.getInstance().sendFlagWithByte(levelId);
            break;
        case 3:
            GameState.flush();
            // Opens the screen chosen by the player's current turnCount.
            Commands.getInstance().openScreen(
                    GameMidlet.player.turnCount);
            break;
        case 4:
            resetState();
            break;
        case 5:
            GameState.flush();
            PacketWriter.getInstance().sendFlagTwo();
            break;
        case 6:
            showHelp();
            break;
        case 7:
            GameState.flush();
            Commands.getInstance().openScreen(
                    GameMidlet.player.turnCount);
            break;
        }

    }

    public final void layoutGrid() {
        // Must run after setItems, since it reads items, and needs columns above zero for the
        // divisions.
        if (guardFlag != guardFlag);
        // Ceiling division: 10 items in 4 columns give 10/4 = 2 rows, and the remainder 2 adds a
        // third.
        int rows = this.items.size() / this.columns;
        if (this.items.size() % this.columns != 0)
            rows++;
        // Replaces the constructor's vertical inset with a step-size multiple, or with
        // constants[17] on screens narrower than constants[16]; drawCells then uses this value.
        this.offsetY = (constants[15] * BaseScreen3.stepSize);
        if (GameState.screenWidth < constants[16])
            this.offsetY = constants[17];
        // Arguments are, in order, the origin pulled back by cellSize/constants[2] on both axes,
        // cell width and height, columns*cellSize, rows of cells plus constants[11],
        // columns*cellSize again, the screen height left below the origin less constants[7], and
        // the item count.
        GameState.gridCursor.setup(
                this.offsetX - this.cellSize / constants[2],

                this.offsetY - this.cellSize / constants[2],
                this.cellSize, this.cellSize, this.columns * this.cellSize,
                this.cellSize * rows + constants[11], this.columns * this.cellSize,
                GameState.screenHeight - (this.offsetY - this.cellSize
                        / constants[2]) - constants[7],
                this.items.size());
    }

    public final void setItems(final Vector newItems) {
        if (guardFlag != guardFlag);
        // Stores the caller's Vector reference, so later changes to it show up in the grid; layout
        // is not recomputed here.
        items = newItems;
    }

    private static void initStrings() {
        if (guardFlag != guardFlag);
        // Every field set here is static and read by show, paint, onCommand, openPurchaseDialog or
        // initConstants.
        cellImagePath = decodeString(new byte[] {});
        markImagePath = decodeString(new byte[] {});
        overlayImagePath = decodeString(new byte[] {});
        stampImagePath = decodeString(new byte[] {});
        rankingTitle = decodeString(new byte[] {});
        byte[] keyBytes = new byte[109];
        keyBytes[0] = (byte) -70;
        keyBytes[1] = (byte) 50;
        keyBytes[2] = (byte) -67;
        keyBytes[3] = (byte) -41;
        keyBytes[4] = (byte) 72;
        keyBytes[5] = (byte) 103;
        keyBytes[6] = (byte) -2;
        keyBytes[7] = (byte) -101;
        keyBytes[8] = (byte) 28;
        keyBytes[9] = (byte) -88;
        keyBytes[10] = (byte) -70;
        keyBytes[11] = (byte) 58;
        keyBytes[12] = (byte) 33;
        keyBytes[13] = (byte) -110;
        keyBytes[14] = (byte) -92;
        keyBytes[15] = (byte) 39;
        keyBytes[16] = (byte) -127;
        keyBytes[17] = (byte) -25;
        keyBytes[18] = (byte) 18;
        keyBytes[19] = (byte) -41;
        keyBytes[20] = (byte) 27;
        keyBytes[21] = (byte) 106;
        keyBytes[22] = (byte) 58;
        keyBytes[23] = (byte) -19;
        keyBytes[24] = (byte) -42;
        keyBytes[25] = (byte) -14;
        keyBytes[26] = (byte) -119;
        keyBytes[27] = (byte) -126;
        keyBytes[28] = (byte) 14;
        keyBytes[29] = (byte) -5;
        keyBytes[30] = (byte) 78;
        keyBytes[31] = (byte) -51;
        keyBytes[32] = (byte) 42;
        keyBytes[33] = (byte) -56;
        keyBytes[34] = (byte) -38;
        keyBytes[35] = (byte) -8;
        keyBytes[36] = (byte) -56;
        keyBytes[37] = (byte) 57;
        keyBytes[38] = (byte) -70;
        keyBytes[39] = (byte) 30;
        keyBytes[40] = (byte) 124;
        keyBytes[41] = (byte) -55;
        keyBytes[42] = (byte) 56;
        keyBytes[43] = (byte) 101;
        keyBytes[44] = (byte) 45;
        keyBytes[45] = (byte) 120;
        keyBytes[46] = (byte) -60;
        keyBytes[47] = (byte) -14;
        keyBytes[48] = (byte) -94;
        keyBytes[49] = (byte) -68;
        keyBytes[50] = (byte) -91;
        keyBytes[51] = (byte) -67;
        keyBytes[52] = (byte) 115;
        keyBytes[53] = (byte) -108;
        keyBytes[54] = (byte) -19;
        keyBytes[55] = (byte) 63;
        keyBytes[56] = (byte) 63;
        keyBytes[57] = (byte) 82;
        keyBytes[58] = (byte) -120;
        keyBytes[59] = (byte) 77;
        keyBytes[60] = (byte) 75;
        keyBytes[61] = (byte) -31;
        keyBytes[62] = (byte) -84;
        keyBytes[63] = (byte) 97;
        keyBytes[64] = (byte) -110;
        keyBytes[65] = (byte) -117;
        keyBytes[66] = (byte) -3;
        keyBytes[67] = (byte) -108;
        keyBytes[68] = (byte) 34;
        keyBytes[69] = (byte) -89;
        keyBytes[70] = (byte) 62;
        keyBytes[71] = (byte) -88;
        keyBytes[72] = (byte) -94;
        keyBytes[73] = (byte) 113;
        keyBytes[74] = (byte) 69;
        keyBytes[75] = (byte) 118;
        keyBytes[76] = (byte) -54;
        keyBytes[77] = (byte) 81;
        keyBytes[78] = (byte) -54;
        keyBytes[79] = (byte) -50;
        keyBytes[80] = (byte) -116;
        keyBytes[81] = (byte) -107;
        keyBytes[83] = (byte) -99;
        keyBytes[84] = (byte) -11;
        keyBytes[85] = (byte) 8;
        keyBytes[86] = (byte) -66;
        keyBytes[87] = (byte) 31;
        keyBytes[88] = (byte) -95;
        keyBytes[89] = (byte) -118;
        keyBytes[90] = (byte) 72;
        keyBytes[91] = (byte) 107;
        keyBytes[92] = (byte) 66;
        keyBytes[93] = (byte) -64;
        keyBytes[94] = (byte) 95;
        keyBytes[95] = (byte) 40;
        keyBytes[96] = (byte) -70;
        keyBytes[97] = (byte) -41;
        keyBytes[98] = (byte) -37;
        keyBytes[99] = (byte) 106;
        keyBytes[100] = (byte) 20;
        keyBytes[101] = (byte) 1;
        keyBytes[102] = (byte) 125;
        keyBytes[103] = (byte) -69;
        keyBytes[104] = (byte) -81;
        keyBytes[105] = (byte) 37;
        keyBytes[106] = (byte) -60;
        keyBytes[107] = (byte) 93;
        keyBytes[108] = (byte) 86;
        purchaseDialogKey = decodeString(keyBytes);
        titlePrefix = decodeString(new byte[] {});
        constantsSource = decodeString(new byte[] {});
    }

    @Override
    public final void update() {
        // Overrides the base per-frame update with no work.
        if (guardFlag != guardFlag);
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        if (guardFlag != guardFlag);
        // The payload is everything but the last two bytes.
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = new byte[] { 17, 23, -49, -29, -58, -72, 0, -110, 110, 88,
                -65, 59, 15, -112, -55, 49 };
        // Each byte is XORed with (index*13)&255 and with key[(index*7+3)&15], then key[index&15]
        // is subtracted, all modulo 256; both key indexes cycle through the 16-byte key.
        for (int index = 0; index < len; index++) {
            decoded[index] = (byte) ((((encoded[index] & 255)
                    ^ ((index * 13) & 255)
                    ^ (key[(index * 7 + 3) & 15] & 255))
                    - (key[index & 15] & 255)) & 255);
        }

        int checksum = 0;
        for (int pos = 0; pos < len; pos++) {
            // A base-31 rolling hash kept to 16 bits: decoded bytes 1 and 2 give 1, then 1*31+2 =
            // 33.
            checksum = (checksum * 31 + (decoded[pos] & 255)) & 65535;
        }
        // Stored big-endian: the second-last byte is the high half.
        int stored = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
        if (checksum != stored) {
            return "";
        }
        try {
            // Bytes are read as UTF-8, and any failure there also yields "".
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Static, so it acts on shared state only: wrap-around on the shared grid cursor follows
     * constants[0], then the third flag packet is sent and flushed; onEnter, onSelect command 4
     * and onCommand event 2 call it.
     */
    private static void resetState() {

        if (guardFlag != guardFlag)
            ;
        GameState.gridCursor.wrapAround = constants[0] != 0;

        PacketWriter.getInstance().sendFlagThree();
        GameState.flush();

    }

    @Override
    public final void show() {

        if (guardFlag != guardFlag)
            ;
        // The grid refresh and transition run before the cursor index is reset to constants[0].
        BoardScreen.refreshGrid();
        BaseScreen.drawTransition();
        mode = constants[0];
        GameState.boardRenderer.loadAvatar(viewMode);
        // Icons are static and loaded only while cellIcon is null; each path is the
        // StringTable.lookupEntry() prefix plus a decoded file name.
        if (cellIcon == null) {
            try {
                cellIcon = Image.createImage(StringTable
                        .lookupEntry()
                        + cellImagePath);
                markIcon = Image.createImage(StringTable
                        .lookupEntry()
                        + markImagePath);
                overlayIcon = Image.createImage(StringTable
                        .lookupEntry()
                        + overlayImagePath);
                stampIcon = Image
                        .createImage(StringTable.lookupEntry()
                                + stampImagePath);
            } catch (IOException iox) {
                // A failed load is printed and not rethrown, so show carries on and the icons
                // after the failing one stay as they were.
                iox.printStackTrace();
            }
        }
        // These per-visit flags, and the level mode given to Settings2, are set before super.show
        // runs.
        GameState.loadFlag = constants[1];
        cursorHidden = constants[1] != 0;
        ((Mover) GameMidlet.player).flagged = constants[0] != 0;
        Settings2.setMode(levelId);
        super.show();

    }

    protected final void confirmExit() {
        // Opens the shared message dialog with an ExitAction bound to this screen, which handles
        // the answer.
        if (guardFlag != guardFlag);
        GameState.messageDialog.showWithFont(StringTable.defaultCharsetName,
                new ExitAction(this), constants[0]);
    }

    @Override
    public final void onCommand(int event, int index) {
        if (guardFlag != guardFlag);
        switch (event) {
        case 1: {
            // Event 1 acts on the cell under the cursor, so mode must index items.
            Unit2 unit = (Unit2) items
                    .elementAt(mode);

            // When purchasing is allowed and the unit's amount exceeds the player's stat at
            // constants[9], the purchase dialog opens on the shared instance rather than
            // necessarily this one; otherwise an active unit gets a select dialog and any other
            // unit sends levelId with its status.
            if (GameScreen2.canPurchase
                    && (unit.amount > GameMidlet.player.stats[constants[9]])) {
                getInstance().openPurchaseDialog();
            } else if (unit.active) {
                GameState.messageDialog.showWithFont(
                        StringTable.selectLabel,
                        new SelectItemTask(this),
                        constants[2]);
            } else {
                PacketWriter.getInstance().sendBytesAndString(
                        levelId, unit.status, "");
                GameState.flush();
            }

            break;
        }
        case 2: {
            resetState();
            break;
        }
        case 3: {
            // Routes through onSelect with command constants[1] and argument constants[12].
            onSelect(constants[1], constants[12]);
            break;
        }
        case 4: {
            showHelp();
            break;
        }
        case 5: {
            GameState.flush();
            PacketWriter.getInstance().sendFlagTwo();
            break;
        }
        case 6: {

            // Builds a four-entry list, including GameScreen2's menuButton, and hands it to
            // ScrollMenu2 with constants[0].
            Vector vector;
            (vector = new Vector()).addElement(new MenuItem(
                    StringTable.appVersion,
                    constants[3]));

            vector.addElement(new MenuItem(rankingTitle,

                    constants[4]));

            vector.addElement(GameScreen2.getInstance().menuButton);
            vector.addElement(new MenuItem(
                    StringTable.extraLabel,

                    constants[13]));

            ScrollMenu2.getInstance().setItemsList(
                    vector, constants[0]);

            break;
        }
        default:
            break;
        }
    }

    private void drawCells(Graphics graphics) {
        // Draws only the rows near the scroll position, after shifting the origin by the insets
        // and then up by GridCursor.snapX.
        if (guardFlag != guardFlag);
        graphics.translate(this.offsetX, this.offsetY);
        graphics.translate(constants[0], -GridCursor.snapX);
        // The first index drawn is one row before the top visible row: with snapX 100, 40 pixel
        // cells and 5 columns, 100/40 = 2 rows, 2*5 = 10, minus 5 gives item 5; negative results
        // become constants[0].
        int n = GridCursor.snapX / this.cellSize * this.columns - this.columns;
        if (n < 0)
            n = constants[0];
        // The end index adds a screen height of rows, columns shifted left by constants[1] and one
        // more row, then is capped at the item count so elementAt stays in range.
        int max = n
                + (GameState.screenHeight / this.cellSize * this.columns)
                + (this.columns << constants[1]) + this.columns;
        if (max > this.items.size())
            max = this.items.size();
        int i = n;
        while (i < max) {
            // Coordinates are relative to the translated origin: item 7 in 5 columns of 40 pixels
            // sits at x 80, y 40.
            final int x1 = (i % this.columns) * this.cellSize;
            final int y1 = (i / this.columns) * this.cellSize;
            Unit2 unit = (Unit2) this.items
                    .elementAt(i);
            // The selection image is skipped only while the game is paused and the cursor is
            // hidden.
            if (!GameState.paused || !cursorHidden) {
                if (i == mode) {
                    graphics
                            .drawImage(GridInventoryScreen.selectionImage, x1,
                                    y1, constants[9]);
                }
            }
            Registry.avatarSheet.drawFrame(unit.kind, x1, y1,
                    constants[0], constants[9], graphics);
            // The upper-left badge shows the unit's status; the name is drawn above the cell
            // centre only when amount is positive.
            graphics.drawImage(cellIcon, x1
                    - (this.cellSize / constants[7]), y1
                    - (constants[14] * BaseScreen3.stepSize),
                    constants[9]);
            GameState.font.drawText(graphics,
                    new StringBuilder().append(unit.status).toString(), x1
                            - (this.cellSize / constants[7]), y1
                            - (constants[14] * BaseScreen3.stepSize) - (BaseScreen3.pendingKey / constants[2]),
                    constants[2]);
            if (unit.amount > 0) {
                GameState.font.drawText(graphics, unit.name, x1,
                        y1 - (constants[14] * BaseScreen3.stepSize)
                                - (BaseScreen3.pendingKey / constants[2]),
                        constants[2]);
            }
            // The rank badge at the upper right appears only in the default view mode and for
            // ranks below constants[7].
            if (GridInventoryScreen.viewMode == GridInventoryScreen.defaultMode
                    && unit.rank < constants[7]) {
                graphics.drawImage(markIcon, x1
                        + (this.cellSize / constants[7]), y1
                        - (constants[14] * BaseScreen3.stepSize),
                        constants[9]);
                GameState.smallFont
                        .drawText(
                                graphics,
                                new StringBuilder().append(unit.rank)
                                        .toString(), x1
                                        + (this.cellSize / constants[7]), y1
                                        - (constants[14] * BaseScreen3.stepSize)
                                        - (BaseScreen3.pendingKey / constants[2]), constants[2]);
            }
            // Visible and active units get lower-left and lower-right corner marks, each drawn as
            // markIcon with a second icon on top.
            if (unit.visible) {
                graphics.drawImage(GridInventoryScreen.markIcon, x1
                        - (this.cellSize / constants[7]), y1
                        + (this.cellSize / constants[9]),
                        constants[9]);
                graphics.drawImage(GridInventoryScreen.overlayIcon, x1
                        - (this.cellSize / constants[7]), y1
                        + (this.cellSize / constants[9]),
                        constants[9]);
            }
            if (unit.active) {
                graphics.drawImage(GridInventoryScreen.markIcon, x1
                        + (this.cellSize / constants[7]), y1
                        + (this.cellSize / constants[9]),
                        constants[9]);
                graphics.drawImage(GridInventoryScreen.stampIcon, x1
                        + (this.cellSize / constants[7]), y1
                        + (this.cellSize / constants[9]),
                        constants[9]);
            }
            ++i;
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (guardFlag != guardFlag);
        // Drawing order sets layering: title, then cells, then the soft-key overlay on top, all
        // between beginPaint and endPaint.
        GameState.beginPaint(graphics);
        // The title joins titlePrefix, the shared ItemMenuScreen title, a space and levelId.
        ItemMenuScreen.drawTooltip(graphics, new StringBuilder(
                titlePrefix).append(
                ItemMenuScreen.title).append(" ").append(
                levelId).toString());
        drawCells(graphics);
        BoardScreen.paintOverlay(graphics, super.primaryItem,
                secondaryItem, super.tertiaryItem);
        GameState.endPaint(graphics);
    }

    public static GridInventoryScreen getInstance() {
        if (guardFlag != guardFlag);
        // Creates the instance on the first call and returns the stored one afterwards.
        if (instance == null)
            return instance = new GridInventoryScreen();
        return instance;
    }

    private void showHelp() {
        // Opens the shared message dialog with a ParseAmountAction bound to this screen and
        // constants[9].
        if (guardFlag != guardFlag);
        GameState.messageDialog.showWithFont(StringTable.proxyHostName,
                new ParseAmountAction(this), constants[9]);
    }

}
