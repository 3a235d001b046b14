/*
 * Shows a scrollable list over whichever screen was active before it. Rows are built from a binary
 * payload and are either description rows (icon, title and subtitle) or unit records. loadItems
 * parses the payload, and applyItems installs the rows into the shared static items vector and
 * resets the selection. layoutFrame and drawFrame size the TextPicker frame, grid cursor and
 * scroll bar, and paint draws only the visible rows, scrolling long text on the selected row. Raw
 * payloads kept in the static cache are replayed through hasCached, and a single shared instance
 * comes from getInstance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen2 extends BaseScreen {
    /**
     * Chooses the row layout used by paint and whether applyItems records currentItems; loadItems
     * sets it from the payload's view byte and then from the key.
     */
    private int listMode = constants[0];
    /**
     * One-shot request read and then cleared by applyItems when a mode-zero list arrives.
     */
    public static byte pendingAction;
    private static ItemListScreen2 instance;
    private static int opaqueFlag;
    /**
     * Back soft key created by show; applyItems puts it back into tertiaryItem after each load.
     */
    private MenuItem listView;
    public static boolean loading;
    /**
     * loadItems builds the View or Use soft key only while this is false; reload(true) sets it
     * from constants[1], and loadItems resets it from constants[0] at the end.
     */
    private boolean ready = constants[0] != 0;
    private static int[] constants;
    /**
     * Horizontal scroll of the selected row's long text, advanced on each paint and reset to
     * constants[8] when it wraps or the selection changes.
     */
    private int marqueeOffset;
    /**
     * Rows being shown, shared by all code here; paint and drawFrame call items.size(), so
     * applyItems must have set it before the screen is drawn.
     */
    public static Vector items;
    private boolean paused;
    /**
     * Raw payloads keyed by string, replayed by hasCached; clearCache removes the homeKey entry.
     */
    public static Hashtable cache;
    /**
     * Unit list kept by applyItems for mode zero, searched by findItem and indexed by onCommand
     * case 4.
     */
    public static Vector currentItems;
    /**
     * Action run by setMode when an already selected row is chosen again, and placed on the left
     * soft key in key mode.
     */
    private MenuItem pendingView;
    public static String homeKey;
    /**
     * Screen drawn beneath this list and shown on back; when null, GameScreen2 takes both roles.
     */
    public BaseScreen overlay;
    public int selectedIndex;
    /**
     * Row height in pixels, constants[3] scaled by BaseScreen3.stepSize and assigned only in the
     * constructor.
     */
    private int itemHeight3;
    private String pageTitle;
    private static String homeKeyData;
    private static String constantsData;

    static {
        // decodeStrings must run first because initConstants reads constantsData, and every later
        // step reads constants.
        decodeStrings();
        initConstants();
        items = new Vector();
        pendingAction = (byte) constants[0];
        loading = constants[0] != 0;
        homeKey = homeKeyData;
        cache = new Hashtable();
    }

    public ItemListScreen2() {
        paused = constants[0] != 0;
        marqueeOffset = constants[8];
        // Row height is fixed here, so later changes to stepSize do not resize rows.
        itemHeight3 = constants[3] * BaseScreen3.stepSize;
    }

    // Decodes the encoded strings this class is built from.
    private static void decodeStrings() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        homeKeyData = decodeBytes(new byte[]{});
        constantsData = decodeBytes(new byte[]{});
    }

    /**
     * Dropping both the cached payload and currentItems makes the next reload ask the server again
     * through sendFlagOne.
     */
    public static void clearCache() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        cache.remove(homeKey);
        currentItems = null;
    }

    @Override
    public final void onCommand(int menuIndex, int itemIndex) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // Command indexes: 0 opens the selected unit in SoundManager, 1 goes back, 3 sends the
        // selected unit's turnCount, 4 starts auto play; any other index does nothing.
        switch (menuIndex) {
            case 0: {
                // An empty list or an out-of-range selection makes this command do nothing instead
                // of throwing.
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    Unit zItem = (Unit) items.elementAt(selectedIndex);
                    SoundManager.getInstance().open(zItem.turnCount, zItem.label);
                    // SoundManager returns to the screen under this list, not to the list itself.
                    SoundManager.getInstance().setReturnScreen(overlay);
                    return;
                }
                return;
            }
            case 1: {
                // Back clears all three soft keys and the shared rows, so applyItems must set
                // items again before this screen is drawn.
                secondaryItem = null;
                tertiaryItem = null;
                primaryItem = null;
                items = null;
                GameState.gridCursor.wrapAround = constants[0] != 0;
                if (overlay != null) {
                    overlay.show();
                    return;
                }
                GameScreen2.getInstance().show();
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                // Sends the selected row's turnCount as a command id, then waits for the reply.
                int token2 = ((Unit) items.elementAt(getInstance().selectedIndex)).turnCount;
                NetworkSender2.getInstance().sendCommandId(token2);
                GameState.startWaiting();
                return;
            }
            case 4: {
                GameState.startWaiting();
                // Indexes currentItems with the selection made in items, so both lists are
                // expected to hold the same rows in this mode.
                Unit unit = (Unit) currentItems.elementAt(selectedIndex);
                boolean end = constants[1] != 0;
                FieldScreen.getInstance().setAutoPlay(unit.turnCount, end);
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onSelect(int keyEvent, int keyCode) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        switch (keyEvent) {
            // Key event 50 sends the same request that reload sends when nothing is cached.
            case 50: {
                PacketWriter.getInstance().sendFlagOne();
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void setMode(int mode, boolean from) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // Choosing the row that is already selected, with from set, runs pendingView; with 3 rows,
        // mode 5 keeps the selection but still resets the marquee.
        if (from && mode == selectedIndex) {
            dispatch(pendingView);
        }
        marqueeOffset = constants[8];
        if (mode >= 0 && mode < items.size()) {
            selectedIndex = mode;
        }
    }

    /**
     * Reverses a per-byte transform and checks a 16-bit trailer; a checksum mismatch or a failed
     * UTF-8 conversion both give an empty string instead of an exception.
     */
    private static String decodeBytes(byte[] encoded) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        int len = encoded.length - 2;
        byte[] data = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; ++i) {
            // Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3)&15,
            // then reduced by the key byte at i&15, modulo 256.
            data[i] = (byte) (((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < len; ++i) {
            // Rolling hash kept to 16 bits; data bytes 1 and 2 give 1, then 1*31+2 = 33.
            checksum = (checksum * 31 + (data[i] & 0xFF) & 0xFFFF);
        }
        // The last two bytes form a big-endian value, so trailer bytes 0x00 0x21 match the
        // checksum 33 above.
        int expected = (encoded[len] & 0xFF) << 8 | encoded[len + 1] & 0xFF;
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void show() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // Each show starts at the first row with a fresh back key.
        selectedIndex = constants[0];
        listView = new MenuItem(StringTable.back, constants[1]);
        tertiaryItem = listView;
        overlay = null;
        // The overlay keeps the previous screen unless that was ItemGridMenu, TabScreen or this
        // list, so going back never lands on one of those.
        if (GameState.currentScreen != ItemGridMenu.getInstance() && GameState.currentScreen != TabScreen.getInstance() && GameState.currentScreen != getInstance()) {
            overlay = GameState.currentScreen;
        }
        layoutFrame();
        super.show();
        // In touch mode the paused flag is set from constants[1], which controls whether paint
        // draws the highlight and marquee.
        if (GameState.touchMode > 0) {
            paused = constants[1] != 0;
        }
    }

    public final void loadItems(byte[] data, String rawKey) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        String[] labels = null;
        byte[] bytes = null;
        // Payload format: UTF title, int options, byte view type, byte combo id, short row count,
        // the rows, then a byte menu count followed by (byte code, UTF label) pairs.
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream s = new DataInputStream(bis);
        try {
            String capital = s.readUTF();
            int options = s.readInt();
            byte singleView = s.readByte();
            byte comboID = s.readByte();
            short numInfo = s.readShort();
            Vector childUnitsInfo = new Vector();
            int numChildren;
            // View byte zero means description rows: a short icon id, a UTF text line and a UTF
            // title whose width is measured for the marquee.
            if (singleView == 0) {
                listMode = constants[4];
                for (int i = constants[0]; i < numInfo; ++i) {
                    ScrollText itemDesc = new ScrollText();
                    itemDesc.scrollOffset = s.readShort();
                    itemDesc.text = s.readUTF();
                    itemDesc.title = s.readUTF();
                    itemDesc.width = GameState.smallFont.measureWidth(itemDesc.title);
                    childUnitsInfo.addElement(itemDesc);
                }
            } else {
                listMode = constants[12];
                for (int i = constants[0]; i < numInfo; ++i) {
                    Unit zItem = new Unit();
                    zItem.lastState = (byte) constants[0];
                    // The path-node count is a signed byte, so values above 127 read as negative
                    // and no nodes are added.
                    numChildren = s.readByte();
                    zItem.pathNodes = new Vector();
                    for (int j = constants[0]; j < numChildren; ++j) {
                        zItem.appendPathNode(new DataRecord(s.readShort()));
                    }
                    zItem.turnCount = s.readInt();
                    zItem.topOverlay = s.readShort();
                    // Only rows loaded under homeKey carry the two extra icon shorts; for other
                    // keys this method leaves them unset.
                    if (rawKey.equals(homeKey)) {
                        zItem.leftIcon = s.readShort();
                        zItem.idleTicks = s.readShort();
                    }
                    zItem.label = s.readUTF();
                    zItem.playerTag = s.readUTF();
                    childUnitsInfo.addElement(zItem);
                }
            }

            // numChildren is reused here as the menu entry count; zero or less means no menu key.
            numChildren = s.readByte();
            if (numChildren > 0) {
                labels = new String[numChildren];
                bytes = new byte[numChildren];
                for (int j = constants[0]; j < numChildren; ++j) {
                    bytes[j] = s.readByte();
                    labels[j] = s.readUTF();
                }
            }
            // A homeKey payload overrides the layout chosen from the view byte.
            if (rawKey.equals(homeKey)) {
                // Every read happens before applyItems, so a truncated payload goes to the catch
                // block and leaves the shown rows as they were, though listMode may already be
                // changed.
                listMode = constants[0];
            }
            // The current screen is passed before show runs, so applyItems can record it as the
            // overlay.
            getInstance().applyItems(listMode, childUnitsInfo, GameState.currentScreen);
            pageTitle = capital;
            layoutFrame();
            // show runs only when this is not already the current screen, because it resets the
            // selection and the overlay.
            if (GameState.currentScreen != this) this.show();
            primaryItem = null;
            if (numChildren > 0) {
                // The menu key hands the key, labels, options, combo id and codes to MenuTask.
                primaryItem = new MenuItem(StringTable.menu, new MenuTask(this, rawKey, labels, options, comboID, bytes));
            }
            // The home list gets a View item and other keys get a Use item; in touch mode it stays
            // off the soft key but setMode can still run it.
            if (!ready) {
                if (rawKey.equals(homeKey)) {
                    pendingView = new MenuItem(StringTable.view, constants[0]);
                    if (GameState.touchMode == 0) {
                        secondaryItem = pendingView;
                    }
                } else if (!ready) {
                    pendingView = new MenuItem(StringTable.use, new ItemUseAction(this, options, comboID));
                    if (GameState.touchMode == 0) {
                        secondaryItem = pendingView;
                    }
                }
            }
            ready = constants[0] != 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ItemListScreen2 getInstance() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        if (instance == null) {
            instance = new ItemListScreen2();
        }
        return instance;
    }

    private static void initConstants() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        String data = constantsData;
        // Packs each group of four chars into one big-endian int, ignoring any leftover chars;
        // chars 0, 0, 1, 2 give 258.
        int count = data.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; ++i) {
            constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
        }
    }

    public final void drawFrame() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // The visible height is the frame height minus constants[4], the border and constants[5]
        // touch zones, the same value used for the paint clip and the scroll bar.
        GameState.gridCursor.setup(constants[2], TextPicker.getInstance().y + TextPicker.borderColor + BaseScreen3.touchZone, GameState.screenWidth - constants[3], itemHeight3, GameState.screenWidth - constants[3], items.size() * itemHeight3, GameState.screenWidth - constants[3], TextPicker.getInstance().height - constants[4] - (TextPicker.borderColor + constants[5] * BaseScreen3.touchZone), items.size());
        // Scroll bar lengths are set only when rows exist.
        if (items.size() > 0) {
            ScrollBar.getInstance().setLengths(items.size() * itemHeight3, TextPicker.getInstance().height - constants[4] - (TextPicker.borderColor + constants[5] * BaseScreen3.touchZone));
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // Draws the underlying screen first, then the frame, then moves the origin to the top of
        // the list area.
        g.setClip(constants[0], constants[0], GameState.screenWidth, GameState.screenHeight);
        if (overlay != null) {
            overlay.drawContent(g);
        } else {
            GameScreen2.getInstance().drawContent(g);
        }
        TextPicker.getInstance().paint(g);
        g.translate(constants[0], TextPicker.getInstance().y + TextPicker.borderColor + BaseScreen3.touchZone);
        g.setClip(constants[0], constants[0], GameState.screenWidth, GameState.screenHeight);
        // Visible rows start at scroll offset divided by row height; offset 95 with height 30
        // gives row 3. The end adds rows that fit on screen plus constants[1], clamped to the row
        // count.
        int firstRow = GridCursor.snapX / itemHeight3;
        if (firstRow < 0) {
            firstRow = constants[0];
        }
        int lastRow = firstRow + (GameState.screenHeight - constants[3]) / itemHeight3 + constants[1];
        if (lastRow > items.size()) {
            lastRow = items.size();
        }
        if (listMode == constants[4]) {
            int rowY = constants[0] + itemHeight3 * firstRow;
            for (int row = firstRow; row < lastRow; ++row) {
                g.setClip(constants[6] * BaseScreen3.stepSize + constants[9] + BaseScreen3.stepSize, constants[0], TextPicker.getInstance().width - constants[10] - (BaseScreen3.stepSize << constants[1]), TextPicker.getInstance().height - constants[4] - (TextPicker.borderColor + constants[5] * BaseScreen3.touchZone));
                // Each row shifts up by the scroll offset and shifts back at the end of the loop;
                // the two translations must stay paired.
                g.translate(constants[0], -GridCursor.snapX);
                ScrollText desc = (ScrollText) items.elementAt(row);
                int offset = constants[0];
                if (!paused && row == selectedIndex) {
                    GameState.boardRenderer.drawHighlight(g, constants[6] * BaseScreen3.stepSize + constants[11] + constants[5] * BaseScreen3.stepSize, rowY + constants[5], GameState.screenWidth - constants[2] * BaseScreen3.stepSize - constants[12] - constants[9] * BaseScreen3.stepSize, itemHeight3 - constants[9]);
                    // Text wider than the frame advances by constants[5] on each paint until it
                    // would overrun, then resets to constants[8]; while negative, constants[0] is
                    // used as the offset.
                    if (desc.width > TextPicker.getInstance().width - constants[3]) {
                        marqueeOffset += constants[5];
                        if (marqueeOffset > desc.width - (TextPicker.getInstance().width - constants[3])) {
                            marqueeOffset = constants[8];
                        }
                    }
                    offset = marqueeOffset;
                    if (marqueeOffset < 0) {
                        offset = constants[0];
                    }
                }
                // The icon's cached width sets where the text line starts.
                int view = GameData.getTimedCacheA((short) desc.scrollOffset).width + constants[9];
                GameData.drawIcon(g, desc.scrollOffset, constants[6] * BaseScreen3.stepSize + constants[6] + view / constants[5], rowY + itemHeight3 / constants[5] - constants[13] * BaseScreen3.stepSize + BaseScreen3.heldKey / constants[5], constants[11]);
                GameState.largeFont.drawText(g, desc.text, constants[6] * BaseScreen3.stepSize + constants[6] + view, rowY + itemHeight3 / constants[5] - constants[13] * BaseScreen3.stepSize, constants[0]);
                GameState.smallFont.drawText(g, desc.title, constants[6] * BaseScreen3.stepSize + constants[6] - offset, rowY + itemHeight3 / constants[5] + constants[11] * BaseScreen3.stepSize, constants[0]);
                rowY += itemHeight3;
                g.translate(constants[0], GridCursor.snapX);
            }
        } else if (listMode == constants[12] || listMode == 0) {
            int tagOffset = constants[0];
            int rowY = constants[0] + itemHeight3 * firstRow;
            for (int row = firstRow; row < lastRow; ++row) {
                g.setClip(constants[6] * BaseScreen3.stepSize + constants[9], constants[0], TextPicker.getInstance().width - constants[10], TextPicker.getInstance().height - constants[4] - (TextPicker.borderColor + constants[5] * BaseScreen3.touchZone));
                g.translate(constants[0], -GridCursor.snapX);
                Unit zItem = (Unit) items.elementAt(row);
                int offset = constants[0];
                if (!paused && row == selectedIndex) {
                    GameState.boardRenderer.drawHighlight(g, constants[6] * BaseScreen3.stepSize + constants[11] + constants[5] * BaseScreen3.stepSize, rowY + constants[5], GameState.screenWidth - constants[2] * BaseScreen3.stepSize - constants[12] - constants[9] * BaseScreen3.stepSize, itemHeight3 - constants[9]);
                    // The player tag's width decides whether the selected unit row needs the
                    // marquee.
                    offset = GameState.smallFont.measureWidth(zItem.playerTag);
                    if (offset > TextPicker.getInstance().width - (constants[14] + (BaseScreen3.stepSize - constants[1]) * constants[15])) {
                        marqueeOffset += constants[5];
                        if (marqueeOffset > offset - (TextPicker.getInstance().width - (constants[14] + (BaseScreen3.stepSize - constants[1]) * constants[15]))) {
                            marqueeOffset = constants[8];
                        }
                    }
                    offset = marqueeOffset;
                    if (marqueeOffset < 0) {
                        offset = constants[0];
                    }
                }
                zItem.render(g, constants[6] * BaseScreen3.stepSize + constants[16] + (BaseScreen3.stepSize - constants[1]) * constants[2], rowY + itemHeight3 - constants[4] * BaseScreen3.stepSize, constants[0] != 0);
                int iconWidth = constants[0];
                // constants[17] marks an absent icon; a top overlay icon shifts the label right by
                // its width shifted by constants[1].
                if (zItem.topOverlay != constants[17]) {
                    iconWidth = constants[12] * BaseScreen3.stepSize;
                    GameData.drawIcon(g, zItem.topOverlay, constants[18] + (BaseScreen3.stepSize - constants[1]) * constants[15] + iconWidth, rowY + itemHeight3 / constants[5] - constants[13] * BaseScreen3.stepSize + BaseScreen3.heldKey / constants[5], constants[11]);
                }
                // Narrows the clip to the text column so the marquee never draws over the unit
                // image.
                g.setClip(constants[18] + (BaseScreen3.stepSize - constants[1]) * constants[15], GridCursor.snapX, TextPicker.getInstance().width - (constants[19] + (BaseScreen3.stepSize - constants[1]) * constants[15]), TextPicker.getInstance().height - constants[4] - (TextPicker.borderColor + constants[5] * BaseScreen3.touchZone));
                GameState.largeFont.drawText(g, zItem.label, constants[18] + (iconWidth << constants[1]) + (BaseScreen3.stepSize - constants[1]) * constants[15], rowY + itemHeight3 / constants[5] - constants[13] * BaseScreen3.stepSize, constants[0]);
                if (zItem.leftIcon != constants[17]) {
                    GameData.drawIcon(g, zItem.leftIcon, constants[18] + constants[12] * BaseScreen3.stepSize + (iconWidth << constants[1]) + (BaseScreen3.stepSize - constants[1]) * constants[15] + GameState.largeFont.measureWidth(zItem.label), rowY + itemHeight3 / constants[5] - constants[13] * BaseScreen3.stepSize + BaseScreen3.heldKey / constants[5], constants[11]);
                }
                if (zItem.idleTicks != constants[17]) {
                    tagOffset = constants[13] * BaseScreen3.stepSize;
                    GameData.drawIcon(g, zItem.idleTicks, constants[18] - offset + (BaseScreen3.stepSize - constants[1]) * constants[15] + constants[12] * BaseScreen3.stepSize, rowY + itemHeight3 / constants[5] + constants[11] * BaseScreen3.stepSize + BaseScreen3.keyRepeat / constants[5], constants[11]);
                }
                GameState.smallFont.drawText(g, zItem.playerTag, constants[18] - offset + (BaseScreen3.stepSize - constants[1]) * constants[15] + tagOffset, rowY + itemHeight3 / constants[5] + constants[11] * BaseScreen3.stepSize, constants[0]);
                rowY += itemHeight3;
                g.translate(constants[0], GridCursor.snapX);
            }
        }
        // The scroll bar sits at the right edge; soft keys are drawn by BoardScreen while it is
        // listening, otherwise by the base screen.
        ScrollBar.getInstance().drawScrollbar(g, GameState.screenWidth - constants[6] * BaseScreen3.stepSize - constants[20] - BaseScreen3.stepSize, constants[0]);
        GameState.drawHud(g);
        if (BoardScreen.listening) {
            BoardScreen.paintOverlay(g, primaryItem, secondaryItem, tertiaryItem);
        } else {
            super.paint(g);
        }
    }

    /**
     * Records the previous screen, swaps in the new rows, prepares unit rows, resets the selection
     * and back key, then rebuilds the cursor through drawFrame.
     */
    private void applyItems(int type, Vector info, BaseScreen fromScreen) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        if (GameState.currentScreen != getInstance()) {
            overlay = fromScreen;
        }
        // Switches on the field rather than on type; loadItems passes the field, so the two match.
        switch (listMode) {
            case 0: {
                loading = constants[1] != 0;
                currentItems = info;
                // pendingAction picks between opening the map editor's player items, sending a
                // target request while waiting, or just showing this screen.
                if (pendingAction == constants[1]) {
                    MapEditor.getInstance().showPlayerItems();
                } else if (pendingAction == constants[5]) {
                    loading = constants[0] != 0;
                    GameState.startWaiting();
                    NetworkSender2.getInstance().sendTarget(constants[1]);
                } else if (GameState.currentScreen != this) {
                    this.show();
                }
                // Clearing the request makes it apply to only one load.
                pendingAction = (byte) constants[0];
                break;
            }
        }
        items = null;
        items = info;
        // Description rows are ScrollText, so the Unit casts run only in unit layouts.
        if (listMode != constants[4]) {
            for (int i = constants[0]; i < items.size(); ++i) {
                ((Unit) items.elementAt(i)).detachBaseItem();
                ((Unit) items.elementAt(i)).sortPathNodes();
            }
        }
        selectedIndex = constants[0];
        tertiaryItem = listView;
        drawFrame();
    }

    public final void layoutFrame() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // Key mode sizes the frame below the soft keys; touch mode also subtracts the top bar and
        // adds constants[7] steps while BoardScreen is listening.
        if (GameState.touchMode == 0) {
            TextPicker.getInstance().init(pageTitle, GameState.screenWidth - constants[2], GameState.screenHeight - GameState.softKeyHeight - constants[2], constants[1]);
        } else {
            TextPicker.getInstance().init(pageTitle, GameState.screenWidth - constants[2] * BaseScreen3.stepSize, GameState.screenHeight - GameState.topBarHeight - GameState.softKeyHeight - constants[6] + (BoardScreen.listening ? constants[7] * BaseScreen3.stepSize : constants[0]), constants[1]);
        }
        TextPicker.getInstance().y = constants[6] + GameState.topBarHeight;
        // drawFrame reads items.size(), so it runs only once rows exist.
        if (items != null) {
            drawFrame();
        }
    }

    public static Unit findItem(int code) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // Linear search returning the first unit whose turnCount matches, or null; currentItems
        // must be set first.
        int size = currentItems.size();
        for (int i = constants[0]; i < size; ++i) {
            Unit item = (Unit) currentItems.elementAt(i);
            if (item.turnCount == code) {
                return item;
            }
        }
        return null;
    }

    static boolean isReady(ItemListScreen2 instance) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        return instance.ready;
    }

    @Override
    public final void setFocus(boolean focus) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // A true focus hides the selection highlight and stops the marquee in paint.
        paused = focus;
    }

    public final void showLoading() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // The Use item reaches the soft key only in key mode.
        pendingView = new MenuItem(StringTable.use, constants[11]);
        if (GameState.touchMode == 0) {
            secondaryItem = pendingView;
        }
    }

    @Override
    public final void handleInput() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // In touch mode, while BoardScreen is listening, base input handling is skipped.
        if (BoardScreen.listening && GameState.touchMode != 0) {
            MenuItem _topMenu = primaryItem;
            MenuItem _leftMenu = secondaryItem;
            MenuItem _rightMenu = tertiaryItem;
        } else {
            super.handleInput();
        }
    }

    public final void reload(boolean reloadFromNetwork) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        // Reload always uses the home layout; with nothing held it asks the server and waits,
        // otherwise it replays the cached home payload over the current screen.
        listMode = constants[0];
        if (currentItems == null) {
            GameState.startWaiting();
            PacketWriter.getInstance().sendFlagOne();
        } else {
            overlay = GameState.currentScreen;
            // The result is ignored; on a cache miss nothing is parsed, but the screen is still
            // shown.
            hasCached(homeKey);
            if (GameState.currentScreen != this) {
                this.show();
            }
        }
        // A network reload sets ready from constants[1] and installs a Use item with constants[9].
        if (reloadFromNetwork) {
            ready = constants[1] != 0;
            pendingView = new MenuItem(StringTable.use, constants[9]);
            if (GameState.touchMode == 0) {
                secondaryItem = pendingView;
            }
        }
    }

    @Override
    public final void update() {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        if (overlay != null) {
            overlay.update();
        }
        // Keeps the scroll bar in step with the grid cursor each frame.
        ScrollBar.getInstance().updatePosition(GridCursor.snapX, GridCursor.pixelX);
    }

    public final boolean hasCached(String id) {
        if (opaqueFlag != opaqueFlag) {
            int n = opaqueFlag;
        }
        byte[] cachedResult = (byte[]) cache.get(id);
        // Waiting stops whether or not a payload is cached; a hit is parsed at once and reported
        // as constants[1], a miss as constants[0].
        GameState.stopWaiting();
        if (cachedResult != null) {
            loadItems(cachedResult, id);
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }
}
