/*
 * Shows a tile game: header rows per player, the board grid, the last submitted row and the
 * player's hand, with the scores and a turn timer along the top. startLevel and restoreState set
 * up a game and show the screen, and the per-event setters only store values that renderGame draws
 * each frame. The player moves a cursor over the hand and toggles each piece between flat and
 * raised. The lay-down command then sends the whole hand through PacketWriter.sendItemEntries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The tile game: a board of numbered cells with a header row per player, a hand of pieces and a held tile.
public final class BoardScreen2 extends GameCore {
    public static BoardScreen2 instance;

    /**
     * Index of the header row drawn highlighted as the player's own.
     */
    private int seat;
    private Vector hand = new Vector();
    private int firstScore;
    private int secondScore;
    private int kind;
    private int[][] grid = new int[0][0];
    private int[][] headers = new int[0][0];
    private int[] roundScores = new int[0];
    /**
     * Index of the held tile, -1 for none; the hand piece with this index is drawn as held.
     */
    private int heldTile = -1;
    /**
     * -1 keeps it off the score line.
     */
    private int dropValue = -1;
    private int[] lastRow = new int[0];
    /**
     * Colours the last row green when true, grey otherwise.
     */
    private boolean rowAccepted;
    private int cellSize;
    // The piece of the hand under the cursor; fire marks it to be laid down.
    private int cursor;
    // The lay-down command's number is unknown: 20 was taken.
    private static final int LAY_DOWN = 20;
    private final MenuItem layDownItem = new MenuItem(StringTable.confirmText, LAY_DOWN);

    public static BoardScreen2 getInstance() {
        if (instance == null) {
            instance = new BoardScreen2();
        }
        return instance;
    }

    // Back in a running game: the player's seat, hand and the two scores.
    public void restoreState(byte seat, Vector pieces, int first, int second) {
        this.seat = seat;
        // The vector is kept as given, not copied, so pieces added or removed here also change the
        // caller's vector.
        hand = pieces;
        firstScore = first;
        secondScore = second;
        // Installs the lay-down entry as the primary command, as startLevel also does.
        primaryItem = layDownItem;
        refresh();
        show();
    }

    public void startLevel(byte kind, int first, int second, int[][] grid, int[][] headers, int turnSeconds) {
        this.kind = kind;
        firstScore = first;
        secondScore = second;
        this.grid = grid;
        this.headers = headers;
        // turnSeconds is static in GameCore, and beginTurn reuses it for every later turn.
        GameCore.turnSeconds = turnSeconds;
        heldTile = -1;
        dropValue = -1;
        matchActive = true;
        primaryItem = layDownItem;
        refresh();
        show();
    }

    // A tile is dealt: it joins the hand.
    public void deliverTile(int first, int second, byte kind, byte extra) {
        firstScore = first;
        secondScore = second;
        // The new piece is built from extra and goes to the end of the hand.
        hand.addElement(new BoardPiece(extra));
        this.kind = kind;
    }

    public void setActivePlayer(int player, int seconds) {
        screenId = player;
        // Uses the seconds given here, whereas beginTurn reuses the turnSeconds stored by
        // startLevel.
        startCountdown(seconds);
    }

    public void beginTurn(int player) {
        screenId = player;
        startCountdown(turnSeconds);
    }

    public void beginRound() {
        heldTile = -1;
        dropValue = -1;
        lastRow = new int[0];
    }

    public void applyRoundResult(int[] scores, int[][] grid) {
        roundScores = scores;
        this.grid = grid;
        // A zero deadline hides the timer in renderGame.
        turnDeadline = 0L;
    }

    public void prepareDrop(byte value) {
        dropValue = value;
    }

    public void receiveHeldTile(boolean present, int tile, int player, byte kind) {
        // With present false the tile is stored as -1, the no-tile value.
        heldTile = present ? tile : -1;
        screenId = player;
        this.kind = kind;
    }

    public void receiveRow(boolean hasData, int[] entries, boolean accepted, int player) {
        lastRow = hasData ? entries : new int[0];
        rowAccepted = accepted;
        screenId = player;
    }

    public void acceptTile(boolean accepted, byte tile) {
        if (accepted) {
            hand.addElement(new BoardPiece(tile));
            heldTile = -1;
        }
    }

    // The held tile goes back to the table.
    public void releaseHeld(byte tile) {
        for (int i = 0; i < hand.size(); i++) {
            // Only the first piece with this index leaves the hand, and heldTile is set even when
            // no piece matched.
            if (((BoardPiece) hand.elementAt(i)).index == tile) {
                hand.removeElementAt(i);
                break;
            }
        }
        heldTile = tile;
    }

    @Override
    public void handleInput() {
        super.handleInput();
        // Keys 4 and 6 move the cursor within 0 to size-1; key 5 flips the kind of the piece under
        // it between 0 and 1, and a nonzero kind is drawn raised.
        if (GameState.isKeyPressed(4) && cursor > 0) {
            cursor--;
        } else if (GameState.isKeyPressed(6) && cursor < hand.size() - 1) {
            cursor++;
        } else if (GameState.isKeyPressed(5) && cursor < hand.size()) {
            BoardPiece piece = (BoardPiece) hand.elementAt(cursor);
            piece.kind = (byte) (piece.kind == 0 ? 1 : 0);
        }
    }

    // The marked pieces of the hand are laid down, each run of marked pieces a group.
    @Override
    public void handleCommand(int keyCode, int gameAction) {
        if (keyCode == LAY_DOWN) {
            // The whole hand is copied and sent in hand order, marked and unmarked pieces alike.
            BoardPiece[] pieces = new BoardPiece[hand.size()];
            hand.copyInto(pieces);
            PacketWriter.getInstance().sendItemEntries(pieces);
        }
    }

    @Override
    public void placeUnits() {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            // Spreads the units evenly: with 2 units on a screen 240 wide, the centres are at 60
            // and 180.
            unit.posX = GameState.screenWidth * (2 * i + 1) / (2 * units.size());
            unit.posY = cellSize;
        }
    }

    @Override
    public void layout() {
        int columns = grid.length > 0 ? grid[0].length : 1;
        // Width per column comes from the first grid row; the height fits the grid, the headers
        // and three more rows for scores, last row and hand. A 6-column grid of 4 rows with 2
        // headers at 240x320 gives min(40, 35) = 35, and the outer max keeps the size at least 1.
        cellSize = Math.max(1, Math.min(GameState.screenWidth / Math.max(1, columns), GameState.screenHeight / (grid.length + headers.length + 3)));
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
        // Starts one cell down, leaving the top row for the score line.
        int y = cellSize;
        for (int i = 0; i < headers.length; i++, y += cellSize) {
            drawRow(g, headers[i], y, i == seat ? 0xFFFF00 : 0x808080);
        }
        for (int i = 0; i < grid.length; i++, y += cellSize) {
            drawRow(g, grid[i], y, 0xFFFFFF);
        }
        drawRow(g, lastRow, y, rowAccepted ? 0x00FF00 : 0x808080);
        y += cellSize;
        for (int i = 0; i < hand.size(); i++) {
            BoardPiece piece = (BoardPiece) hand.elementAt(i);
            piece.curX = i * cellSize;
            // Pieces with a nonzero kind are drawn half a cell higher.
            piece.curY = piece.kind != 0 ? y - cellSize / 2 : y;
            piece.draw(g, piece.index == heldTile);
            if (i == cursor) {
                g.setColor(0xFFFF00);
                g.drawRect(piece.curX, piece.curY, cellSize - 1, cellSize - 1);
            }
        }
        // Reads like "3 : 5 / 2 10 7": the two scores, then the drop value when it is set, then
        // each round score.
        String scores = firstScore + " : " + secondScore;
        if (dropValue >= 0) {
            scores = scores + " / " + dropValue;
        }
        for (int i = 0; i < roundScores.length; i++) {
            scores = scores + " " + roundScores[i];
        }
        GameState.smallFont.drawText(g, scores, GameState.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        if (turnDeadline != 0L) {
            // Whole seconds left, from integer division of the remaining milliseconds.
            GameState.smallFont.drawText(g, String.valueOf((turnDeadline - currentTime) / 1000), GameState.screenWidth, 0, 1);
        }
        drawOverlay(g);
    }

    private void drawRow(Graphics g, int[] row, int y, int color) {
        g.setColor(color);
        for (int i = 0; i < row.length; i++) {
            g.drawRect(i * cellSize, y, cellSize - 1, cellSize - 1);
            // Negative entries are drawn as empty boxes.
            if (row[i] >= 0) {
                GameState.smallFont.drawText(g, String.valueOf(row[i]), i * cellSize + cellSize / 2, y, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
}
