/*
 * Shows a grid of selectable cells laid over whichever screen was current, and turns taps and key
 * presses into game commands. buildMenu, showActionMenu and onSelect cases 2 and 20 build a Vector
 * of MenuItem objects and pass it to layoutItems. layoutItems sizes the cells from the screen
 * width and orientation, puts every cell at one start offset, then calls show. Each frame, update
 * slides the cells toward their columns and paint draws the covered screen, the player, the
 * selected label and the grid. handleInput moves selectedIndex by pointer or keys, and a confirmed
 * choice goes through onCommand to the item's renderer or to onSelect. Every numeric literal is
 * read from a constants table that the static initializer fills from an encoded byte array, so the
 * instance field initializers rely on it having run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class ItemGridMenu extends BaseScreen {
    private boolean expanded;
    /**
     * Shared instance, created lazily by getInstance; showSettings compares the current screen
     * with this field directly, so it is null there until getInstance has run once.
     */
    public static ItemGridMenu instance;
    private int cellSize;
    private static String packedConstants;
    private static int[] constants;
    /**
     * Screen that was current when this menu was shown; it is updated and drawn underneath every
     * frame, and resetSelection shows it again to close the menu.
     */
    private BaseScreen menuItems;
    /**
     * When true, paint draws the selected cell with the plain panel state instead of the
     * highlighted one.
     */
    private boolean hideHighlight = constants[0] != 0;
    private int gridTop;
    private MenuItem menuItem;
    /**
     * Time of the last pointer hit on a cell, in tenths of a second (milliseconds divided by 100).
     */
    private long pressTime;
    private int selectedIndex;
    /**
     * Current horizontal offset of each cell from gridLeft, one entry per item; update animates
     * these toward their column positions, and both hit testing and painting use the animated
     * value.
     */
    private short[] cellX;
    private int gridLeft;
    private int padding;
    public boolean backdropVisible = constants[0] != 0;
    /**
     * Cell size plus the gap between cells, i.e. the distance from one column or row to the next.
     */
    private int cellStride;
    private int columns;
    /**
     * Set when a press lands on a cell; while set, the press handling below checks for the
     * confirming hit.
     */
    private boolean touching;
    private Vector items;
    public Position handler;

    public ItemGridMenu() {
        pressTime = 0L;
        expanded = constants[0] != 0;
        // Padding is a packed constant scaled by the shared step size, fixed at construction.
        padding = constants[2] * BaseScreen3.stepSize;
    }

    public static ItemGridMenu getInstance() {
        if (instance == null) {
            instance = new ItemGridMenu();
        }
        return instance;
    }

    /**
     * Does nothing without an active unit; otherwise builds the seven fixed labelled cells, each
     * with a command number and a second value, adds listener-entry cells and lays them all out,
     * replacing the current grid.
     */
    public final void buildMenu() {
        if (GameScreen2.activeUnit != null) {
            expanded = constants[0] != 0;

            Vector items = new Vector();
            items.addElement(createLabelItem(Strings.infoText, constants[3], constants[22]));
            items.addElement(createLabelItem(Strings.equipText, constants[13], constants[6]));
            items.addElement(createLabelItem(Strings.skillText, constants[9], constants[12]));
            items.addElement(createLabelItem(Strings.bagText, constants[10], constants[13]));
            items.addElement(createLabelItem(Strings.tradeText, constants[11], constants[20]));
            items.addElement(createLabelItem(Strings.partyText, constants[12], constants[14]));
            items.addElement(createLabelItem(Strings.friendText, constants[22], constants[23]));

            if (GameScreen2.listenerList.size() > 0) {
                // Only listener entries whose kind matches a packed constant get a cell; the loop
                // index is handed to the cell along with the entry so its position in listenerList
                // travels with it.
                for (int i = constants[0]; i < GameScreen2.listenerList.size(); ++i) {
                    ScrollText entry = (ScrollText) GameScreen2.listenerList.elementAt(i);
                    if (entry.kind == constants[1]) {
                        items.addElement(new ThirdLabelView(this, entry.title, constants[24], i, entry));
                    }
                }
            }

            layoutItems(items);
        }
    }

    /**
     * Closes the menu by showing the covered screen again, clears the active unit's flag, drops
     * the tertiary soft-key item and ends any touch; it assumes menuItems was recorded by an
     * earlier show.
     */
    private void resetSelection() {
        menuItems.show();
        if (GameScreen2.activeUnit != null) {
            ((Mover) GameScreen2.activeUnit).flagged = constants[0] != 0;
        }
        expanded = constants[0] != 0;
        tertiaryItem = null;
        touching = constants[0] != 0;
    }

    @Override
    public final void handleInput() {
        if (GameState.pointerPressed) {
            // Cells are tested from last to first; cell idx sits at row idx / columns, so with 4
            // columns cell 6 is hit-tested at x = cellX[6] + gridLeft and y = gridTop +
            // cellStride.
            int selected = constants[0];
            int idx = items.size() - constants[1];
            while (idx >= 0) {
                if (GameState.hitTest(cellX[idx] + gridLeft,
                        gridTop + idx / columns * cellStride,
                        cellSize, cellSize)) {
                    selectedIndex = idx;
                    touching = constants[1] != 0;
                    hideHighlight = constants[0] != 0;
                    selected = constants[1];
                    pressTime = System.currentTimeMillis() / 100L;
                    break;
                }
                --idx;
            }
            // A press that lands on no cell closes the menu.
            if (selected == 0) {
                resetSelection();
            }
        }

        if (touching) {
            // Once more than 10 tenths of a second (one second) have passed since the press, the
            // highlight flag is reset.
            if (System.currentTimeMillis() / 100L - pressTime > 10L) {
                hideHighlight = constants[0] != 0;
            }
            // GameState.pointerPressed is still set from the same press here, so it is hit-tested
            // again; only a hit on selectedIndex closes the menu and sends the confirm command.
            if (GameState.pointerPressed) {
                touching = constants[0] != 0;
                hideHighlight = constants[1] != 0;

                int idx = items.size() - constants[1];
                while (idx >= 0) {
                    if (GameState.hitTest(cellX[idx] + gridLeft,
                            gridTop + idx / columns * cellStride,
                            cellSize, cellSize)) {
                        if (idx == selectedIndex) {
                            resetSelection();
                            onCommand(constants[1], constants[16]);
                        }
                        break;
                    }
                    --idx;
                }

                // Consuming the press stops the base class and other screens from handling it
                // again.
                GameState.pointerPressed = constants[0] != 0;
            }
        }

        // One key steps back by one, wrapping from the first item to the last; the next steps
        // forward, wrapping from the last to the first.
        if (GameState.isKeyPressed(constants[4])) {
            selectedIndex -= constants[1];
            if (selectedIndex < 0) {
                selectedIndex = items.size() - constants[1];
            }
        } else if (GameState.isKeyPressed(constants[7])) {
            selectedIndex += constants[1];
            if (selectedIndex >= items.size()) {
                selectedIndex = constants[0];
            }
        } else if (GameState.isKeyPressed(constants[6])) {
            // Moving a row back from the top row jumps to the same column of the bottom row, and
            // only if that cell exists: with 10 items and 4 columns, index 1 gives -3 + 12 = 9 and
            // is taken, while index 3 gives 11, which is out of range, so the selection stays.
            int newIndex = selectedIndex - columns;
            if (newIndex < 0) {
                newIndex += (items.size() / columns) * columns + columns;
                if (newIndex < items.size()) selectedIndex = newIndex;
            } else {
                selectedIndex = newIndex;
            }
        } else if (GameState.isKeyPressed(constants[10])) {
            // Moving a row forward past the end wraps to the same column of the top row: with 10
            // items and 4 columns, index 7 becomes 11, and 11 % 4 = 3.
            selectedIndex += columns;
            if (selectedIndex >= items.size()) {
                selectedIndex %= columns;
            }
        }

        super.handleInput();
    }

    /**
     * Takes ownership of the given Vector as the grid contents and recomputes all geometry from
     * the screen size, so it must run again whenever the list or the screen size changes.
     */
    public final void layoutItems(Vector items) {
        this.items = items;
        if (GameState.landscape) {
            // In landscape the cell size grows with the step size; in portrait it is one fixed
            // constant.
            cellSize = constants[28] * BaseScreen3.stepSize + (BaseScreen3.stepSize - constants[1]) * constants[26];
            if (GameState.stage == constants[1] && GameState.screenWidth > constants[29]) {
                cellSize += constants[26];
            }
        } else {
            cellSize = constants[30];
        }
        cellStride = cellSize + constants[6] * BaseScreen3.stepSize;
        gridTop = BaseScreen3.lastKey << constants[1];
        gridLeft = constants[0];
        // columns is how many whole strides fit across the screen.
        columns = GameState.screenWidth / cellStride;
        // When every item fits in a single row, that row is centred by its own width; otherwise
        // the full columns are centred and the last row stays left-aligned with them.
        if (items.size() * cellStride < GameState.screenWidth) {
            gridLeft = (GameState.screenWidth - items.size() * cellStride) / constants[6];
        } else {
            gridLeft = (GameState.screenWidth - columns * cellStride) / constants[6];
        }
        // Every cell starts at the same offset, so update animates each one from there into its
        // column.
        cellX = new short[items.size()];
        for (int i = constants[0]; i < cellX.length; ++i) {
            cellX[i] = (short) constants[31];
        }
        // A selection left over from a longer list is reset so paint and onCommand never index
        // past the new list.
        if (selectedIndex >= items.size()) {
            selectedIndex = constants[0];
        }
        expanded = constants[0] != 0;
        if (GameScreen2.activeUnit != null && GameState.stage > 0) {
            ((Mover) GameScreen2.activeUnit).flagged = constants[1] != 0;
        }
        // Outside stage 0, the grid is placed up from the screen bottom by a height derived from
        // the row count, overriding the gridTop set above.
        if (GameState.stage > 0) {
            gridTop = GameState.screenHeight
                    - (items.size() / columns + constants[1]) * cellSize / constants[6];
        }
        // show records the covered screen before entering; menuItem is assigned in onShow and is
        // null until then.
        show();
        if (GameState.stage == 0) {
            tertiaryItem = menuItem;
        }
    }

    @Override
    public final void update() {
        // The covered screen keeps updating while the menu is open.
        menuItems.update();
        // cells slide toward their column position
        for (int i = constants[0]; i < cellX.length; ++i) {
            // Each frame a cell moves a fixed fraction of its remaining distance toward column (i
            // % columns) times cellStride; with 4 columns, cell 5 aims for x = cellStride. Integer
            // division truncates the step, so a cell stops once its remaining distance is smaller
            // than the divisor.
            if (cellX[i] != i % columns * cellStride) {
                cellX[i] = (short) (cellX[i] + (i % columns * cellStride - cellX[i]) / constants[8]);
            }
        }
    }

    @Override
    public final void onSelect(int cmd, int index) {
        ScrollText target;
        switch (cmd) {
            case 1:
                GameScreen2.getInstance().buildMenu();
                break;

            case 2: {
                // Cases 2 and 19 fill the same slots of this key table from packed constants; case
                // 2 shows one IconPairPanel per slot, passing the table and slot index to each.
                byte[] keyMap = new byte[constants[3]];
                keyMap[constants[0]] = (byte) constants[4];
                keyMap[constants[1]] = (byte) constants[5];
                keyMap[constants[6]] = (byte) constants[7];
                keyMap[constants[8]] = (byte) constants[9];
                keyMap[constants[4]] = (byte) constants[10];
                keyMap[constants[5]] = (byte) constants[3];
                keyMap[constants[7]] = (byte) constants[11];
                keyMap[constants[9]] = (byte) constants[12];
                keyMap[constants[10]] = (byte) constants[13];

                Vector keyItems = new Vector();
                for (int i = constants[0]; i < keyMap.length; i++) {
                    keyItems.addElement(new IconPairPanel(this, "", constants[14], i, keyMap, i));
                }
                handler = null;
                layoutItems(keyItems);
                break;
            }

            case 3:
                buildMenu();
                break;

            case 4:
                // awaitingAction is set before the request goes out, so the game waits for the
                // reply.
                GameScreen2.awaitingAction = constants[1] != 0;
                PacketSender.getInstance().sendId(GameMidlet.player.turnCount);
                break;

            case 5:
                ItemListScreen2.getInstance().reload(constants[0] != 0);
                break;

            case 6:
                backdropVisible = constants[0] != 0;
                ActionSender.getInstance().setMenuMode(GameMidlet.player.turnCount);
                break;

            case 7:
                GameScreen2.getInstance();
                GameScreen2.announceUnit(GameScreen2.activeUnit);
                break;

            case 8:
                ActionSender.getInstance().useAction(constants[15]);
                GameState.resetGame();
                break;

            case 9:
                GameScreen2.getInstance().onAttack();
                break;

            case 10:
                GameScreen2.getInstance();
                GameScreen2.onTurnEnd();
                break;

            case 11:
                GameScreen2.awaitingAction = constants[1] != 0;
                GameScreen2.getInstance();
                GameScreen2.showHeroInfo();
                break;

            case 12:
                GameScreen2.getInstance().refreshHud();
                break;

            case 13:
                GameScreen2.getInstance();
                GameScreen2.notifyUnitSelected();
                break;

            case 15:
                GameScreen2.getInstance().showSummary(GameMidlet.playerStats);
                break;

            case 16:
                // Cases 16 and 18 do the same lookup and request and differ only in which entry
                // kind they accept; without an active unit a constant stands in for its turn
                // count.
                target = (ScrollText) GameScreen2.listenerList.elementAt(index);
                if (target.kind == constants[1]) {
                    ActionSender.getInstance().showItem(target.speed, GameScreen2.activeUnit != null ? GameScreen2.activeUnit.turnCount : constants[16]);
                }
                break;

            case 17:
                ActionSender.getInstance().selectItem(index);
                break;

            case 18:
                target = (ScrollText) GameScreen2.listenerList.elementAt(index);
                if (target.kind == 0) {
                    ActionSender.getInstance().showItem(target.speed, GameScreen2.activeUnit != null ? GameScreen2.activeUnit.turnCount : constants[16]);
                }
                break;

            case 19: {
                byte[] keyMap = new byte[constants[3]];
                keyMap[constants[0]] = (byte) constants[4];
                keyMap[constants[1]] = (byte) constants[5];
                keyMap[constants[6]] = (byte) constants[7];
                keyMap[constants[8]] = (byte) constants[9];
                keyMap[constants[4]] = (byte) constants[10];
                keyMap[constants[5]] = (byte) constants[3];
                keyMap[constants[7]] = (byte) constants[11];
                keyMap[constants[9]] = (byte) constants[12];
                keyMap[constants[10]] = (byte) constants[13];

                // Slot 0 centres the camera on a fixed constant instead of the table value.
                if (index == 0) {
                    GameScreen2.getInstance();
                    GameScreen2.centerCamera(constants[4]);
                } else {
                    GameScreen2.getInstance();
                    GameScreen2.centerCamera(keyMap[index]);
                }
                break;
            }

            case 20:
                // Same guard as showActionMenu: only the two allowed player modes, and not while
                // Player2 is active.
                if ((GameMidlet.player.mode != 0 && GameMidlet.player.mode != constants[17]) || Player2.active) {
                    break;
                }

                if (LevelMap.selected != null && LevelMap.selected.kind == constants[5]) {
                    PacketSender.getInstance().sendSubject(((SwayingSprite) LevelMap.selected).spawnTime);
                    break;
                }

                Vector gameOptions = new Vector();
                MenuItem showStats = createLabelItem(Strings.statsTitle, constants[4], constants[18]);
                MenuItem endTurn = createLabelItem(Strings.endTurnTitle, constants[7], constants[19]);
                MenuItem setAutoEnd = createLabelItem(Strings.actionsTitle, constants[20], constants[19]);
                MenuItem help = createLabelItem(Strings.helpTitle, constants[21], constants[18]);

                // Cells are added in a different order from creation, so the grid shows stats,
                // help, actions, then end turn.
                gameOptions.addElement(showStats);
                gameOptions.addElement(help);
                gameOptions.addElement(setAutoEnd);
                gameOptions.addElement(endTurn);

                // The grid is not laid out while TabScreen is the current screen.
                if (GameState.currentScreen != TabScreen.getInstance()) {
                    getInstance().layoutItems(gameOptions);
                }
                break;

            case 21:
                ActionSender.getInstance().setMenuMode(GameMidlet.player.turnCount);
                backdropVisible = constants[1] != 0;
                break;
        }
    }

    /**
     * Opens the main action grid, unless the selected map object is of a kind that is sent to the
     * server instead, or is a unit whose turn count calls for a confirmation dialog.
     */
    public final void showActionMenu() {
        if (GameMidlet.player.mode == 0 || GameMidlet.player.mode == constants[17]) {
            if (Player2.active) {
                return;
            }

            if (LevelMap.selected != null && LevelMap.selected.kind == constants[5]) {
                PacketSender.getInstance().sendSubject(((SwayingSprite) LevelMap.selected).spawnTime);
            } else if (LevelMap.selected != null && LevelMap.selected.kind == 0 && ((Unit) LevelMap.selected).turnCount == constants[25]) {
                GameState.showConfirm(StringTable.confirmText, new DialogConfirmAction(this));
            } else {
                Vector actionItems = new Vector();

                MenuItem endTurn = createLabelItem(Strings.endTurnText, constants[1], constants[1]);
                MenuItem showStats = createLabelItem(Strings.statsText, constants[6], constants[0]);
                MenuItem setAutoEnd = createLabelItem(Strings.autoEndText, constants[8], constants[26]);
                MenuItem help = createLabelItem(StringTable.helpText, constants[26], constants[18]);
                MenuItem settings = createLabelItem(Strings.settingsText, constants[5], constants[27]);

                // The auto-end cell and the GameScreen2 menu button appear only in stage 0, and
                // the end-turn cell is left out when the player's state equals the same constant
                // that hides the player in paint.
                if (GameState.stage == 0) {
                    actionItems.addElement(setAutoEnd);
                }
                actionItems.addElement(help);
                actionItems.addElement(showStats);

                if (GameState.stage == 0) {
                    actionItems.addElement(GameScreen2.getInstance().menuButton);
                }
                if (((Mover) GameMidlet.player).state != constants[19]) {
                    actionItems.addElement(endTurn);
                }

                actionItems.addElement(settings);

                // Pending-list cells are added only outside stage 0, each with its index in
                // pendingList.
                if (GameState.stage > 0 && GameScreen2.pendingList != null && GameScreen2.pendingList.size() > 0) {
                    for (int i = constants[0]; i < GameScreen2.pendingList.size(); ++i) {
                        ScrollText entry = (ScrollText) GameScreen2.pendingList.elementAt(i);
                        actionItems.addElement(new SecondLabelView(this, entry.title, constants[18], i, entry));
                    }
                }

                if (GameScreen2.listenerList.size() > 0) {
                    for (int i = constants[0]; i < GameScreen2.listenerList.size(); ++i) {
                        ScrollText entry = (ScrollText) GameScreen2.listenerList.elementAt(i);
                        if (entry.kind == 0) {
                            actionItems.addElement(new FirstLabelView(this, entry.title, constants[27], i, entry));
                        }
                    }
                }

                if (GameState.currentScreen != TabScreen.getInstance()) {
                    handler = null;
                    getInstance().layoutItems(actionItems);
                }
            }
        }
    }

    /**
     * Wraps an Action in an IconItem so a cell can run code directly instead of going through
     * onSelect.
     */
    public final MenuItem createActionItem(String label, Action action, int color) {
        return new IconItem(this, label, action, color);
    }

    @Override
    public final void paint(Graphics g) {
        menuItems.drawContent(g);
        GameState.drawBackground(g);

        if (((Mover) GameMidlet.player).state != constants[19]) {
            // The player's map position is scaled by the step size and shifted by the camera
            // offset to get screen coordinates.
            GameMidlet.player.render(g,
                    ((Sprite) GameMidlet.player).posX * BaseScreen3.stepSize
                            - Camera.getInstance().currentX,
                    ((Sprite) GameMidlet.player).posY * BaseScreen3.stepSize
                            - Camera.getInstance().currentY, constants[0] != 0);
        }

        MenuItem current = (MenuItem) items
                .elementAt(selectedIndex);
        GameState.font.drawText(g, current.label, GameState.labelY,
                gridTop - constants[21], constants[6]);
        // After the translate, cell coordinates are relative to the grid origin, matching the
        // values in cellX.
        g.translate(gridLeft, gridTop);

        for (int i = items.size() - constants[1]; i >= 0; --i) {
            int state = constants[0];
            MenuItem item = (MenuItem) items.elementAt(i);

            // Only the selected cell gets the highlighted panel state, and only while
            // hideHighlight is false.
            if (i == selectedIndex && !hideHighlight) {
                state = constants[4];
            }

            // With 4 columns, cell 6 is drawn at x = cellX[6] and y = cellStride.
            GameState.boardRenderer.drawPanel(g,
                    cellX[i], i
                            / columns * cellStride,
                    cellSize, cellSize, state);
            // The item's content is offset inside its cell by cellStride divided by a packed
            // constant.
            item.draw(g,
                    cellStride / constants[6] + cellX[i], cellStride / constants[6] + i
                            / columns * cellStride);
        }

        super.paint(g);
    }

    /**
     * Builds a cell that carries a command number for onSelect and a second value.
     */
    private MenuItem createLabelItem(String label, int command, int color) {
        return new CellLayer(this, label, command, color);
    }

    /**
     * The decoded text has two bytes fewer than the input; each byte is unmixed with a
     * position-derived value and salt bytes, then checked against the two trailing bytes.
     */
    private static String decode(byte[] src) {
        int len = src.length - 2;
        byte[] decoded = new byte[len];
        byte[] salt = new byte[0];
        for (int i = 0; i < len; ++i) {
            decoded[i] = (byte) ((src[i] & 0xFF ^ (i * 13) & 0xFF ^ salt[i * 7 + 3 & 0xF] & 0xFF) - (salt[i & 0xF] & 0xFF) & 0xFF);
        }
        // the last two bytes hold a checksum of the decoded text
        int sum = 0;
        // Checksum is a base-31 polynomial kept to 16 bits: decoded bytes 1 and 2 give 1, then 33,
        // so the trailing bytes would have to be 0 and 33.
        for (int i = 0; i < len; ++i) {
            sum = sum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        // A mismatched checksum returns an empty string.
        if (sum != ((src[len] & 0xFF) << 8 | src[len + 1] & 0xFF)) {
            return "";
        }
        try {
            // UTF-8 decoding can yield fewer chars than bytes, which changes how many constants
            // initConstants extracts.
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void onCommand(int key, int index) {
        switch (key) {
            case 0:
                resetSelection();
                break;

            case 1:
                // The menu is closed first, so a command that opens another grid through
                // layoutItems starts from the covered screen.
                resetSelection();

                MenuItem item = (MenuItem) items.elementAt(selectedIndex);

                if (item.renderer != null) {
                    item.renderer.execute();
                } else {
                    onSelect(item.kind, item.argument);
                }
        }
    }

    @Override
    public final void onShow() {
        // Stage 0 gets a cancel soft key; other stages start with the highlight hidden.
        if (GameState.stage == 0) {
            secondaryItem = new MenuItem(Strings.cancelText, constants[0]);
        } else {
            hideHighlight = constants[1] != 0;
        }

        menuItem = new MenuItem(Strings.selectText, constants[1]);
    }

    @Override
    public final void show() {
        // Showing the menu over itself keeps the original covered screen, so resetSelection still
        // returns to it.
        if (GameState.currentScreen != this) {
            menuItems = GameState.currentScreen;
        }

        onEnter();

        super.show();
    }

    /**
     * Builds the 146-byte encoded array and decodes it into packedConstants; decode treats the
     * last two bytes as the checksum.
     */
    private static void initEncodedText() {
        int idx = 146;
        byte[] data = new byte[idx];
        data[0] = -35;
        data[1] = 106;
        data[2] = 80;
        data[3] = 68;
        data[4] = -37;
        data[5] = 2;
        data[6] = -118;
        data[7] = 93;
        data[8] = -80;
        data[9] = -26;
        data[10] = 60;
        data[11] = 59;
        data[12] = 100;
        data[13] = 28;
        data[14] = -124;
        data[15] = -90;
        data[16] = 13;
        data[17] = -70;
        data[18] = -96;
        data[19] = -104;
        data[20] = -21;
        data[21] = 82;
        data[22] = -38;
        data[23] = 33;
        data[24] = -32;
        data[25] = -42;
        data[26] = -20;
        data[27] = 59;
        data[28] = -108;
        data[29] = -52;
        data[30] = -76;
        data[31] = -5;
        data[32] = 125;
        data[33] = -54;
        data[34] = -16;
        data[35] = -87;
        data[36] = 59;
        data[37] = -94;
        data[38] = 42;
        data[39] = -9;
        data[40] = -48;
        data[41] = -122;
        data[42] = -100;
        data[43] = 113;
        data[44] = -60;
        data[45] = -4;
        data[46] = 100;
        data[47] = 7;
        data[48] = -83;
        data[49] = 26;
        data[50] = -64;
        data[51] = -31;
        data[52] = 75;
        data[53] = -14;
        data[54] = 122;
        data[55] = -6;
        data[57] = 118;
        data[58] = 76;
        data[59] = -86;
        data[60] = -12;
        data[61] = -84;
        data[62] = 20;
        data[63] = 71;
        data[64] = 90;
        data[65] = -19;
        data[66] = 79;
        data[67] = 69;
        data[68] = -40;
        data[69] = 3;
        data[70] = 53;
        data[71] = -33;
        data[72] = -77;
        data[73] = 103;
        data[74] = 57;
        data[75] = -18;
        data[76] = -7;
        data[77] = -97;
        data[78] = 25;
        data[79] = -44;
        data[80] = -51;
        data[81] = 122;
        data[82] = 96;
        data[83] = 75;
        data[84] = -85;
        data[85] = 18;
        data[86] = -102;
        data[87] = 88;
        data[88] = -96;
        data[89] = 22;
        data[90] = 44;
        data[91] = -44;
        data[92] = 84;
        data[93] = 12;
        data[94] = -12;
        data[95] = -80;
        data[96] = 61;
        data[97] = -118;
        data[98] = -80;
        data[99] = 119;
        data[100] = -5;
        data[101] = 98;
        data[102] = -22;
        data[104] = -112;
        data[105] = -58;
        data[106] = -36;
        data[107] = 57;
        data[108] = 89;
        data[109] = -1;
        data[110] = 121;
        data[111] = 112;
        data[112] = -86;
        data[113] = 29;
        data[114] = -34;
        data[115] = -48;
        data[116] = 11;
        data[117] = -78;
        data[118] = 58;
        data[119] = 50;
        data[120] = -64;
        data[121] = -74;
        data[122] = -116;
        data[123] = 107;
        data[124] = -76;
        data[125] = -20;
        data[126] = 84;
        data[127] = 57;
        data[128] = 93;
        data[129] = -22;
        data[130] = -47;
        data[131] = 48;
        data[132] = 91;
        data[133] = -126;
        data[134] = 10;
        data[135] = -8;
        data[136] = -13;
        data[137] = 39;
        data[138] = -7;
        data[139] = 46;
        data[140] = 57;
        data[141] = 95;
        data[142] = -39;
        data[143] = -71;
        data[144] = 11;
        data[145] = -83;
        packedConstants = decode(data);
    }

    /**
     * Opens TabScreen with two tabs, the player unit's menu and the trade item list, each with its
     * own tab button, unless this menu is the current screen.
     */
    public static void showSettings() {
        Unit user = GameMidlet.player;

        if (GameState.currentScreen != instance) {
            TabScreen.getInstance().showTabs = constants[1] != 0;
            TabScreen console = TabScreen.getInstance();
            String[] titles = new String[constants[6]];
            titles[constants[0]] = Strings.actionsTitle;
            titles[constants[1]] = Strings.historyTitle;
            Vector[] tabs = new Vector[constants[6]];
            tabs[constants[0]] = GameScreen2.getInstance().buildUnitMenu(user, constants[0]);
            tabs[constants[1]] = GameScreen2.getInstance().makeItemList(GameMidlet.tradeItems, user.turnCount, constants[1]);
            console.setTabs(titles, tabs, null);

            TabScreen.getInstance().setTabButton(
                    GameScreen2.getInstance().makeMenuItem(user.pathNodes, constants[0], constants[0], constants[0] != 0),
                    constants[0]
            );
            TabScreen.getInstance().setTabButton(
                    GameScreen2.getInstance().makeMenuItem(GameMidlet.tradeItems, constants[1], constants[0], constants[1] != 0),
                    constants[1]
            );

            // TabScreen is shown only if it is not already current.
            if (GameState.currentScreen != TabScreen.getInstance()) {
                TabScreen.getInstance().show();
            }
        }
    }

    /**
     * Converts packedConstants into the int table every method here reads; trailing chars that do
     * not fill a group of four are dropped.
     */
    private static void initConstants() {
        String text = packedConstants;
        int count = text.length() / 4;
        constants = new int[count];
        // every four chars form one big-endian int
        for (int i = 0; i < count; i++) {
            // Each char is shifted whole, not masked to 8 bits, so the four fields stay separate
            // only for chars up to 255; chars 0, 0, 1, 44 give 0x0000012C = 300.
            constants[i] = ((int) text.charAt(i * 4) << 24) | ((int) text.charAt(i * 4 + 1) << 16) | ((int) text.charAt(i * 4 + 2) << 8) | ((int) text.charAt(i * 4 + 3));
        }
    }

    static {
        // The order matters: initConstants reads packedConstants, and both must finish before any
        // instance field initializer reads constants.
        initEncodedText();
        initConstants();
    }
}
