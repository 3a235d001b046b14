/*
 * Gives the bot tasks one entry point to the game's shared state and its request senders. Reads go
 * straight to the statics of GameMidlet.player, LevelMap, GameCore, GameScene, GameScreen2 and
 * GameState when called, so each answer is whatever the game last wrote there. Writes either send
 * a request through Commands, PacketSender, PacketWriter or GameActions, or set the screen and
 * dialog fields directly. ensureConnected is the only method here that waits in a loop, polling
 * GameActions until the move is seen or its time runs out.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import main.GameMidlet;

/**
 * The game as the bot tasks see it (AutoPlay, SessionState and BotScheduler's tasks): the screen that is
 * up, the player and the units on the map, the board of the match, and the requests the tasks make.
 */
public final class GameFacade4 {
    /**
     * The single instance, made when the class loads; the private constructor keeps any other from
     * being made.
     */
    public static final GameFacade4 instance = new GameFacade4();

    private GameFacade4() {
    }

    public static GameFacade4 getInstance() {
        return instance;
    }

    // The player and the connection.

    public int getHealth() {
        return GameMidlet.player.turnCount;
    }

    public int getLevel() {
        return GameMidlet.player.level;
    }

    public boolean isConnected() {
        return SocketConnection2.getInstance().isConnected();
    }

    // The units on the map.

    public String getLabel(int id) {
        // Looks the unit up among LevelMap.sprites; null when no unit has this id, so callers must
        // check before using the label.
        Unit unit = LevelMap.findSpriteById(id);
        return unit == null ? null : unit.label;
    }

    /**
     * A new two-element array {posX, posY}, or null when no unit on the map has this id.
     */
    public int[] getPosition(int id) {
        Unit unit = LevelMap.findSpriteById(id);
        if (unit == null) {
            return null;
        }
        return new int[] {unit.posX, unit.posY};
    }

    /**
     * Holding the vector's lock keeps the list from changing during the scan; the index found
     * suits sendTimer, and -1 means no unit has the id.
     */
    public int indexOfEntity(int id) {
        Vector sprites = LevelMap.sprites;
        synchronized (sprites) {
            for (int i = 0; i < sprites.size(); i++) {
                Object o = sprites.elementAt(i);
                if (o instanceof Unit && ((Unit) o).turnCount == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    // The other units on the map, the player left out.
    public int getScore() {
        // Only Unit objects count, so sprites of other kinds never add to it; the player is
        // skipped by identity.
        Vector sprites = LevelMap.sprites;
        int count = 0;
        synchronized (sprites) {
            for (int i = 0; i < sprites.size(); i++) {
                Object o = sprites.elementAt(i);
                if (o instanceof Unit && o != GameMidlet.player) {
                    count++;
                }
            }
        }
        return count;
    }

    public void sendTimer(int index) {
        Vector sprites = LevelMap.sprites;
        // An index out of range, such as the -1 that indexOfEntity gives for no match, removes
        // nothing.
        if (index >= 0 && index < sprites.size()) {
            LevelMap.removeSprite((Sprite) sprites.elementAt(index));
        }
    }

    // A random free cell of the current map, in map coordinates: {x, y}.
    public int[] pickRandomCell(Random random) {
        int size = LevelMap.tileSize;
        if (size <= 0 || LevelMap.mapWidth <= 0 || LevelMap.mapHeight <= 0) {
            return null;
        }
        // Tries at most width × height random cells, each drawn independently, so a free cell can
        // be missed even when one exists and null comes back.
        int tries = LevelMap.mapWidth * LevelMap.mapHeight;
        for (int i = 0; i < tries; i++) {
            // Gives the pixel centre of the chosen cell: with tileSize 16, column 3 and row 2 give
            // {3*16+8, 2*16+8} = {56, 40}.
            int x = random.nextInt(LevelMap.mapWidth) * size + size / 2;
            int y = random.nextInt(LevelMap.mapHeight) * size + size / 2;
            // A cell counts only when its tile flag is FLAG_FREE; points off the map read as
            // blocked.
            if (LevelMap.isTileTarget(x, y)) {
                return new int[] {x, y};
            }
        }
        return null;
    }

    // Moving and the map.

    public void updateView(int x, int y) {
        // Notifies the game of the point, then sends it as a rectangle of zero width and height.
        GameActions.instance.notifyGame(x, y);
        GameActions.instance.sendRect(x, y, 0, 0);
    }

    // Goes to the zone of the map and waits until the game is there.
    public boolean ensureConnected(int map, int zone) {
        GameActions actions = GameActions.instance;
        // A false from TaskRunner.prepareSlot ends the attempt before any move is sent.
        if (!TaskRunner.prepareSlot(map)) {
            return false;
        }
        // Only the zone is compared here; the map is checked in the loop below.
        if (actions.getLastState() == zone) {
            return true;
        }
        actions.sendMove(map, zone);
        // Waits at most 15 seconds, polling every 100 ms, until both the level index and the zone
        // match the request.
        long deadline = System.currentTimeMillis() + 15000L;
        while (actions.getLevelIndex() != map || actions.getLastState() != zone) {
            // Also gives up as soon as TaskRunner2.peek() returns null.
            if (System.currentTimeMillis() >= deadline || TaskRunner2.peek() == null) {
                return false;
            }
            CounterMonitor.pause(100L);
        }
        return true;
    }

    /**
     * Empties each sprite list of LevelMap and the match's units, then clears GameCore's turn
     * deadline and its match and busy flags; the level's tiles and sizes are left as they are.
     */
    public void resetWorld() {
        LevelMap.sprites.removeAllElements();
        LevelMap.effects.removeAllElements();
        LevelMap.extraSprites.removeAllElements();
        LevelMap.overlaySprites.removeAllElements();
        LevelMap.drawList.removeAllElements();
        LevelMap.projectiles.removeAllElements();
        GameCore.units.removeAllElements();
        GameCore.reset();
    }

    public void refreshCurrentScreen() {
        // Only GameScreen2 has refreshView; on any other screen nothing happens.
        if (GameState.currentScreen instanceof GameScreen2) {
            ((GameScreen2) GameState.currentScreen).refreshView();
        }
    }

    public void resumeSession() {
        GameScreen2.resumeSession();
    }

    // Requests to the server, through the senders the game uses.

    public void sendMessage(int playerId, String text) {
        Commands.getInstance().sendWhisper(playerId, text);
    }

    public void setStatusText(String text) {
        GameActions.instance.sendText(text);
    }

    public void acceptRequest(int playerId) {
        Commands.getInstance().sendSelect(playerId);
    }

    public void notifyListener(int playerId) {
        PacketSender.getInstance().sendId(playerId);
    }

    public void triggerAction(int targetId) {
        PacketSender.getInstance().sendSubject(targetId);
    }

    public void useItem(int targetId, int action) {
        // The target is narrowed to a short and the action to a byte, so values outside those
        // ranges wrap before sending.
        Commands.getInstance().sendAction((short) targetId, (byte) action);
    }

    // Asks for the list that comes back in Signals.values.
    public void setVolume(int kind) {
        Commands.getInstance().request(kind);
    }

    public void applyDefaults() {
        // The same list request, with the current level index as its kind.
        Commands.getInstance().request(GameActions.instance.getLevelIndex());
    }

    // The screens.

    public boolean isInMenu() {
        // These tests read the type of the current screen or dialog at the moment of the call.
        return GameState.currentScreen instanceof GameScreen2;
    }

    public boolean isInEditor() {
        return GameState.currentScreen instanceof MapEditor;
    }

    public boolean isInPlay() {
        return GameState.currentScreen instanceof BattleScene;
    }

    public boolean isInResult() {
        // Checks the dialog, not the screen: the result box shows as GameState.activeDialog.
        return GameState.activeDialog instanceof MessageBox2;
    }

    public boolean isInDialog() {
        return GameState.activeDialog instanceof MessageDialog;
    }

    public boolean isInBattle() {
        return GameScreen2.inBattle;
    }

    public boolean canJoin() {
        // True only on GameScreen2 while its input is not locked.
        return GameState.currentScreen instanceof GameScreen2 && !GameScreen2.inputLocked;
    }

    public void joinBattle() {
        PacketSender.getInstance().sendRequest();
    }

    public void clearPending() {
        // Drops the dialog and menu references without dispatching any of their items.
        GameState.activeDialog = null;
        GameState.activeMenu = null;
    }

    // Closes the result box through its own close item.
    public void clearFlags() {
        BaseScreen3 dialog = GameState.activeDialog;
        // Dispatching the box's primaryItem runs its close action, unlike resetCounter, which only
        // drops the reference.
        if (dialog instanceof MessageBox2) {
            dialog.dispatch(dialog.primaryItem);
        }
    }

    public void resetCounter() {
        // Drops only the dialog; the active menu stays.
        GameState.activeDialog = null;
    }

    public void resetView() {
        GameState.activeDialog = null;
        GameState.activeMenu = null;
        // After clearing dialog and menu, brings GameScreen2's instance to the front.
        GameScreen2.getInstance().show();
    }

    public void openFirstPanel() {
        BaseScreen screen = GameState.currentScreen;
        if (screen != null) {
            // Dispatches the screen's primaryItem as if it had been chosen; with no current screen
            // nothing happens.
            screen.dispatch(screen.primaryItem);
        }
    }

    public void openSecondPanel() {
        BaseScreen screen = GameState.currentScreen;
        if (screen != null) {
            // As openFirstPanel, but with the secondaryItem.
            screen.dispatch(screen.secondaryItem);
        }
    }

    // The match: GameScene's board.

    public boolean isLocked() {
        // True on any screen that extends GameCore, whatever the match flags say.
        return GameState.currentScreen instanceof GameCore;
    }

    // Leaves the match on screen.
    public void openPanel() {
        if (GameState.currentScreen instanceof GameScene) {
            ((GameScene) GameState.currentScreen).exitToMenu();
        }
    }

    public boolean isActive() {
        // Set by GameCore.onStageDataLoaded and cleared by GameCore.reset and resetMatch.
        return GameCore.matchActive;
    }

    public boolean isFlagged() {
        // matchStarting is set by GameCore.setup and cleared once stage data arrives or the match
        // resets.
        return GameCore.matchStarting;
    }

    public boolean isReady() {
        // Needs a match screen shown, since GameCore.show sets instance, and busy clear.
        return GameCore.instance != null && !GameCore.busy;
    }

    public boolean hasPending() {
        return GameScene.instance != null && GameScene.instance.isOwnTurn();
    }

    public void requestRefresh() {
        // refresh lays the screen out again and places its units anew.
        if (GameCore.instance != null) {
            GameCore.instance.refresh();
        }
    }

    // Passes the turn, as the match does when no move is left.
    public void startTimer() {
        PacketWriter.getInstance().sendEmptyPing();
    }

    // The board as one row after another of the cells' gem values.
    public short[] extractGrid(GameView[][] board) {
        int rows = board.length;
        // The column count comes from the first row, so every row must be at least that long; no
        // rows gives an empty array.
        int columns = rows == 0 ? 0 : board[0].length;
        short[] cells = new short[rows * columns];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                GameView cell = board[row][column];
                // On a 2×3 board the cell at row 1, column 2 lands at 1*3+2 = 5; an empty cell is
                // written as -1.
                cells[row * columns + column] = cell == null ? (short) -1 : cell.tileDepth;
            }
        }
        return cells;
    }

    public boolean checkAt(int first, int second) {
        // False without a GameScene; otherwise whatever trySwap answers for the two values.
        return GameScene.instance != null && GameScene.instance.trySwap(first, second);
    }
}
