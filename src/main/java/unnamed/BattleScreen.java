/*
 * Keeps a grid of 16 cells, 4 columns by 4 rows, for each team, with a unit type byte in each
 * cell, and draws the grids side by side with shots moving between cells. startStage sizes the
 * arrays from the unit count and shows the screen. The other setters store incoming state between
 * frames: placement status, stage data, counts, moves and new shots. update ages each shot and
 * drops it after eight ticks, and renderGame draws cells, counts, shots and then the overlay from
 * that state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The cell battle: every team holds a grid of cells with the kind of unit in each; units fire shots from cell to cell.
public final class BattleScreen extends GameCore {
    private static final int COLUMNS = 4;
    private static final int CELLS = 16;
    private static final int SHOT_STEPS = 8;

    public static BattleScreen instance;

    public int savedIndex;
    /**
     * One row of CELLS type bytes per team; a value above zero is drawn as its number, and zero
     * leaves the cell blank.
     */
    public byte[][] cellTypes = new byte[1][CELLS];
    private int stage;
    private byte[] stageData = new byte[0];
    private boolean[] placed = new boolean[1];
    private int[] counts = new int[0];
    // Shots in flight: team of the shooter, from cell, to cell, hit points, step.
    private Vector shots = new Vector();
    /**
     * The last reported move, highlighted in renderGame; -1 matches no cell.
     */
    private int lastOwner = -1;
    private int lastFrom = -1;
    private int lastTo = -1;
    /**
     * The cell of team 0 highlighted as the player's pick; -1 matches no cell.
     */
    private int selectedUnit = -1;
    private boolean choosing;
    private int cellSize;

    public static BattleScreen getInstance() {
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    public void startStage(int stage) {
        this.stage = stage;
        // At least one team, so the arrays are never empty and layout never divides by zero teams.
        int teams = Math.max(1, units.size());
        cellTypes = new byte[teams][CELLS];
        placed = new boolean[teams];
        counts = new int[teams];
        shots.removeAllElements();
        lastOwner = lastFrom = lastTo = -1;
        selectedUnit = -1;
        choosing = false;
        refresh();
        show();
    }

    // Every team has yet to place its units: the player chooses them now.
    public void setupSelectionSprites() {
        choosing = true;
        selectedUnit = -1;
        for (int i = 0; i < placed.length; i++) {
            placed[i] = false;
        }
    }

    // The cells of the team have arrived: it has placed its units.
    public void setTeam(byte team) {
        if (team >= 0 && team < placed.length) {
            placed[team] = true;
        }
        choosing = false;
        for (int i = 0; i < placed.length; i++) {
            // choosing stays true while any team is unplaced: with two teams, setTeam(0) leaves it
            // true and setTeam(1) turns it off. An out-of-range team changes nothing but still
            // reruns this check.
            choosing |= !placed[i];
        }
    }

    public void setStageData(byte[] data) {
        stageData = data;
    }

    public void setCounts(int[] counts) {
        this.counts = counts;
    }

    public void spawnProjectile(int from, int to, int hp) {
        // from counts cells across all teams, so 21 gives team 1, cell 5; the new shot starts at
        // step 0.
        int team = from / CELLS;
        shots.addElement(new int[] {team, from % CELLS, to, hp, 0});
    }

    // All cells were sent again: what was in flight is over.
    public void refreshUnits() {
        shots.removeAllElements();
        lastOwner = lastFrom = lastTo = -1;
    }

    // A unit of the owner moved from one cell to another.
    public void setSelection(byte owner, byte from, byte to) {
        cellTypes[owner][from] = 0;
        lastOwner = owner;
        lastFrom = from;
        lastTo = to;
    }

    public void selectUnit(int index) {
        selectedUnit = index;
    }

    @Override
    public void placeUnits() {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            unit.posX = cellX(i, 0) + COLUMNS * cellSize / 2;
            unit.posY = cellY(0) - cellSize / 2;
        }
    }

    @Override
    public void layout() {
        int teams = cellTypes.length;
        // Each team strip needs COLUMNS plus one cell of width, and the height fits four rows plus
        // three spare ones; at 240x320 with two teams this is min(240/10, 320/7) = 24.
        cellSize = Math.min(GameState.screenWidth / (teams * (COLUMNS + 1)), GameState.screenHeight / (CELLS / COLUMNS + 3));
    }

    private int cellX(int team, int cell) {
        int teamWidth = GameState.screenWidth / cellTypes.length;
        // Splits the width into equal team strips, centres the 4-column grid in its strip, then
        // steps across by column.
        return team * teamWidth + (teamWidth - COLUMNS * cellSize) / 2 + cell % COLUMNS * cellSize;
    }

    private int cellY(int cell) {
        // Centres the four rows vertically; cell 16 lands on the row just below the grid, where
        // renderGame draws the team's count.
        return (GameState.screenHeight - CELLS / COLUMNS * cellSize) / 2 + cell / COLUMNS * cellSize;
    }

    @Override
    public void update() {
        super.update();
        // Walks backwards so that removing a shot does not skip the next one; a shot is drawn at
        // steps 0 to 7 and is dropped when it reaches 8.
        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] shot = (int[]) shots.elementAt(i);
            if (++shot[4] >= SHOT_STEPS) {
                shots.removeElementAt(i);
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
        for (int team = 0; team < cellTypes.length; team++) {
            for (int cell = 0; cell < CELLS; cell++) {
                int x = cellX(team, cell);
                int y = cellY(cell);
                boolean marked = team == lastOwner && (cell == lastFrom || cell == lastTo) || cell == selectedUnit && team == 0;
                g.setColor(marked ? 0xFFFF00 : 0x808080);
                g.drawRect(x, y, cellSize - 1, cellSize - 1);
                if (cellTypes[team][cell] > 0) {
                    GameState.smallFont.drawText(g, String.valueOf(cellTypes[team][cell]), x + cellSize / 2, y + cellSize / 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
            if (team < counts.length) {
                GameState.smallFont.drawText(g, String.valueOf(counts[team]), cellX(team, 0) + COLUMNS * cellSize / 2, cellY(CELLS), Graphics.HCENTER | Graphics.TOP);
            }
        }
        g.setColor(0xFF0000);
        for (int i = 0; i < shots.size(); i++) {
            int[] shot = (int[]) shots.elementAt(i);
            // Shots from team 0 fly to team 1 when there is one; every other team's shots go to
            // team 0.
            int target = shot[0] == 0 && cellTypes.length > 1 ? 1 : 0;
            int fromX = cellX(shot[0], shot[1]) + cellSize / 2;
            int fromY = cellY(shot[1]) + cellSize / 2;
            int toX = cellX(target, shot[2] % CELLS) + cellSize / 2;
            int toY = cellY(shot[2] % CELLS) + cellSize / 2;
            // Moves step/8 of the way in a straight line: from x 10 to x 90 at step 4 gives 50.
            int x = fromX + (toX - fromX) * shot[4] / SHOT_STEPS;
            int y = fromY + (toY - fromY) * shot[4] / SHOT_STEPS;
            g.fillRect(x - 1, y - 1, 3, 3);
        }
        if (choosing) {
            GameState.smallFont.drawText(g, String.valueOf(stage), GameState.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        }
        drawOverlay(g);
    }
}
