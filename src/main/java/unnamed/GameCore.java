package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The base of the match screens: the players of the match area, the turn timer and the state of the match.
public abstract class GameCore extends BaseScreen {
    private static final int TEXT_FRAMES = 60;
    private static final int TEXT_COLOR = 0xFFFFFF;
    /**
     * This is a notice life in frames, counted down once per loop tick. 1000 frames at 50 ms a
     * frame is about 50 seconds.
     */
    private static final int TEXT_LIFE = 1000;

    // The match screen in use.
    public static GameCore instance;
    /**
     * Shared by every match screen. setup swaps in the server's own vector, so a reference held
     * from before setup points at the old list.
     */
    public static Vector units = new Vector();
    /**
     * addUnit, removeUnit and setup keep this equal to units.size().
     */
    public static int unitCount;
    public static boolean matchActive;
    public static boolean matchStarting;
    public static boolean busy;
    public static long turnDeadline;
    public static long currentTime;
    public static int turnSeconds;
    public static int phase;
    // The area of the match: the two bytes that head every match packet, both ways.
    public static byte headerFirst;
    public static byte headerSecond;
    public static int topValue;
    public static int bottomValue;
    public static MenuItem waitingMenu;
    public static MenuItem resultMenu;

    // The player whose turn it is.
    public int screenId;

    public abstract void placeUnits();

    /**
     * Matches on turnCount, not list position. The first match wins, and null means no player has
     * this id.
     */
    public static Unit findUnit(int id) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.turnCount == id) {
                return unit;
            }
        }
        return null;
    }

    public static void removeUnit(int id) {
        Unit unit = findUnit(id);
        if (unit != null) {
            units.removeElement(unit);
            unitCount = units.size();
        }
    }

    /**
     * The stored area was cut to bytes. setup(200, ...) stores -56, so only isCurrentArea(-56,
     * ...) matches that area.
     */
    public static boolean isCurrentArea(int x, int y) {
        return x == headerFirst && y == headerSecond;
    }

    public static void showUnitText(int id, String text) {
        Unit unit = findUnit(id);
        if (unit != null) {
            // Ids with no player are ignored here, as in the other per-player helpers.
            unit.queueAction(TEXT_FRAMES, text, (byte) 0);
        }
    }

    public static void showStatChange(int id, int delta) {
        Unit unit = findUnit(id);
        if (unit != null) {
            // A world-position notice in white that starts frameIndex above the player, rises one
            // unit a frame and lasts TEXT_LIFE frames.
            GameState.showStatChange(delta, unit.posX, unit.posY - unit.frameIndex, TEXT_COLOR, TEXT_LIFE);
        }
    }

    public static void setUnitFlag(int id, boolean flag) {
        Unit unit = findUnit(id);
        if (unit != null) {
            unit.flagged = flag;
        }
    }

    public static void startCountdown(int seconds) {
        // The long multiply keeps large counts from overflowing int: 30 seconds gives now + 30000
        // ms.
        turnDeadline = System.currentTimeMillis() + seconds * 1000L;
    }

    public static void onStageDataLoaded() {
        matchStarting = false;
        matchActive = true;
    }

    /**
     * Unlike resetMatch, this also clears busy, which isReady reads.
     */
    public static void reset() {
        turnDeadline = 0L;
        matchActive = false;
        matchStarting = false;
        busy = false;
    }

    // The result box that showResult filled becomes the dialog.
    public static void resetMenus() {
        GameState.activeMenu = null;
        MessageBox2.getInstance().showIfNotEmpty();
    }

    // The server has put the players of the area (x, y) together; src moves first.
    public void setup(int x, int y, int src, int dst, Vector players) {
        // The area is kept only as the two bytes that head the packets.
        headerFirst = (byte) x;
        headerSecond = (byte) y;
        // The vector is held as given, so the caller's list and units are one object from here on.
        units = players;
        unitCount = players.size();
        screenId = src;
        matchStarting = true;
    }

    /**
     * Inserting at an existing slot shifts that player and the later ones back. A slot out of
     * range, or equal to the size, appends.
     */
    public void addUnit(int slot, Unit unit) {
        if (slot >= 0 && slot < units.size()) {
            units.insertElementAt(unit, slot);
        } else {
            units.addElement(unit);
        }
        unitCount = units.size();
    }

    // Loot picked up in the area; the screens that show loot take it off the board.
    public void collect(int lootId) {
    }

    public void refresh() {
        layout();
        placeUnits();
    }

    public void showNotice(String text) {
        GameState.showAlert(text);
    }

    @Override
    public void show() {
        // instance is set before the base show runs, so anything the show triggers already sees
        // this screen.
        instance = this;
        super.show();
    }

    @Override
    public void update() {
        currentTime = System.currentTimeMillis();
        // The clock is read first, then every player is reset, on every frame.
        for (int i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).reset();
        }
    }

    public void tickLogic() {
        // Input goes first so this frame's update sees this frame's keys.
        handleInput();
        update();
    }

    @Override
    public void onCommand(int signal, int payload) {
        handleCommand(signal, payload);
    }

    /**
     * Gets a signal and payload from onCommand, or a key code and 0 from handleKey.
     */
    public void handleCommand(int keyCode, int gameAction) {
    }

    // The result box's close item names the match screen: the match is over.
    @Override
    public void onEvent(int type) {
        leaveMatch();
    }

    public void handleKey(int keyCode) {
        handleCommand(keyCode, 0);
    }

    public void layout() {
    }

    public void resetScene() {
        primaryItem = null;
        secondaryItem = null;
        tertiaryItem = null;
        turnDeadline = 0L;
        currentTime = System.currentTimeMillis();
    }

    public void resetMatch() {
        turnDeadline = 0L;
        matchActive = false;
        matchStarting = false;
    }

    // Leaves the match screen for the one it was opened from.
    public void leaveMatch() {
        resetMatch();
        // Clears instance only when it still points here, so a newer match screen shown meanwhile
        // stays registered.
        if (instance == this) {
            instance = null;
        }
        // With no previous screen, this screen stays up and only the match state is reset.
        if (previousScreen != null) {
            previousScreen.show();
        }
    }

    public void renderGame(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    // The players of the match, each drawn where the screen has placed it.
    public void drawOverlay(Graphics g) {
        for (int i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).paint(g);
        }
    }
}
