/*
 * Gives one entry point over shared game state: it reads player fields, map tiles and several
 * screen lists, and forwards key and command events to the packet-sender singletons. The static
 * block runs in a fixed order: the string is decoded first, the int table is packed from it, and
 * only then is INSTANCE built, so the table is filled before any instance method can run. Lists
 * held in Vectors are copied through vectorToArray and then cast element by element into typed
 * arrays. Defaults, loop starts and boolean results that do not come from game objects are read
 * from entries of the constant table.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public class GameFacade5 {

    private static int opaqueCheck;
    private static String constantData;
    /**
     * Ints packed by initConstants from constantData; methods read fixed indices from it for loop
     * starts, fallback values and boolean results.
     */
    private static int[] constants;
    /**
     * Created last in the static block, after the constant table exists; MenuCommand reaches the
     * facade through this field.
     */
    public static GameFacade5 INSTANCE;

    static {
        // Must precede initConstants, which reads constantData.
        initStrings();
        initConstants();
        INSTANCE = new GameFacade5();
    }

    /**
     * Writes one tile of the row-major LevelMap.tiles array; with width 10, (3, 2) maps to index 2
     * * 10 + 3 = 23. A null array or an index outside the array is ignored without error.
     */
    public void setCell(int x, int y, int value) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        short[] tiles = LevelMap.tiles;
        int index = y * LevelMap.mapWidth + x;
        if (tiles != null && index >= 0 && index < tiles.length) {
            // The cast keeps only the low 16 bits of value.
            tiles[index] = (short) value;
        }
    }

    public void refreshView() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        PacketWriter.getInstance().sendFlagOne();
    }

    public void resetCurrent() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        ItemListScreen2.clearCache();
    }

    public int getWidth() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        return GameMidlet.player.width;
    }

    /**
     * Copies FieldScreen.cells into a ConstructionSprite array of the same length; an element of
     * another type throws ClassCastException.
     */
    public ConstructionSprite[] getUnits() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        Object[] objects;
        ConstructionSprite[] sprites = new ConstructionSprite[(objects = vectorToArray(FieldScreen.cells)).length];
        for (int i = constants[0]; i < objects.length; i++) {
            sprites[i] = (ConstructionSprite) objects[i];
        }
        return sprites;
    }

    /**
     * Does nothing for a null creature or null or empty text; otherwise clears the label and
     * queues an action carrying the text, with the action code and byte flag taken from the table.
     */
    public void setLabel(Creature creature, String text) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        if (creature != null && text != null && !text.equals("")) {
            creature.label = null;
            creature.queueAction(constants[2], text, (byte) constants[0]);
        }
    }

    /**
     * Scans a copy of LevelMap.sprites and returns the first Mover whose lowercased label equals
     * name, or null. Only the label is lowercased, so label "Guard" matches "guard" but not
     * "Guard", and a null name never matches.
     */
    public Mover findByName(String name) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        Object[] objects = vectorToArray(LevelMap.sprites);
        for (int i = constants[0]; i < objects.length; i++) {
            Mover mover;
            if ((mover = (Mover) objects[i]) != null && mover.label != null && mover.label.toLowerCase().equals(name)) {
                return mover;
            }
        }
        return null;
    }

    public int getCoins() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        return GameMidlet.player.coins;
    }

    /**
     * Whether ItemListScreen2.currentItems is set picks which table entry is converted to the
     * result.
     */
    public boolean hasPending() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        if (ItemListScreen2.currentItems != null) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    private static void initStrings() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        constantData = decryptString(new byte[]{});
    }

    /**
     * Returns the size of the first Record in FieldScreen.stockItems whose code equals id,
     * skipping null entries; with no match it returns the table default.
     */
    public int getValueById(int id) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        Object[] objects = vectorToArray(FieldScreen.stockItems);
        for (int i = constants[0]; i < objects.length; i++) {
            Record record;
            if ((record = (Record) objects[i]) != null && record.code == id) {
                return record.size;
            }
        }
        return constants[0];
    }

    public int getMaxLevel() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        return GameMidlet.player.maxLevel;
    }

    public void onKeyDown(int key) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Sends the key followed by two fillers taken from the table.
        PacketSender.getInstance().sendTriple(key, constants[0], constants[0]);
    }

    public void sendCommand(int x, int y) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // The current map id goes first, ahead of the coordinates.
        NetworkSender.getInstance().logAndSendTriple(FieldScreen.mapId, x, y);
    }

    /**
     * Returns clipX of the matching item definition, or the table default when findItemDef finds
     * none.
     */
    public int getCostById(int id) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        SpriteDrawer drawer;
        if ((drawer = FieldScreen.findItemDef(id)) == null) {
            return constants[0];
        }
        return drawer.clipX;
    }

    public void onKeyUp(int key) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        PacketSender.getInstance().sendStatus(key, constants[0], constants[0]);
    }

    public void restartGame() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        FieldScreen.getInstance().leaveMap();
    }

    public int getBaseLimit() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // The stat index comes from the table; getSecondLimit reads another index the same way.
        return GameMidlet.player.stats[constants[0]];
    }

    // Packs every four chars of the decoded string into one int constant.
    private static void initConstants() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        String s = constantData;
        // Integer division drops chars that do not fill a group of four, so a 10-char string
        // yields 2 ints.
        int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Each char is shifted into one byte position; chars 0x00, 0x00, 0x01, 0x02 pack to
            // 0x00000102 = 258. A char above 0xFF spills into the neighbouring byte.
            constants[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    public void setSoundEnabled(int enabled) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Passes enabled through unchanged and adds a boolean derived from the table.
        FieldScreen.getInstance().setAutoPlay(enabled, constants[1] != 0);
    }

    /**
     * Same copy-and-cast as getUnits, over FieldScreen.units into Creature.
     */
    public Creature[] getButtons() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        Object[] objects;
        Creature[] creatures = new Creature[(objects = vectorToArray(FieldScreen.units)).length];
        for (int i = constants[0]; i < objects.length; i++) {
            creatures[i] = (Creature) objects[i];
        }
        return creatures;
    }

    /**
     * Whether findItemDef finds a definition picks which table entry becomes the result.
     */
    public boolean hasItemDef(int id) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        if (FieldScreen.findItemDef(id) != null) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public void finishCurrent() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Shows the overlay only when the list screen has one.
        if (ItemListScreen2.getInstance().overlay != null) {
            ItemListScreen2.getInstance().overlay.show();
        }
    }

    public void showMessage(int id) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        GameScreen2.centerCamera(id);
    }

    public String getPlayerName() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Gives the field screen's map name only while that screen is current; any other screen
        // gives null.
        if (GameState.currentScreen instanceof FieldScreen) {
            return FieldScreen.getInstance().mapName;
        }
        return null;
    }

    public boolean isReady() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        return SocketConnection2.getInstance().isConnected();
    }

    // Decodes an obfuscated byte string; the last two bytes hold a checksum, "" on mismatch.
    private static String decryptString(byte[] data) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each output byte is the input XORed with the low byte of i * 13 and with a key byte
            // picked by (i * 7 + 3) mod 16, minus a key byte picked by i mod 16, kept to 8 bits.
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int hash = 0;
        for (int j = 0; j < length; j++) {
            // Rolling hash h = h * 31 + b, kept to 16 bits; bytes 65, 66 give 65, then 65 * 31 +
            // 66 = 2081.
            hash = hash * 31 + (out[j] & 0xff) & 0xffff;
        }
        // The last two input bytes form the expected hash, high byte first.
        if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            // A UTF-8 decoding failure also yields "".
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public int getVersion() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        return GameMidlet.settings.version;
    }

    public int getSecondLimit() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        return GameMidlet.player.stats[constants[3]];
    }

    /**
     * Copies a Vector while holding its monitor, so size() and copyInto see the same contents and
     * other synchronized Vector calls wait; a null Vector yields a new array sized from the table.
     */
    static Object[] vectorToArray(Vector vector) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        if (vector == null) {
            return new Object[constants[0]];
        }
        Object[] objects;
        synchronized (vector) {
            objects = new Object[vector.size()];
            vector.copyInto(objects);
        }
        return objects;
    }

    public void onKeyPress(int key) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // The key is cut to its low 16 bits before sending.
        PacketSender.getInstance().sendShort((short) key);
    }

    /**
     * Same copy-and-cast as getUnits, over ItemListScreen2.currentItems into Unit.
     */
    public Unit[] getListItems() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        Object[] objects;
        Unit[] units = new Unit[(objects = vectorToArray(ItemListScreen2.currentItems)).length];
        for (int i = constants[0]; i < objects.length; i++) {
            units[i] = (Unit) objects[i];
        }
        return units;
    }

    public boolean isCurrentState() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Compares by identity against the list screen singleton.
        if (GameState.currentScreen == ItemListScreen2.getInstance()) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    /**
     * Returns clipY of the matching item definition, or the table default when none exists.
     */
    public int getCostTypeById(int id) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        SpriteDrawer drawer;
        if ((drawer = FieldScreen.findItemDef(id)) == null) {
            return constants[0];
        }
        return drawer.clipY;
    }

    public void sendEvent(int code, int arg, int value) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // code is cut to 16 bits and arg to 8 bits, so arg 300 is sent as 44.
        NetworkSender.getInstance().sendShortByteInt((short) code, (byte) arg, value);
    }
}
