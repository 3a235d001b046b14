/*
 * Keeps a single lazily made World that holds the match: arrows with one highlighted, score
 * against target, a property table, timed entries and a message. loadLevel installs the arrows,
 * unpauses and shows the screen. update expires entries by the second unless paused. renderGame
 * draws everything in a fixed order beneath the overlay.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The arrow game: a row of arrows to follow towards a target, the level's values and timed entries.
public final class World extends GameCore {
    private static World world;

    public boolean paused;
    private int target;
    private int current;
    private Vector arrows = new Vector();
    private int levelId;
    private byte[] levelData = new byte[0];
    private int score;
    // property -> {value, previous value, shown}
    private Hashtable values = new Hashtable();
    // {slot, value, active, ends at}
    private Vector entries = new Vector();
    private int dataId = -1;
    private byte[] data = new byte[0];
    private String message;

    public static World getInstance() {
        if (world == null) {
            world = new World();
        }
        return world;
    }

    /**
     * arrows must hold Token objects, since renderGame casts each one; the Vector is kept as
     * passed, and current is the index drawn in yellow.
     */
    public void loadLevel(int target, byte current, Vector arrows) {
        this.target = target;
        this.current = current;
        this.arrows = arrows;
        paused = false;
        matchActive = true;
        refresh();
        show();
    }

    public void loadLevelData(int levelId, byte[] data, int score) {
        this.levelId = levelId;
        levelData = data;
        this.score = score;
    }

    /**
     * The stored value survives updates: setValue(7, 3, true) on an unknown 7 stores {3, 3, 1},
     * then setValue(7, 5, false) keeps 3 and stores {3, 5, 0}.
     */
    public void setValue(int property, int previous, boolean visible) {
        int[] old = (int[]) values.get(new Integer(property));
        int value = old == null ? previous : old[0];
        values.put(new Integer(property), new int[] {value, previous, visible ? 1 : 0});
    }

    public void clear() {
        values.clear();
        entries.removeAllElements();
        dataId = -1;
        data = new byte[0];
        message = null;
    }

    public void setData(int id, byte[] data) {
        dataId = id;
        this.data = data;
    }

    /**
     * Replaces the first entry with the same slot and then appends, so the newest entry goes last.
     * The end time is in whole seconds: at 1000 s with timer 30 it is 1030, and update drops the
     * entry once its clock reaches 1030.
     */
    public void addEntry(int slot, byte value, int active, int timer) {
        for (int i = 0; i < entries.size(); i++) {
            if (((int[]) entries.elementAt(i))[0] == slot) {
                entries.removeElementAt(i);
                break;
            }
        }
        entries.addElement(new int[] {slot, value, active, (int) (System.currentTimeMillis() / 1000L) + timer});
    }

    public void showMessage(String text) {
        message = text;
    }

    @Override
    public void placeUnits() {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            // Units are spread evenly across the width: with 3 units on a 240-pixel screen they
            // sit at x 60, 120 and 180.
            unit.posX = GameState.screenWidth * (i + 1) / (units.size() + 1);
            unit.posY = GameState.screenHeight * 3 / 4;
        }
    }

    @Override
    public void update() {
        super.update();
        // Pausing freezes expiry but still runs the base update.
        if (paused) {
            return;
        }
        int now = (int) (currentTime / 1000L);
        // Walks backwards, so removing an entry does not skip the one after it.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (((int[]) entries.elementAt(i))[3] <= now) {
                entries.removeElementAt(i);
            }
        }
    }

    // The match is drawn under the screen's own bars and dialogs, as GameScene.paint does.
    @Override
    public void paint(Graphics g) {
        renderGame(g);
        super.paint(g);
    }

    @Override
    public void renderGame(Graphics g) {
        super.renderGame(g);
        // One cell per arrow plus one spare: 240 pixels and 3 arrows give a size of 60, with boxes
        // centred at 60, 120 and 180 and their tops at 60; with no arrows only the texts below are
        // drawn.
        int size = GameState.screenWidth / (arrows.size() + 1);
        for (int i = 0; i < arrows.size(); i++) {
            int x = (i + 1) * size;
            g.setColor(i == current ? 0xFFFF00 : 0x808080);
            g.drawRect(x - size / 2, size, size - 1, size - 1);
            GameState.smallFont.drawText(g, String.valueOf(((Token) arrows.elementAt(i)).value), x, size, Graphics.HCENTER | Graphics.TOP);
        }
        GameState.smallFont.drawText(g, score + "/" + target, GameState.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        // Entries start three cells down, one line each, showing the value and then the active
        // flag.
        int y = 3 * size;
        for (int i = 0; i < entries.size(); i++, y += GameState.smallFont.getLineHeight()) {
            int[] entry = (int[]) entries.elementAt(i);
            GameState.smallFont.drawText(g, entry[1] + " " + entry[2], 0, y, 0);
        }
        if (message != null) {
            GameState.smallFont.drawText(g, message, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        }
        // The overlay is drawn last, so it covers everything above.
        drawOverlay(g);
    }
}
