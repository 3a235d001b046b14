/*
 * Keeps one owner's field in static fields shared across the game. enterMap adds the cells and
 * units to LevelMap's sprite list, and removeSprites takes them off again. addStock keeps the
 * stock as item records with counts, and clearPending resets the pending selection. Items are used
 * by sending a triple of map id, target and item code through NetworkSender. leaveMap takes the
 * sprites off the map before initSprites drops the lists, then shows the other screen. Each update
 * advances the map view and the tile animation frame, and drawContent draws the map view's back
 * and front layers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The field of one owner: its buildings (cells) and units on the map, the owner's stock and lists,
// and the mode in which an item of the stock is being used.
public final class FieldScreen extends BaseScreen {
    /**
     * Created on the first call to getInstance and reused after that.
     */
    static FieldScreen instance;

    public static int mapId;
    public static int turnPhase;
    public static int mapStyle;
    public static int mapKind;
    public static int threatLevel;
    public static Vector cells;
    public static Vector units = new Vector();
    public static UnitSprite player;

    // Lists of Records: code and count.
    public static Vector inventory;
    public static Vector stockItems = new Vector();
    public static Vector specialItems = new Vector();
    private static Vector items = new Vector();

    // Positions of the placed objects: tile and quest id (depth).
    public static Vector shopItems = new Vector();
    public static Vector enemyItems = new Vector();
    // Per lane, the drops waiting to be collected.
    public static Vector[] queues = new Vector[0];

    public static int playerLevel;
    public static int cachedLevel;
    public static Position homeCell = new Position();
    public static Position origin = new Position();
    public static int columnCount;

    // The tile under the cursor: row is its x, col its y.
    public static Position cursor = new Position();
    public static int selectedCell = -1;
    public static int pendingIndex = -1;
    public static short pendingCellIndex = -1;
    public static int pendingCount;
    public static int selectedIndex;
    public static int mode2;
    public static int currentFrame;

    public static Image selectionImage;
    public static Image cursorImage;
    public static Image[] panelImages;
    public static SpriteSheet overlayPanel;
    public static SpriteSheet tooltipPanel;
    public static SpriteSheet titlePanel;
    public static SpriteSheet tileImage;
    public static SpriteSheet dialogPanel;

    public String mapName = "";
    public Creature activeAction;
    public Vector commands = new Vector();
    private byte inputMode;
    private short modeItem;

    public static FieldScreen getInstance() {
        if (instance == null) {
            instance = new FieldScreen();
        }
        return instance;
    }

    /**
     * Searches the dialog definitions in order and returns the first whose frameId equals id, or
     * null when none does.
     */
    public static SpriteDrawer findItemDef(int id) {
        for (int i = 0; i < GameDataStore.dialogDefs.size(); i++) {
            SpriteDrawer def = (SpriteDrawer) GameDataStore.dialogDefs.elementAt(i);
            if (def.frameId == id) {
                return def;
            }
        }
        return null;
    }

    public static Record findItemBySlot(short code) {
        return Record.findByCode(items, code);
    }

    public static Record findBonus(short code) {
        return Record.findByCode(stockItems, code);
    }

    public static Vector getItems() {
        return items;
    }

    public static void showMenu(Vector menu) {
        GameState.showMenu("", menu);
    }

    /**
     * All images are taken while the archive is open, in a fixed order, and release comes last, so
     * every loadSheet call has to stay between open and release.
     */
    public static void loadImages() {
        ImageArchive.open(StringTable.mapArchive);
        selectionImage = ImageArchive.getImage("");
        cursorImage = ImageArchive.getImage("");
        panelImages = new Image[] {ImageArchive.getImage(""), ImageArchive.getImage("")};
        overlayPanel = loadSheet();
        tooltipPanel = loadSheet();
        titlePanel = loadSheet();
        tileImage = loadSheet();
        dialogPanel = loadSheet();
        ImageArchive.release();
    }

    // A sheet of square frames stacked downwards.
    private static SpriteSheet loadSheet() {
        Image image = ImageArchive.getImage("");
        return new SpriteSheet(image, image.getWidth(), image.getWidth());
    }

    /**
     * A code not yet in the stock gets a new record starting at 0 before the amount is added. For
     * example, addStock(5, 1) on an empty stock makes a record of size 1. A later addStock(5, -1)
     * leaves it at 0, and the record stays in the list. Nothing here stops a count from going
     * below zero.
     */
    private static void addStock(short code, int amount) {
        Record record = Record.findByCode(stockItems, code);
        if (record == null) {
            record = new Record();
            record.code = code;
            stockItems.addElement(record);
        }
        record.size += amount;
    }

    // A unit brought a drop in.
    public static void giveItem(short code, int unitId) {
        addStock(code, 1);
    }

    public final void creditItem(short code, int unitId) {
        addStock(code, 1);
    }

    public static void buyItem(short code, int unitId) {
        addStock(code, 1);
    }

    // Uses one item of the stock on the unit.
    public static void placeItem(short code, int unitId) {
        NetworkSender.getInstance().logAndSendTriple(mapId, unitId, code);
        addStock(code, -1);
    }

    /**
     * Stores the mode and the item it applies to on the given screen; clearPending sets both back
     * to 0.
     */
    static void setModeOn(FieldScreen screen, byte mode, short item) {
        screen.inputMode = mode;
        screen.modeItem = item;
    }

    /**
     * The sprite is taken off LevelMap only when it was really in cells, so a sprite that is
     * absent, or a null cells list, leaves the map alone. The pending selection is cleared in
     * every case.
     */
    static void tryRemove(FieldScreen screen, ConstructionSprite sprite) {
        if (cells != null && cells.removeElement(sprite)) {
            LevelMap.removeSprite(sprite);
        }
        screen.clearPending();
    }

    /**
     * Only asks for confirmation, titled with the definition's label; the ShowAction carries the
     * definition, code and target for when it is confirmed.
     */
    static void queueAction(FieldScreen screen, SpriteDrawer def, short code, Creature target) {
        GameState.showConfirm(def.label, new ShowAction(screen, def, code, target));
    }

    /**
     * The screen argument is not used; the triple always starts with the current mapId.
     */
    static void sendAt(FieldScreen screen, int index, int value) {
        NetworkSender.getInstance().logAndSendTriple(mapId, index, value);
    }

    static void refreshSelection(FieldScreen screen) {
        screen.clearPending();
    }

    // Uses the item on the unit that is active on the map.
    public final void launchArrows(Record item, int mode) {
        setModeOn(this, (byte) mode, item.code);
        NetworkSender.getInstance().logAndSendTriple(mapId, ((Mover) LevelMap.activeEntity).turnCount, item.code);
    }

    /**
     * Here -1 means "nothing pending or selected" for the indexes, and 0 means "no mode" for
     * inputMode and modeItem.
     */
    public final void clearPending() {
        inputMode = 0;
        modeItem = 0;
        pendingIndex = -1;
        pendingCellIndex = -1;
        selectedCell = -1;
        activeAction = null;
    }

    // Empties the field's lists and makes one drop queue per item layer.
    public final void initSprites() {
        // Setting cells to null is why removeSprites and tryRemove check for null before using it.
        cells = null;
        units.removeAllElements();
        shopItems.removeAllElements();
        enemyItems.removeAllElements();
        player = null;
        // The number of lanes is the highest layer plus one. For example, definitions with layers
        // 0 and 2 give 3 queues, and no definitions give an empty array.
        int lanes = 0;
        for (int i = 0; i < GameDataStore.dialogDefs.size(); i++) {
            int layer = ((SpriteDrawer) GameDataStore.dialogDefs.elementAt(i)).layer + 1;
            if (layer > lanes) {
                lanes = layer;
            }
        }
        queues = new Vector[lanes];
        for (int i = 0; i < lanes; i++) {
            queues[i] = new Vector();
        }
        clearPending();
    }

    /**
     * The old field's sprites leave LevelMap before the new lists are stored. The vectors passed
     * in are kept as they are, not copied, and newCells must not be null. All sprites are then
     * sorted by y, and the screen is shown last.
     */
    public final void enterMap(int id, Vector newCells, Vector newUnits, int phase, int style, int kind, int threat) {
        removeSprites();
        mapId = id;
        cells = newCells;
        units = newUnits;
        turnPhase = phase;
        mapStyle = style;
        mapKind = kind;
        threatLevel = threat;
        for (int i = 0; i < cells.size(); i++) {
            LevelMap.sprites.addElement(cells.elementAt(i));
        }
        for (int i = 0; i < units.size(); i++) {
            LevelMap.sprites.addElement(units.elementAt(i));
        }
        LevelMap.sortByY(LevelMap.sprites);
        clearPending();
        show();
    }

    public final void leaveMap() {
        // Must run before initSprites, which sets cells to null; in the other order the old cells
        // would stay on the map.
        removeSprites();
        initSprites();
        GameScreen2.getInstance().show();
    }

    private static void removeSprites() {
        for (int i = 0; cells != null && i < cells.size(); i++) {
            LevelMap.removeSprite((Sprite) cells.elementAt(i));
        }
        for (int i = 0; i < units.size(); i++) {
            LevelMap.removeSprite((Sprite) units.elementAt(i));
        }
    }

    // Asks for the field of the owner.
    public final void setAutoPlay(int ownerId, boolean visit) {
        // The visit flag goes out as 1 for true and 0 for false.
        NetworkSender.getInstance().sendPairB(ownerId, visit ? 1 : 0);
    }

    /**
     * The name is stored before the request, so it is already set when the field's answer comes
     * in.
     */
    public final void confirmAction(short ownerId, String name) {
        mapName = name;
        setAutoPlay(ownerId, true);
    }

    /**
     * The index counts positions in the current cells list.
     */
    public final void clearCell(int index) {
        tryRemove(this, (ConstructionSprite) cells.elementAt(index));
    }

    /**
     * The index refers to the list that showBuildMenu last built.
     */
    public final void onMenuSelect(int index) {
        dispatch((MenuItem) commands.elementAt(index));
    }

    // What the stock holds, to be built on the selected cell.
    public final void showBuildMenu() {
        // The list is rebuilt on each call. Only records with a known definition and a count above
        // 0 are listed, labelled like "Wall(3)". Each entry keeps the selectedCell value it had
        // when the menu was built.
        commands.removeAllElements();
        for (int i = 0; i < stockItems.size(); i++) {
            Record record = (Record) stockItems.elementAt(i);
            SpriteDrawer def = findItemDef(record.code);
            if (def != null && record.size > 0) {
                commands.addElement(new MenuItem(def.label + "(" + record.size + ")", new ApplySettingTask(this, def, selectedCell)));
            }
        }
        showMenu(commands);
    }

    @Override
    public final void update() {
        GameState.mapView.tick();
        GameState.mapView.update();
        if (tileImage != null && tileImage.frameCount > 0) {
            // The frame counts up and wraps, so a frameCount of 4 gives 0, 1, 2, 3, 0. Nothing
            // advances while the sheet is missing or empty.
            currentFrame = (currentFrame + 1) % tileImage.frameCount;
        }
    }

    @Override
    public final void drawContent(Graphics g) {
        // The clip is reset before drawing and again after it, so the back and front layers start
        // from the same clip and leave none behind.
        GameState.resetClip(g);
        GameState.mapView.drawBack(g);
        GameState.mapView.drawFront(g);
        GameState.resetClip(g);
    }
}
