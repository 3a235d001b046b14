/*
 * Runs the match screen of a tile-swapping board game: a square grid of GameView tiles, the units
 * with their stat bars, and particle effects. Local input (pointer drags, direction keys, the
 * select command) picks two neighbouring cells and swapSelected starts their slide. When the slide
 * ends, update() either slides them back if neither cell forms a line, or sends the swap to the
 * server through PacketWriter. Server messages enter through startMatch, startTurn, loadBoard,
 * applyRemoteSwap and applyMatchResult; these clear matched cells, refill columns with dropTiles
 * and start unit attack steps. Each tick, update() advances slides, falls, particles, the
 * stepPhase machine and bar animations, and renderGame draws the result. Every tuning number comes
 * from the constants table built in the static initializer, which must run before any instance is
 * created.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * Singleton scene, reached through getInstance. All board state lives in instance fields shared by
 * the input, network and tick methods, so the boolean flags below act as a small state machine.
 * swapPending, settling, resetPending, resultPending and checkPending decide what update() does
 * when an animation finishes.
 */
public final class GameScene extends GameCore {
    /**
     * Row deltas paired by index with colOffsets. Entry dir names two other cells: (row +
     * rowOffsets[dir][constants[2]], col + colOffsets[dir][constants[2]]) and the same pair read
     * at constants[5]. hasPossibleMove compares both against a cell, so the two tables must keep
     * the same length and order.
     */
    private int[][] rowOffsets;
    /**
     * Row deltas paired by index with swapColOffsets and read only by hasMatchAt. hasMatchAt loops
     * over swapColOffsets.length but indexes this table, so the two must stay the same length.
     */
    private int[][] swapRowOffsets;
    /**
     * Set by applyRemoteSwap when the local player's own swap comes back. If checkMatches then
     * finds no line, it clears this flag and leaves the match.
     */
    private boolean checkPending;
    /**
     * Linear index of the picked cell, or constants[1] when nothing is picked. swapSelected and
     * hasMatchAt do nothing while it equals constants[1].
     */
    private int selectedTile;
    /**
     * Cleared when a unit's attack step ends. While set, it picks the longer hold countdown in
     * update and the other waiting icon in drawUnitBars.
     */
    public boolean comboActive;
    private int[][] colOffsets;
    /**
     * Indexed [row][column]. A linear cell index i maps to tiles[i / constants[0]][i %
     * constants[0]] everywhere in this class. The initializer reads constants, which works only
     * because the static block has already filled the table before any instance exists.
     */
    private GameView[][] tiles = new GameView[constants[0]][constants[0]];
    private SpriteSheet particleRenderer;
    /**
     * Kept equal to tileSize by layout; a tile type's image row starts at type * spriteSize. Being
     * a byte, any size above 127 wraps negative when cast.
     */
    private byte spriteSize;
    public static GameScene instance;
    /**
     * Resting x of the local player's unit and anchor of its bars. It is set by placeUnits, used
     * as the return target at the end of an attack step, and used as a particle target.
     */
    private int playerBarX;
    /**
     * True from swapSelected until update sees both swapped tiles come to rest, then decides
     * between reverting and sending the swap.
     */
    private boolean swapPending;
    private int barWidth;
    private boolean paused;
    /**
     * Attack step countdown. constants[1] means idle and constants[6] means the unit is walking
     * back to its bar. Any other value counts down once per tick while the unit stands at its
     * target.
     */
    private byte stepPhase;
    /**
     * Set for the local player by loadBoard and startMatch. After the next fall, update tests
     * hasPossibleMove instead of running checkMatches.
     */
    private boolean resetPending;
    private int tileSize;
    private int offsetY;
    private int offsetX;
    /**
     * Opponent unit's resting x, mirrored from playerBarX on the far side of the board.
     */
    private int enemyBarX;
    /**
     * Gates drag swaps. A pointer press inside the board sets it, and any drag swap or release
     * clears it, so one press produces at most one swap.
     */
    private boolean inputReady;
    private int cursorTile;
    /**
     * Set when tiles start falling (fillBoard, dropTiles) and cleared by update once no tile is
     * still falling. While set, it blocks swaps and makes hasMatchAt report false.
     */
    private boolean settling;
    /**
     * Particles reuse GameView. offsetY > 0 marks a short flash, visible marks a falling spark,
     * and otherwise the particle homes toward fixedX/fixedY.
     */
    private Vector particles;
    /**
     * One entry per tile type cleared recently: offsetY is its remaining lifetime, flags its
     * count, index the player it belongs to.
     */
    private Vector pendingEffects;
    private int[][] swapColOffsets;
    /**
     * constants[1] means idle. Any other value runs the timed clearing in update until it reaches
     * constants[27].
     */
    private int dropTimer = constants[1];
    /**
     * Set after the local player's swap is echoed. Once the following fall ends, update runs
     * checkMatches again so chain reactions are detected.
     */
    private boolean resultPending;
    /**
     * Input menu whose presence as primaryItem means the local player may act. Code compares it by
     * identity, so it is created once.
     */
    private MenuItem gameScreen;
    private MenuItem menuScreen;
    /**
     * Compared with unit.kind when an attack step ends, to pick which animation the unit returns
     * to.
     */
    public int turnPhase;
    private static String debugPrefix;
    private static String debugMiddle;
    private static String bonusLabel;
    private static String debugPrefixBlob;
    /**
     * Filled once by initConstants. Every magic number in this class is an index into it, so the
     * decoded table must be long enough for the highest index used.
     */
    private static int[] constants;
    private static int guardValue;

    static {
        // initStrings must run first because initConstants unpacks the text it stores in
        // debugPrefixBlob.
        initStrings();
        initConstants();
    }

    /** Allocates the particle lists, the four offset lookup tables, the menus and the particle sprite sheet. */
    public GameScene() {
        // The flags start from the same constants[2] test that this class returns on its failure
        // paths. selectedTile is not set here, so it holds the int default until startTurn,
        // startMatch or handleCommand assigns it.
        stepPhase = (byte) constants[1];
        particles = new Vector();
        swapPending = constants[2] != 0;
        settling = constants[2] != 0;
        cursorTile = constants[2];
        turnPhase = constants[1];
        paused = constants[2] != 0;
        comboActive = constants[2] != 0;
        resetPending = constants[2] != 0;
        // Each row is one pattern: two (row, column) deltas read together with rowOffsets at the
        // same index. Rows built with new int[constants[4]] are zero-filled, so that component
        // stays on the checked cell's own column.
        int[][] cols = new int[constants[3]][];
        cols[constants[2]] = offsetPair(constants[5], constants[6]);
        cols[constants[5]] = offsetPair(constants[5], constants[1]);
        cols[constants[4]] = offsetPair(constants[5], constants[1]);
        cols[constants[7]] = offsetPair(constants[5], constants[7]);
        cols[constants[8]] = offsetPair(constants[5], constants[4]);
        cols[constants[9]] = offsetPair(constants[5], constants[4]);
        cols[constants[10]] = new int[constants[4]];
        cols[constants[11]] = offsetPair(constants[2], constants[1]);
        cols[constants[0]] = offsetPair(constants[2], constants[5]);
        cols[constants[12]] = new int[constants[4]];
        cols[constants[13]] = offsetPair(constants[2], constants[1]);
        cols[constants[14]] = offsetPair(constants[2], constants[5]);
        cols[constants[15]] = offsetPair(constants[1], constants[5]);
        cols[constants[16]] = offsetPair(constants[1], constants[5]);
        cols[constants[17]] = offsetPair(constants[1], constants[1]);
        cols[constants[18]] = offsetPair(constants[5], constants[5]);
        colOffsets = cols;
        // Row half of the same patterns; index k here belongs with index k of colOffsets built
        // above.
        int[][] rows = new int[constants[3]][];
        rows[constants[2]] = new int[constants[4]];
        rows[constants[5]] = offsetPair(constants[2], constants[1]);
        rows[constants[4]] = offsetPair(constants[2], constants[5]);
        rows[constants[7]] = new int[constants[4]];
        rows[constants[8]] = offsetPair(constants[2], constants[1]);
        rows[constants[9]] = offsetPair(constants[2], constants[5]);
        rows[constants[10]] = offsetPair(constants[5], constants[7]);
        rows[constants[11]] = offsetPair(constants[5], constants[4]);
        rows[constants[0]] = offsetPair(constants[5], constants[4]);
        rows[constants[12]] = offsetPair(constants[5], constants[6]);
        rows[constants[13]] = offsetPair(constants[5], constants[1]);
        rows[constants[14]] = offsetPair(constants[5], constants[1]);
        rows[constants[15]] = offsetPair(constants[1], constants[1]);
        rows[constants[16]] = offsetPair(constants[5], constants[5]);
        rows[constants[17]] = offsetPair(constants[1], constants[5]);
        rows[constants[18]] = offsetPair(constants[1], constants[5]);
        rowOffsets = rows;
        // Patterns used by hasMatchAt after a swap. Rows left as new int[constants[4]] are all
        // zeros, keeping both cells on the same column or row as the tested cell.
        int[][] swapCols = new int[constants[10]][];
        swapCols[constants[2]] = offsetPair(constants[1], constants[6]);
        swapCols[constants[5]] = new int[constants[4]];
        swapCols[constants[4]] = offsetPair(constants[5], constants[4]);
        swapCols[constants[7]] = new int[constants[4]];
        swapCols[constants[8]] = offsetPair(constants[1], constants[5]);
        swapCols[constants[9]] = new int[constants[4]];
        swapColOffsets = swapCols;
        int[][] swapRows = new int[constants[10]][];
        swapRows[constants[2]] = new int[constants[4]];
        swapRows[constants[5]] = offsetPair(constants[1], constants[6]);
        swapRows[constants[4]] = new int[constants[4]];
        swapRows[constants[7]] = offsetPair(constants[5], constants[4]);
        swapRows[constants[8]] = new int[constants[4]];
        swapRows[constants[9]] = offsetPair(constants[1], constants[5]);
        swapRowOffsets = swapRows;
        inputReady = constants[2] != 0;
        pendingEffects = new Vector();
        checkPending = constants[2] != 0;
        resultPending = constants[2] != 0;
        // Both menus are built once; code elsewhere switches between them and GameCore.waitingMenu
        // by reference to show whether input is allowed.
        gameScreen = new MenuItem(StringTable.errorMessage, constants[19]);
        menuScreen = new MenuItem(StringTable.statusOk, constants[20]);
        // The sheet must load while the archive is open, and the archive is released right after.
        // The frame size scales with BaseScreen3.stepSize like the rest of the layout.
        ImageArchive.open(StringTable.particleArchive);
        particleRenderer = SpriteSheet.load("", constants[14] * BaseScreen3.stepSize, constants[14] * BaseScreen3.stepSize);
        ImageArchive.release();
    }

    /** Builds one two-entry offset row of the lookup tables. */
    private static int[] offsetPair(int first, int second) {
        // Slot constants[2] holds the first delta and slot constants[5] the second, the two
        // positions every reader of the offset tables uses.
        int[] pair = new int[constants[4]];
        pair[constants[2]] = first;
        pair[constants[5]] = second;
        return pair;
    }

    /** Advances one tick of the match: turn timeout, tile slide and fall animations, swap resolution, particles and unit bars. */
    @Override
    public final void update() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Base tick runs first. Its match flags decide whether this scene continues or leaves
        // through leaveMatch, skipping all animation below.
        super.update();
        if (!GameCore.matchActive && !GameCore.matchStarting) {
            leaveMatch();
            return;
        }
        // A zero deadline means no timer is running. currentTime is refreshed here, and renderGame
        // derives the countdown text from it.
        if (GameCore.turnDeadline != 0L) {
            GameCore.currentTime = System.currentTimeMillis();
            if (GameCore.currentTime > GameCore.turnDeadline) {
                // Clearing the deadline makes the timeout fire only once. The scene exits only if
                // the local player owns the turn and the input menu is still up.
                GameCore.turnDeadline = 0L;
                if (screenId == GameMidlet.player.turnCount && primaryItem == gameScreen) {
                    DebugLog.log(new StringBuilder(debugPrefix).append(settling).append(debugMiddle).append(swapPending).append(")").toString());
                    exitToMenu();
                }
            }
        }
        // settled ends up true if any swapped tile is still sliding, and moved if any tile came to
        // rest this tick. The names run opposite to their meaning, so go by the assignments below.
        boolean settled = constants[2] != 0;
        boolean moved = constants[2] != 0;
        // Walks every cell from the last linear index down. Only tiles whose kind equals
        // constants[5] take part; swapSelected sets that value to mark a slide.
        for (int i = constants[30]; i >= 0; i--)
            if (tiles[i / constants[0]][i % constants[0]] != null && ((Sprite) tiles[i / constants[0]][i % constants[0]]).kind == constants[5]) {
                GameView tile = tiles[i / constants[0]][i % constants[0]];
                int j;
                // Three outcomes: already at target (rest), close enough to snap, or move a
                // fraction (1/constants[4]) of the remaining distance. Snapping avoids creeping
                // forever, since integer division of a small gap would round the step to zero.
                if (((Sprite) tile).posX == ((GameView) tile).fixedX && ((GameView) tile).posY == ((GameView) tile).fixedY)
                    j = constants[1];
                else if (Math.abs((((GameView) tile).fixedX - ((Sprite) tile).posX) / constants[4]) <= constants[5]
                        && Math.abs((((GameView) tile).fixedY - ((GameView) tile).posY) / constants[4]) <= constants[5]) {
                    ((Sprite) tile).posX = ((GameView) tile).fixedX;
                    ((GameView) tile).posY = ((GameView) tile).fixedY;
                    // A snapped tile reports not-at-rest this tick. Its kind is reset only on the
                    // next tick, when the first branch sees it exactly on target, so moved fires
                    // one tick after the visual landing.
                    j = constants[2];
                } else {
                    if (((Sprite) tile).posX != ((GameView) tile).fixedX)
                        ((Sprite) tile).posX += (((GameView) tile).fixedX - ((Sprite) tile).posX) / constants[4];
                    if (((GameView) tile).posY != ((GameView) tile).fixedY)
                        ((GameView) tile).posY += (((GameView) tile).fixedY - ((GameView) tile).posY) / constants[4];
                    // j only separates near (within cellSize / constants[9]) from far while
                    // moving; both values fall into the same else branch below.
                    if (MathUtils.distance(((Sprite) tile).posX, ((GameView) tile).posY, ((GameView) tile).fixedX, ((GameView) tile).fixedY) <= (tile.cellSize) / constants[9])
                        j = constants[4];
                    else
                        j = constants[5];
                }
                // At rest: the tile leaves slide mode and counts as moved; any other outcome keeps
                // the slide phase going.
                if (j == constants[1]) {
                    ((Sprite) tiles[i / constants[0]][i % constants[0]]).kind = (byte) constants[2];
                    moved = constants[5] != 0;
                } else
                    settled = constants[5] != 0;
            }
        // A swap is judged once its tiles land. hasMatchAt needs selectedTile and !settling, so
        // selectedTile must be cleared only after these tests.
        if (moved && swapPending) {
            // No line at either cell: exchange cursor and selection and call swapSelected again,
            // which slides both tiles back. swapSelected hides the input menu, so the menus are
            // restored after it. The reverted move is recorded with SessionState.
            if (!hasMatchAt(cursorTile) && !hasMatchAt(selectedTile)) {
                int tmp = cursorTile;
                cursorTile = selectedTile;
                selectedTile = tmp;
                swapSelected();
                primaryItem = gameScreen;
                secondaryItem = menuScreen;
                SessionState.addEntry(cursorTile, selectedTile);
            } else if (screenId == GameMidlet.player.turnCount)
                PacketWriter.getInstance().sendTwoInts(selectedTile, cursorTile);
            // The second swapSelected call also sets swapPending, so it is cleared here. Otherwise
            // the slide back would be judged again.
            swapPending = constants[2] != 0;
            selectedTile = constants[1];
        }
        // Falls only advance while no swap slide is running. For a falling tile, visible means
        // still in the air, startX is vertical speed, startY horizontal speed and index the
        // resting y.
        if (!settled) {
            boolean falling = constants[2] != 0;
            for (int i = constants[30]; i >= 0; i--) {
                if (tiles[i / constants[0]][i % constants[0]] == null || !tiles[i / constants[0]][i % constants[0]].visible)
                    continue;
                ((Sprite) tiles[i / constants[0]][i % constants[0]]).posX += tiles[i / constants[0]][i % constants[0]].startY;
                // Horizontal speed decays by one toward zero each tick, but only while it lies
                // outside the constants[1]..constants[5] band; dividing by its absolute value
                // gives its sign.
                if (tiles[i / constants[0]][i % constants[0]].startY > constants[5] || tiles[i / constants[0]][i % constants[0]].startY < constants[1])
                    tiles[i / constants[0]][i % constants[0]].startY -= tiles[i / constants[0]][i % constants[0]].startY
                            / MathUtils.abs(tiles[i / constants[0]][i % constants[0]].startY);
                ((Sprite) tiles[i / constants[0]][i % constants[0]]).posY += tiles[i / constants[0]][i % constants[0]].startX;
                (tiles[i / constants[0]][i % constants[0]].startX) += constants[4];
                // The tile lands when posY reaches its resting y; clamping stops overshoot, and
                // clearing visible ends its fall.
                if (((Sprite) tiles[i / constants[0]][i % constants[0]]).posY >= tiles[i / constants[0]][i % constants[0]].index) {
                    ((Sprite) tiles[i / constants[0]][i % constants[0]]).posY = tiles[i / constants[0]][i % constants[0]].index;
                    tiles[i / constants[0]][i % constants[0]].visible = constants[2] != 0;
                } else
                    falling = constants[5] != 0;
            }
            // Runs once per fall, when the last tile lands. Only the turn owner's client checks
            // lines or possible moves, so both peers do not report the same board.
            if (!falling && settling) {
                if (screenId == GameMidlet.player.turnCount) {
                    // After an echoed swap (resultPending) the settled board is scanned for chain
                    // lines. After a fresh board (resetPending) the player gets the input menu
                    // only if some move exists; otherwise an empty ping passes the turn.
                    if (!resetPending) {
                        if (resultPending)
                            checkMatches();
                    } else if (hasPossibleMove()) {
                        primaryItem = gameScreen;
                        secondaryItem = menuScreen;
                        SessionState.markQueued();
                    } else
                        PacketWriter.getInstance().sendEmptyPing();
                    // Cleared even when the resetPending branch was not taken. The settling flag
                    // is cleared for both players so swaps are allowed again.
                    resetPending = constants[2] != 0;
                }
                settling = constants[2] != 0;
            }
        }
        // Timed clearing: every constants[13] ticks it clears a square of cells centred on cell
        // (constants[8], constants[8]), growing one cell per side each time. Cells cleared earlier
        // already hold constants[1], which spawnProjectile ignores, so only newly reached cells
        // spawn particles.
        if (dropTimer != constants[1]) {
            if (dropTimer % constants[13] == 0) {
                for (int i = constants[8] - dropTimer / constants[13]; i < constants[8] + dropTimer / constants[13]; i++)
                    for (int j = constants[8] - dropTimer / constants[13]; j < constants[8] + dropTimer / constants[13]; j++) {
                        spawnProjectile(((Sprite) tiles[i][j]).posX + constants[15], ((Sprite) tiles[i][j]).posY + constants[15], tiles[i][j].tileDepth);
                        tiles[i][j].tileDepth = (short) constants[1];
                    }
            }
            dropTimer += constants[4];
            // At the end of the sequence the cleared cells are refilled by one dropTiles pass and
            // the timer returns to idle.
            if (dropTimer >= constants[27]) {
                dropTiles();
                dropTimer = constants[1];
            }
        }
        // Particle update. Flashes (offsetY > 0) count up and vanish at constants[7]; homing
        // particles steer toward their target; falling sparks use the same physics as falling
        // tiles.
        for (int i = constants[2]; i < particles.size(); i++) {
            GameView particle = (GameView) particles.elementAt(i);
            if (particle.offsetY > 0) {
                particle.offsetY += constants[5];
                if (particle.offsetY == constants[7]) {
                    particles.removeElement(particle);
                    continue;
                }
            }
            if (!particle.visible) {
                int angle = MathUtils.atan2Degrees(particle.fixedX - particle.posX, -(particle.fixedY - particle.posY));
                // The heading turns by turnRate * kind per tick until it is within constants[13]
                // of the direct angle. kind is the sign chosen at spawn, so sparks curve in from
                // one side. Once aligned, the speed in flags grows by constants[4] per tick.
                if (MathUtils.abs(angle - particle.startX) > constants[13]) {
                    particle.startX -= particle.turnRate * particle.kind;
                    particle.startX = MathUtils.normalizeAngle(particle.startX);
                } else {
                    particle.startX = angle;
                    particle.flags += constants[4];
                }
                // index is the animation counter, wrapped back after constants[8] and read by
                // drawEffects as a frame.
                if (particle.index >= constants[8])
                    particle.index = constants[2];
                particle.index += constants[5];
                // Step along the heading: speed times sin and cos, scaled down by a right shift of
                // constants[13]. Screen y grows downward, so the cosine term is negated.
                int dx = particle.flags * MathUtils.sin(particle.startX) >> constants[13];
                int dy = -(particle.flags * MathUtils.cos(particle.startX)) >> constants[13];
                // A particle closer to its target than one step is removed instead of moved, so it
                // never passes the target.
                if (MathUtils.distance(particle.posX, particle.posY, particle.fixedX, particle.fixedY) >= particle.flags) {
                    particle.posX += dx;
                    particle.posY += dy;
                } else
                    particles.removeElement(particle);
            } else {
                particle.posX += particle.startY;
                if (particle.startY > constants[5] || particle.startY < constants[1])
                    particle.startY -= particle.startY / MathUtils.abs(particle.startY);
                particle.posY += particle.startX;
                (particle.startX) += constants[5];
                // Sparks spawned with kind constants[5] advance their frame counter up to
                // constants[31] and then hold the last frame.
                if (particle.kind == constants[5] && particle.index < constants[31])
                    (particle.index) += constants[5];
                // Sparks are dropped once they fall past the bottom of the screen.
                if (particle.posY + offsetY > GameState.screenHeight)
                    particles.removeElement(particle);
            }
        }
        // Per-unit step machine, run for the first constants[4] units. A unit with mode
        // constants[1] has been sent toward targetX, and the block below starts only once it is
        // within constants[13] of it.
        for (int i = constants[2]; i < constants[4]; i++) {
            Unit unit = (Unit) GameCore.units.elementAt(i);
            if (unit.mode == constants[1] && MathUtils.abs(unit.targetX - unit.posX) < constants[13]) {
                // Back at home after a step: the machine resets and the unit returns to its idle
                // or turn animation, depending on whether its kind matches turnPhase.
                if (stepPhase == constants[6]) {
                    stepPhase = (byte) constants[1];
                    unit.mode = constants[2];
                    if (unit.kind == turnPhase) {
                        unit.setState((byte) constants[13]);
                        unit.setFrame(constants[13]);
                    } else {
                        ((Mover) unit).state = (byte) constants[2];
                        if (turnPhase != constants[1])
                            unit.setFrame(constants[12]);
                    }
                    comboActive = constants[2] != 0;
                    if (unit.kind == GameMidlet.player.turnCount)
                        ((Mover) unit).lastState = (byte) constants[2];
                } else if (unit.mode == constants[1]) {
                    // While holding at the target, a selected unit throws a burst once every
                    // constants[10] frames.
                    if (unit.selected && GameState.frameCounter % constants[10] == constants[7])
                        spawnBurst(unit.posX, ((Sprite) unit).posY - unit.frameIndex, constants[2]);
                    // A running countdown ticks down. When it reaches constants[1], it switches to
                    // the return phase and sends the unit back to its own bar position.
                    if (stepPhase != constants[1]) {
                        if (stepPhase >= 0) {
                            stepPhase -= constants[5];
                            if (stepPhase == constants[1]) {
                                stepPhase = (byte) constants[6];
                                if (unit.kind == GameMidlet.player.turnCount)
                                    unit.targetX = (short) playerBarX;
                                else
                                    unit.targetX = (short) enemyBarX;
                            }
                        }
                    } else {
                        // First arrival: every unit of another kind gets the hit frame and state
                        // constants[8], which applyRemoteSwap later releases. The countdown then
                        // starts, longer when comboActive is set.
                        for (int j = constants[2]; j < constants[4]; j++) {
                            Unit other = (Unit) GameCore.units.elementAt(j);
                            if (other.kind != unit.kind) {
                                other.setFrame(constants[19]);
                                ((Mover) other).state = (byte) constants[8];
                                ((Mover) other).flagged = constants[5] != 0;
                                ((Mover) unit).flagged = constants[5] != 0;
                            }
                        }
                        stepPhase = (byte) constants[19];
                        if (comboActive)
                            stepPhase = (byte) constants[32];
                    }
                }
            }
            // anchor is a pending change to spriteWidth, paid out by at most baseSpeed /
            // constants[33] + constants[5] per tick and clamped so it lands exactly on zero.
            // Example: anchor 3 with a step of 5 moves only 3, leaving anchor 0 and spriteWidth 3
            // higher.
            if (unit.anchor > 0) {
                int speed = unit.baseSpeed / constants[33] + constants[5];
                if (unit.anchor - speed < 0)
                    speed = unit.anchor;
                unit.anchor -= speed;
                unit.spriteWidth += speed;
            } else if (unit.anchor < 0) {
                int speed = unit.baseSpeed / constants[33] + constants[5];
                if (unit.anchor + speed > 0)
                    speed = -unit.anchor;
                unit.spriteWidth -= speed;
                unit.anchor += speed;
            }
            // rangeBonus is paid into range the same way. The continue only skips the negative
            // case, which cannot also hold.
            if (unit.rangeBonus > 0) {
                int speed = unit.baseSpeed / constants[33] + constants[5];
                if (unit.rangeBonus - speed < 0)
                    speed = unit.rangeBonus;
                unit.rangeBonus -= speed;
                unit.range += speed;
                continue;
            }
            if (unit.rangeBonus < 0) {
                int speed = unit.baseSpeed / constants[33] + constants[5];
                if (unit.rangeBonus + speed > 0)
                    speed = -unit.rangeBonus;
                unit.range -= speed;
                unit.rangeBonus += speed;
            }
        }
        // Pending effect counters age by one per tick and drop out at zero.
        for (int i = constants[2]; i < pendingEffects.size(); i++) {
            GameView effect = (GameView) pendingEffects.elementAt(i);
            effect.offsetY -= constants[5];
            if (effect.offsetY <= 0)
                pendingEffects.removeElement(effect);
        }
        // The session copy of the board is refreshed every tick, after all moves above have been
        // applied.
        SessionState.updateBoard(tiles);
    }

    /** Public wrapper around the inherited {@code tickLogic()}. */
    public final void runTickLogic() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Lets code outside the class hierarchy drive the inherited logic step.
        tickLogic();
    }

    /** Renders the match, then lets {@code super.paint} draw on top. */
    @Override
    public final void paint(Graphics canvas) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // The scene is drawn first, so whatever super.paint adds ends up on top.
        renderGame(canvas);
        super.paint(canvas);
    }

    /** Places the units on the left and right of the board and resets their facing and state. */
    @Override
    public final void placeUnits() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Camera is reset to the origin; the positions below are in screen coordinates.
        Camera.getInstance().centerOn(constants[2], constants[2]);
        // positionCenter is the left edge the bars are laid out from and positionLeft the span
        // between the two sides, the board width in pixels by default. Short screens use fixed
        // values instead.
        int positionCenter = offsetX;
        int positionLeft = tileSize << constants[7];
        if (GameState.screenHeight < constants[22]) {
            positionLeft = GameState.screenWidth - constants[27];
            positionCenter = constants[28];
        }
        for (int i = constants[2]; i < GameCore.unitCount; i++) {
            Unit unit = (Unit) GameCore.units.elementAt(i);
            // Units of kind constants[1] are skipped and keep their current placement.
            if (unit.kind == constants[1])
                continue;
            if (unit.kind != GameMidlet.player.turnCount)
                LevelMap.refreshUnit(unit);
            // Units stand just above the soft key area. The vertical position is copied to baseY
            // so later animations have a resting height.
            unit.baseY = ((Sprite) unit).posY = GameState.screenHeight - GameState.softKeyHeight - BaseScreen3.pendingKey / constants[4];
            // When the unit sits above the bottom of the board, the bars move left of the board by
            // one bar plus a margin. The left edge is clamped at zero. The assignment inside the
            // condition runs only when the first test passes.
            if (((Sprite) unit).posY < (tileSize << constants[7]) && (positionCenter = offsetX - barWidth - constants[18] * BaseScreen3.stepSize) < 0)
                positionCenter = constants[2];
            if (GameState.screenWidth < constants[25])
                unit.baseY = ((Sprite) unit).posY = GameState.screenHeight - constants[13];
            if (GameState.layoutMode == 0 && GameState.screenWidth > constants[29])
                (unit.baseY) = (((Sprite) unit).posY -= constants[13]);
            // The local unit takes the left slot and the other unit the mirrored right slot.
            // targetX is set equal to posX so neither unit starts walking.
            if (unit.kind == GameMidlet.player.turnCount) {
                playerBarX = positionCenter + constants[18] * BaseScreen3.stepSize + barWidth;
                unit.targetX = (short) (unit.posX = playerBarX);
                int facing = constants[2];
                unit.facing = (byte) facing;
                ((Mover) unit).lastState = (byte) facing;
            } else {
                enemyBarX = positionCenter + positionLeft - constants[18] * BaseScreen3.stepSize - barWidth;
                unit.targetX = (short) (unit.posX = enemyBarX);
                ((Mover) unit).lastState = unit.facing = Mover.defaultState;
            }
            unit.tileEffect = (byte) constants[2];
            unit.setState((byte) constants[2]);
            unit.setFrameRow(((Mover) unit).state);
        }
    }

    /**
     * Draws the per-unit stat bars: the waiting marker, name, the two value bars with their pending changes and the ammo icon.
     */
    private void drawUnitBars(Graphics canvas) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int hpOffset = constants[2];
        int rangeOffset = constants[2];
        for (int i = constants[2]; i < constants[4]; i++) {
            Unit unit = (Unit) GameCore.units.elementAt(i);
            SpriteImage icon;
            // Waiting marker: shown while a step countdown runs for a unit still in state 0, and
            // only once the cached image has loaded (flags not constants[1]). The source row
            // switches every half cycle of constants[10] frames, which makes it blink.
            if (stepPhase != constants[1] && unit.mode == constants[1] && ((Mover) unit).state == 0
                    && (icon = GameData.getTimedCacheA((short) (comboActive ? constants[44] : constants[45]))).flags != constants[1]) {
                canvas.drawRegion(icon.image, constants[2],
                        constants[46] * BaseScreen3.stepSize
                                * (GameState.frameCounter % constants[10] < constants[7] ? constants[2] : (constants[5])),
                        constants[46] * BaseScreen3.stepSize, constants[46] * BaseScreen3.stepSize, constants[2], unit.posX,
                        ((Sprite) unit).posY - unit.frameIndex / constants[4], constants[7]);
            }
            int barX;
            int rangeBonusOffset;
            int hpBonusOffset;
            int valueOffset;
            int textAnchor;
            int iconOffset;
            int ammoOffset;
            // The local unit's bars fill from the left, so every offset stays at constants[2] and
            // its label is right-aligned at the bar's end.
            if (unit.kind == GameMidlet.player.turnCount) {
                barX = playerBarX - (constants[13] + constants[13] * BaseScreen3.stepSize + barWidth);
                hpOffset = constants[2];
                rangeBonusOffset = constants[2];
                hpBonusOffset = constants[2];
                rangeOffset = constants[2];
                valueOffset = constants[6];
                textAnchor = constants[5];
                iconOffset = barWidth - constants[11];
                ammoOffset = barWidth - constants[3] * BaseScreen3.stepSize;
                if (GameState.screenWidth > constants[25])
                    GameState.smallFont.drawText(canvas, unit.label + " " + StringTable.getDisplayName(), barX + barWidth, ((Sprite) unit).posY,
                            constants[5]);
            } else {
                barX = enemyBarX + constants[13] + constants[13] * BaseScreen3.stepSize;
                // The opponent's bars fill from the right: each offset is barWidth minus the
                // filled width. Example: barWidth 60, spriteWidth 30, baseSpeed 120 gives a 15 px
                // fill, shifted 45 px. baseSpeed and rangeLimit must be non-zero.
                hpOffset += barWidth - unit.spriteWidth * barWidth / unit.baseSpeed;
                rangeOffset += barWidth - unit.range * barWidth / unit.rangeLimit;
                // Offsets for the ghost bars, which include the pending change: with anchor 12 the
                // same example fills (30 + 12) * 60 / 120 = 21 px.
                hpBonusOffset = barWidth - ((unit.spriteWidth + unit.anchor) * barWidth) / unit.baseSpeed;
                rangeBonusOffset = barWidth - ((unit.range + unit.rangeBonus) * barWidth) / unit.rangeLimit;
                valueOffset = barWidth + constants[4];
                iconOffset = constants[0];
                textAnchor = constants[2];
                ammoOffset = constants[3] * BaseScreen3.stepSize;
                if (GameState.screenWidth > constants[25])
                    GameState.smallFont.drawText(canvas, unit.label + " " + StringTable.getDisplayName(), barX, ((Sprite) unit).posY, constants[2]);
            }
            // spriteWidth is printed on the upper bar row (posY minus pendingKey shifted by
            // constants[5]) and range on the lower row (posY minus pendingKey).
            GameState.smallFont.drawText(canvas, String.valueOf(unit.spriteWidth), barX + valueOffset,
                    ((Sprite) unit).posY - (BaseScreen3.pendingKey << constants[5]) + constants[7] * BaseScreen3.stepSize - BaseScreen3.pendingKey / constants[4],
                    textAnchor);
            GameState.smallFont.drawText(canvas, String.valueOf(unit.range), barX + valueOffset,
                    ((Sprite) unit).posY - BaseScreen3.pendingKey + constants[7] * BaseScreen3.stepSize - BaseScreen3.pendingKey / constants[4],
                    textAnchor);
            // The ammo icon shows steadily when ammo is positive, or blinks while ammoFlash runs.
            // ammoFlash only counts down on frames where the icon is drawn, so it follows paint
            // calls rather than ticks.
            if ((unit.ammo > 0 && unit.ammoFlash <= 0) || (unit.ammoFlash > 0 && GameState.frameCounter % constants[10] < constants[7])) {
                GameData.drawIcon(canvas, constants[47], barX + iconOffset,
                        ((Sprite) unit).posY - BaseScreen3.pendingKey * constants[7], constants[7]);
                GameState.smallFont.drawText(canvas, String.valueOf(unit.ammo), barX + ammoOffset,
                        ((Sprite) unit).posY - BaseScreen3.pendingKey * constants[7] - BaseScreen3.pendingKey / constants[4], textAnchor);
                if (unit.ammoFlash > 0) {
                    unit.ammoFlash -= constants[5];
                }
            }
            // A bar with a pending anchor change blinks its background colour on alternate half
            // cycles.
            if (unit.anchor != 0 && GameState.frameCounter % constants[10] >= constants[7])
                canvas.setColor(constants[48]);
            else
                canvas.setColor(constants[2]);
            canvas.fillRect(barX, ((Sprite) unit).posY - (BaseScreen3.pendingKey << constants[5]), barWidth, constants[10] * BaseScreen3.stepSize);
            canvas.fillRect(barX, ((Sprite) unit).posY - BaseScreen3.pendingKey, barWidth, constants[10] * BaseScreen3.stepSize);
            // The pending gain is drawn behind the current fill in its own colour, only for
            // positive anchor, so the growth shows before it arrives.
            if (unit.anchor > 0) {
                canvas.setColor(constants[49]);
                canvas.fillRect(barX + hpBonusOffset,
                        ((Sprite) unit).posY - constants[8] - constants[13] * BaseScreen3.stepSize, (unit.spriteWidth + unit.anchor) * barWidth / unit.baseSpeed,
                        constants[10] * BaseScreen3.stepSize);
            }
            if (unit.anchor != 0 && GameState.frameCounter % constants[10] >= constants[7])
                canvas.setColor(constants[50]);
            else
                canvas.setColor(constants[51]);
            // Current value fill, then outlines on both rows, drawn last so they frame the fills.
            canvas.fillRect(barX + hpOffset, ((Sprite) unit).posY - (BaseScreen3.pendingKey << constants[5]),
                    unit.spriteWidth * barWidth / unit.baseSpeed, constants[10] * BaseScreen3.stepSize);
            canvas.setColor(constants[52]);
            canvas.drawRect(barX, ((Sprite) unit).posY - (BaseScreen3.pendingKey << constants[5]), barWidth, constants[10] * BaseScreen3.stepSize);
            canvas.drawRect(barX, ((Sprite) unit).posY - BaseScreen3.pendingKey, barWidth, constants[10] * BaseScreen3.stepSize);
            // Pending range gain is drawn inset by constants[5] pixels inside the lower bar.
            if (unit.rangeBonus > 0) {
                canvas.setColor(constants[53]);
                canvas.fillRect(barX + rangeBonusOffset, ((Sprite) unit).posY - BaseScreen3.pendingKey + constants[5],
                        (unit.range + unit.rangeBonus) * barWidth / unit.rangeLimit, constants[10] * BaseScreen3.stepSize - constants[5]);
            }
            // The range fill blinks while a range change is pending or the unit is selected.
            if (unit.rangeBonus == 0 && !unit.selected || GameState.frameCounter % constants[10] < constants[7])
                canvas.setColor(constants[55]);
            else
                canvas.setColor(constants[54]);
            canvas.fillRect(barX + rangeOffset, ((Sprite) unit).posY - BaseScreen3.pendingKey + constants[5], unit.range * barWidth / unit.rangeLimit,
                    constants[10] * BaseScreen3.stepSize - constants[5]);
        }
    }

    /** Decodes the encoded strings, including the blob that holds the constants table. */
    private static void initStrings() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Each encoded array holds a payload followed by two checksum bytes that decodeString
        // verifies. Indices that are never assigned keep Java's default 0 and still count as
        // payload. debugPrefix is the lead text of the timeout log line in update.
        byte[] blob = new byte[69];
        blob[0] = -114;
        blob[1] = 112;
        blob[2] = -128;
        blob[3] = 96;
        blob[4] = 4;
        blob[5] = -46;
        blob[6] = -93;
        blob[7] = -60;
        blob[8] = -91;
        blob[9] = 91;
        blob[10] = 76;
        blob[11] = 71;
        blob[12] = 115;
        blob[13] = -108;
        blob[14] = 113;
        blob[15] = -73;
        blob[16] = -29;
        blob[17] = 23;
        blob[18] = -79;
        blob[19] = 77;
        blob[20] = 118;
        blob[21] = -56;
        blob[22] = 124;
        blob[24] = -78;
        blob[25] = 109;
        blob[26] = -104;
        blob[27] = 43;
        blob[28] = 30;
        blob[29] = -69;
        blob[30] = 2;
        blob[31] = 86;
        blob[32] = -120;
        blob[33] = -9;
        blob[34] = 98;
        blob[35] = 7;
        blob[36] = -50;
        blob[37] = 39;
        blob[38] = 98;
        blob[39] = -100;
        blob[40] = 35;
        blob[41] = 114;
        blob[42] = -108;
        blob[43] = -127;
        blob[44] = -53;
        blob[45] = -117;
        blob[46] = -111;
        blob[47] = -45;
        blob[48] = 69;
        blob[49] = -42;
        blob[50] = 81;
        blob[51] = -38;
        blob[52] = 18;
        blob[53] = -60;
        blob[54] = -118;
        blob[55] = -81;
        blob[56] = -44;
        blob[57] = 119;
        blob[58] = 34;
        blob[59] = -101;
        blob[60] = 126;
        blob[61] = 104;
        blob[62] = 76;
        blob[64] = 43;
        blob[65] = -36;
        blob[66] = -83;
        blob[67] = 115;
        blob[68] = 56;
        debugPrefix = GameScene.decodeString(blob);
        byte[] mid = new byte[0];
        debugMiddle = GameScene.decodeString(mid);
        byte[] bonus = new byte[0];
        bonusLabel = GameScene.decodeString(bonus);
        // Decoded into debugPrefixBlob, the text initConstants unpacks into the constants table,
        // so this assignment must happen before initConstants runs.
        byte[] encBlob = new byte[268];
        encBlob[0] = -7;
        encBlob[1] = 55;
        encBlob[2] = -96;
        encBlob[3] = -64;
        encBlob[4] = 38;
        encBlob[5] = -41;
        encBlob[6] = -89;
        encBlob[7] = -111;
        encBlob[8] = 70;
        encBlob[9] = -29;
        encBlob[10] = 22;
        encBlob[11] = 37;
        encBlob[12] = -50;
        encBlob[13] = -9;
        encBlob[14] = 17;
        encBlob[15] = 75;
        encBlob[16] = 41;
        encBlob[17] = -25;
        encBlob[18] = 80;
        encBlob[19] = 24;
        encBlob[20] = -43;
        encBlob[21] = 68;
        encBlob[22] = -78;
        encBlob[23] = 38;
        encBlob[24] = -43;
        encBlob[25] = -110;
        encBlob[26] = 5;
        encBlob[27] = -73;
        encBlob[28] = 123;
        encBlob[29] = 102;
        encBlob[30] = -28;
        encBlob[31] = 90;
        encBlob[32] = -106;
        encBlob[33] = 84;
        encBlob[34] = -61;
        encBlob[35] = 122;
        encBlob[36] = 5;
        encBlob[37] = -76;
        encBlob[38] = 66;
        encBlob[39] = -11;
        encBlob[40] = -27;
        encBlob[41] = -62;
        encBlob[42] = 117;
        encBlob[43] = 56;
        encBlob[44] = 110;
        encBlob[45] = 23;
        encBlob[46] = -15;
        encBlob[47] = -20;
        encBlob[48] = -119;
        encBlob[49] = 71;
        encBlob[50] = 48;
        encBlob[51] = 114;
        encBlob[52] = 117;
        encBlob[53] = -28;
        encBlob[54] = 18;
        encBlob[55] = -55;
        encBlob[56] = 53;
        encBlob[57] = 50;
        encBlob[58] = -91;
        encBlob[59] = -17;
        encBlob[60] = 94;
        encBlob[61] = 71;
        encBlob[62] = -127;
        encBlob[63] = -95;
        encBlob[64] = -71;
        encBlob[65] = 119;
        encBlob[66] = -32;
        encBlob[67] = -115;
        encBlob[68] = -91;
        encBlob[69] = -44;
        encBlob[70] = 34;
        encBlob[71] = -100;
        encBlob[72] = 69;
        encBlob[73] = 98;
        encBlob[74] = -107;
        encBlob[75] = -45;
        encBlob[76] = -114;
        encBlob[77] = -73;
        encBlob[78] = 81;
        encBlob[79] = -107;
        encBlob[80] = -23;
        encBlob[81] = 39;
        encBlob[82] = -112;
        encBlob[83] = -39;
        encBlob[84] = -107;
        encBlob[85] = 4;
        encBlob[86] = -14;
        encBlob[87] = 84;
        encBlob[88] = -107;
        encBlob[89] = 82;
        encBlob[90] = -59;
        encBlob[91] = -101;
        encBlob[92] = -2;
        encBlob[93] = -25;
        encBlob[94] = 97;
        encBlob[95] = 104;
        encBlob[96] = 25;
        encBlob[97] = -41;
        encBlob[98] = 64;
        encBlob[99] = -91;
        encBlob[100] = 15;
        encBlob[101] = 116;
        encBlob[102] = -126;
        encBlob[103] = 48;
        encBlob[104] = -99;
        encBlob[105] = -126;
        encBlob[106] = 53;
        encBlob[107] = -124;
        encBlob[108] = 6;
        encBlob[109] = -41;
        encBlob[110] = 49;
        encBlob[111] = 43;
        encBlob[112] = -121;
        encBlob[113] = 103;
        encBlob[114] = 112;
        encBlob[115] = 40;
        encBlob[116] = 54;
        encBlob[117] = 123;
        encBlob[118] = 10;
        encBlob[120] = -11;
        encBlob[121] = -14;
        encBlob[122] = 55;
        encBlob[123] = -44;
        encBlob[124] = 30;
        encBlob[125] = 7;
        encBlob[126] = -86;
        encBlob[127] = -5;
        encBlob[128] = 121;
        encBlob[129] = -73;
        encBlob[130] = -29;
        encBlob[131] = -64;
        encBlob[132] = 101;
        encBlob[133] = -108;
        encBlob[134] = 98;
        encBlob[135] = -111;
        encBlob[136] = 5;
        encBlob[137] = 34;
        encBlob[138] = 85;
        encBlob[139] = 9;
        encBlob[140] = 78;
        encBlob[141] = 119;
        encBlob[142] = -111;
        encBlob[143] = -27;
        encBlob[144] = -87;
        encBlob[145] = 103;
        encBlob[146] = -48;
        encBlob[147] = 52;
        encBlob[148] = 85;
        encBlob[149] = -60;
        encBlob[150] = 50;
        encBlob[151] = -102;
        encBlob[152] = 85;
        encBlob[153] = 18;
        encBlob[154] = -123;
        encBlob[155] = -98;
        encBlob[156] = -66;
        encBlob[157] = -89;
        encBlob[158] = -95;
        encBlob[159] = 91;
        encBlob[160] = -39;
        encBlob[161] = 23;
        encBlob[162] = -125;
        encBlob[163] = 12;
        encBlob[164] = -123;
        encBlob[165] = 52;
        encBlob[166] = -62;
        encBlob[167] = 71;
        encBlob[168] = 101;
        encBlob[169] = 66;
        encBlob[170] = -10;
        encBlob[171] = -46;
        encBlob[172] = -18;
        encBlob[173] = -105;
        encBlob[174] = 116;
        encBlob[175] = -102;
        encBlob[176] = 9;
        encBlob[177] = -57;
        encBlob[178] = -77;
        encBlob[179] = 93;
        encBlob[180] = -11;
        encBlob[181] = 55;
        encBlob[182] = 99;
        encBlob[183] = 49;
        encBlob[184] = -75;
        encBlob[185] = -123;
        encBlob[186] = 124;
        encBlob[187] = 79;
        encBlob[188] = -34;
        encBlob[189] = -57;
        encBlob[190] = 4;
        encBlob[191] = -55;
        encBlob[192] = 57;
        encBlob[193] = -9;
        encBlob[194] = 99;
        encBlob[195] = -105;
        encBlob[196] = 37;
        encBlob[197] = 84;
        encBlob[198] = -94;
        encBlob[199] = 64;
        encBlob[200] = -59;
        encBlob[201] = -30;
        encBlob[202] = 22;
        encBlob[203] = 52;
        encBlob[204] = 14;
        encBlob[205] = -44;
        encBlob[206] = -65;
        encBlob[207] = 37;
        encBlob[208] = 105;
        encBlob[209] = 96;
        encBlob[210] = -35;
        encBlob[211] = 94;
        encBlob[212] = 47;
        encBlob[213] = -124;
        encBlob[214] = 55;
        encBlob[215] = 33;
        encBlob[216] = 108;
        encBlob[217] = 53;
        encBlob[218] = 69;
        encBlob[219] = -55;
        encBlob[220] = 63;
        encBlob[221] = 103;
        encBlob[222] = -31;
        encBlob[223] = -37;
        encBlob[224] = 86;
        encBlob[225] = -52;
        encBlob[226] = 2;
        encBlob[227] = 49;
        encBlob[228] = -121;
        encBlob[229] = 61;
        encBlob[230] = 2;
        encBlob[231] = -17;
        encBlob[232] = -25;
        encBlob[233] = -111;
        encBlob[234] = 118;
        encBlob[235] = 69;
        encBlob[236] = -82;
        encBlob[237] = -2;
        encBlob[238] = 116;
        encBlob[239] = 40;
        encBlob[240] = 6;
        encBlob[241] = -60;
        encBlob[242] = -16;
        encBlob[243] = -76;
        encBlob[244] = 119;
        encBlob[245] = -76;
        encBlob[246] = -105;
        encBlob[247] = 81;
        encBlob[248] = 117;
        encBlob[249] = 114;
        encBlob[250] = -26;
        encBlob[251] = -61;
        encBlob[252] = -98;
        encBlob[253] = -121;
        encBlob[254] = 66;
        encBlob[255] = 71;
        encBlob[256] = -7;
        encBlob[257] = 55;
        encBlob[258] = -96;
        encBlob[259] = -122;
        encBlob[260] = 53;
        encBlob[261] = 20;
        encBlob[262] = -30;
        encBlob[263] = 80;
        encBlob[264] = 70;
        encBlob[265] = 18;
        encBlob[266] = -29;
        encBlob[267] = -1;
        debugPrefixBlob = GameScene.decodeString(encBlob);
    }

    /** Sends the leave packet to the server and switches to the waiting menu. */
    void exitToMenu() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        PacketWriter writer = PacketWriter.getInstance();
        // Header, then finish. finish runs even when writing the header threw, so the writer is
        // always closed off after the attempt.
        try {
            writer.writeHeader((byte) GameScene.constants[21]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        writer.finish();
        // Setting screenId to constants[1] means no player owns the turn, and the waiting menu
        // replaces the input menus.
        screenId = GameScene.constants[1];
        primaryItem = GameCore.waitingMenu;
        secondaryItem = null;
    }

    /** Decodes the encoded constants blob into the int[] bank. */
    private static void initConstants() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        String blob = debugPrefixBlob;
        // Four characters make one int; trailing characters that do not fill a group are ignored.
        int count = blob.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Big-endian packing: characters 0x00, 0x01, 0x02, 0x03 give 0x00010203.
            constants[i] = (blob.charAt(i * 4) << 24) | (blob.charAt(i * 4 + 1) << 16) | (blob.charAt(i * 4 + 2) << 8) | blob.charAt(i * 4 + 3);
        }
    }

    /** Starts a new turn: arms the turn timer and either opens the input menus for the local player or waits for the other side. */
    public final void startTurn(int kind) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Ignored while paused, which showResult sets, so late turn messages cannot reopen input
        // over the result dialog.
        if (!paused) {
            selectedTile = constants[1];
            // The deadline is turnSeconds scaled by constants[26], and update compares it against
            // System.currentTimeMillis.
            GameCore.turnDeadline = System.currentTimeMillis() + (GameCore.turnSeconds * constants[26]);
            screenId = kind;
            resultPending = constants[2] != 0;
            // For the local player the input menus open only if hasPossibleMove finds a move;
            // otherwise an empty ping passes the turn straight back.
            if (kind == GameMidlet.player.turnCount) {
                if (hasPossibleMove()) {
                    secondaryItem = menuScreen;
                    primaryItem = gameScreen;
                    SessionState.loadLevel(tiles);
                    return;
                }
                PacketWriter.getInstance().sendEmptyPing();
                return;
            }
            // On the opponent's turn both menus are hidden, so handleInput's drag and key paths
            // stay closed.
            checkPending = constants[2] != 0;
            primaryItem = null;
            secondaryItem = null;
        }
    }

    /** Sets the turn owner and rebuilds the board from the given tile kinds. */
    public final void loadBoard(int type, byte[][] board) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        screenId = type;
        // The flag makes update test for a possible move once the new board finishes falling.
        if (type == GameMidlet.player.turnCount)
            resetPending = constants[5] != 0;
        fillBoard(board);
    }

    /** Returns true when it is the local player's turn and every tile is present, at rest and unmatched. */
    public final boolean canPlayerMove() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Any running swap, fall or selection rules a move out before the board is scanned.
        if (screenId != GameMidlet.player.turnCount || primaryItem != gameScreen || swapPending || settling || selectedTile != constants[1])
            return constants[2] != 0;
        GameView tile;
        // Scans the first constants[36] linear cells. A missing tile, a negative type (cleared
        // cell), a sliding tile or a dirty (matched) tile blocks the move.
        for (int i = constants[2]; i < constants[36]; i++) {
            tile = tiles[i / constants[0]][i % constants[0]];
            if (tile == null || tile.tileDepth < 0 || tile.kind != 0 || tile.dirty)
                return constants[2] != 0;
        }
        return constants[5] != 0;
    }

    /** Collapses emptied cells: shifts the column above down, puts a new tile at the top and starts its fall. */
    private void dropTiles() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // For each column, rows are scanned from constants[11] up toward the top. A cell whose
        // type is constants[1] has been cleared and is filled by shifting the column above it down
        // one cell.
        for (int col = constants[2]; col < constants[0]; col++)
            for (int row = constants[11]; row >= 0; row--) {
                if (tiles[((row << constants[7]) + col) / constants[0]][((row << constants[7]) + col) % constants[0]].tileDepth != constants[1])
                    continue;
                int idx = (row << constants[7]) + col;
                // i is the initial upward kick given to each tile that is not already falling; it
                // grows by one per tile moving in this column pass.
                int i = constants[8];
                settling = constants[5] != 0;
                // Walks from the cleared cell to row 1, copying each cell's type and drawn y from
                // the cell above. The GameView objects stay in place and only their contents move
                // down. index receives the cell's own resting y.
                for (int scan = idx; scan / constants[0] > 0; scan = scan - 8) {
                    tiles[scan / constants[0]][scan % constants[0]].tileDepth = tiles[(scan - constants[0]) / constants[0]][(scan - constants[0])
                            % constants[0]].tileDepth;
                    tiles[scan / constants[0]][scan % constants[0]].index = (scan / constants[0]) * tileSize;
                    // A tile already falling keeps its speed; a resting one starts falling with
                    // speed -i.
                    if (!tiles[scan / constants[0]][scan % constants[0]].visible) {
                        tiles[scan / constants[0]][scan % constants[0]].startX = -i;
                        i++;
                        tiles[scan / constants[0]][scan % constants[0]].visible = constants[5] != 0;
                    }
                    (((Sprite) tiles[scan / constants[0]][scan % constants[0]]).posY) = ((Sprite) tiles[(scan - constants[0])
                            / constants[0]][(scan - constants[0]) % constants[0]]).posY;
                }
                // The top cell receives type constants[6], which checkMatches skips, so a new tile
                // is never matched before real data overwrites it.
                tiles[constants[2]][idx % constants[0]].tileDepth = (short) constants[6];
                tiles[constants[2]][idx % constants[0]].index = (constants[2]);
                // The new top tile starts constants[23] pixels above the board (or above its
                // current height if it was still falling) and lands at y 0.
                if (!tiles[constants[2]][idx % constants[0]].visible) {
                    tiles[constants[2]][idx % constants[0]].startX = -i;
                    tiles[constants[2]][idx % constants[0]].visible = constants[5] != 0;
                    (((Sprite) tiles[constants[2]][idx % constants[0]]).posY) = (constants[2]);
                }
                (((Sprite) tiles[constants[2]][idx % constants[0]]).posY) -= constants[23];
                // check the same row again, a tile has moved into it
                row++;
            }
    }

    /** Swaps the tile under the cursor with the selected tile and starts the slide animation of both. */
    private void swapSelected() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Without a selection, or during a fall, nothing happens. Key handlers depend on this so
        // that arrows merely move the cursor.
        if (selectedTile == constants[1] || settling)
            return;
        // Input is hidden while the swap runs; update restores it if the swap is reverted.
        primaryItem = GameCore.waitingMenu;
        secondaryItem = null;
        swapPending = constants[5] != 0;
        inputReady = constants[2] != 0;
        GameView tileRandom = tiles[cursorTile / constants[0]][cursorTile % constants[0]];
        GameView tileSingle = tiles[selectedTile / constants[0]][selectedTile % constants[0]];
        // The two GameView objects keep their cells and fixed targets, but trade drawn positions
        // and types. Each therefore starts drawn at the other's spot, and the slide in update
        // carries it home, which looks like the tiles trading places.
        int i = tileRandom.posX;
        int j = tileRandom.posY;
        short t = tileRandom.tileDepth;
        tileRandom.posX = tileSingle.posX;
        tileRandom.posY = tileSingle.posY;
        tileRandom.tileDepth = tileSingle.tileDepth;
        tileSingle.posX = i;
        tileSingle.posY = j;
        tileSingle.tileDepth = t;
        // Marking both with kind constants[5] enrols them in update's slide loop.
        tileSingle.kind = (byte) (constants[5]);
        tileRandom.kind = (byte) (constants[5]);
    }

    /** Renders the particles: an icon for flashes, sheet frames for falling and flying ones. */
    private void drawEffects(Graphics canvas) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        for (int i = constants[2]; i < particles.size(); i++) {
            GameView particle = (GameView) particles.elementAt(i);
            // Flashes draw a fixed icon and skip the sheet.
            if (particle.offsetY > 0) {
                GameData.drawIcon(canvas, constants[56], (particle.posX), (particle.posY), (constants[7]));
                continue;
            }
            // Falling sparks use frames index / constants[9]; homing sparks use index /
            // constants[4] shifted by constants[5], so the two kinds take different frames of one
            // sheet.
            if (particle.visible)
                particleRenderer.drawFrame(particle.index / constants[9], (particle.posX), (particle.posY), (constants[2]), (constants[7]), canvas);
            else if (particle.flags >= 0)
                particleRenderer.drawFrame(particle.index / constants[4] + constants[5], (particle.posX), (particle.posY), (constants[2]), (constants[7]),
                        canvas);
        }
    }

    /** Shows the end-of-match dialog with the given lines and pauses the scene. */
    public final void showResult(Vector lines) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        MessageBox2 dialog = MessageBox2.getInstance();
        dialog.title = "";
        // scrollPosition is set to the title width plus padding, never less than constants[27]
        // plus that padding.
        dialog.scrollPosition = GameState.boldFont.measureWidth(dialog.title) + constants[19] * BaseScreen3.stepSize;
        if (dialog.scrollPosition < constants[27] + constants[19] * BaseScreen3.stepSize)
            dialog.scrollPosition = constants[27] + constants[19] * BaseScreen3.stepSize;
        dialog.lines = lines;
        // Panel height grows with the line count, plus touch zone, border and margin.
        dialog.panelHeight = dialog.lines.size() * BaseScreen3.keyRepeat + (BaseScreen3.touchZone << constants[5]) + constants[13] + TextPicker.borderColor;
        dialog.panelWidth = constants[2];
        for (int i = constants[2]; i < dialog.lines.size(); i++) {
            String line = (String) dialog.lines.elementAt(i);
            // Panel width is the widest line plus constants[19], raised to constants[58] at least,
            // and to constants[59] * stepSize on screens at least constants[59] wide.
            if (GameState.boldFont.measureWidth(line) + constants[19] > dialog.panelWidth)
                dialog.panelWidth = GameState.boldFont.measureWidth(line) + constants[19];
        }
        if (dialog.panelWidth < constants[58])
            dialog.panelWidth = constants[58];
        if (GameState.screenWidth >= constants[59] && dialog.panelWidth < constants[59] * BaseScreen3.stepSize)
            dialog.panelWidth = constants[59] * BaseScreen3.stepSize;
        // Centred horizontally and placed just above the soft keys.
        dialog.panelX = (GameState.screenWidth - dialog.panelWidth) / constants[4];
        dialog.panelY = GameState.screenHeight - GameState.softKeyHeight - dialog.panelHeight - constants[13];
        ((BaseScreen3) MessageBox2.getInstance()).primaryItem = new MenuItem(StringTable.closeLabel, constants[1], this);
        // The scene drops the turn owner, resets the menus and pauses, so startTurn and
        // applyRemoteSwap ignore messages until startMatch or resetMatch clears paused.
        primaryItem = GameCore.resultMenu;
        secondaryItem = null;
        screenId = constants[1];
        GameCore.resetMenus();
        tertiaryItem = null;
        paused = constants[5] != 0;
        SessionState.setStateTen();
    }

    /** Handles pointer selection, drag swaps and the direction keys. */
    @Override
    public final void handleInput() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        super.handleInput();
        // A press inside the board while nothing is selected moves the cursor to the pressed cell
        // and arms inputReady for a drag.
        if (GameState.pointerPressed && GameState.hitTest(offsetX, offsetY, tileSize << constants[7], tileSize << constants[7])
                && selectedTile == constants[1]) {
            GameState.pointerPressed = constants[2] != 0;
            inputReady = constants[5] != 0;
            // Pixel position relative to the board origin divided by tileSize gives the column;
            // the row is combined into a linear index with the same shift used across the class.
            int boardX = (GameState.pointerX - offsetX) / tileSize;
            cursorTile = ((((GameState.pointerY - offsetY) / tileSize) << constants[7]) + boardX);
        }
        // Drags count only on the local player's input menu with no swap or fall running, and only
        // once per press.
        if (!swapPending && !settling && primaryItem == gameScreen && primaryItem != GameCore.waitingMenu && inputReady) {
            if (GameState.pointerDragged) {
                int touchDiffX = GameState.dragDeltaX();
                int touchDiffY = GameState.dragDeltaY();
                // A drag counts after half a tile (tileSize / constants[4]). A negative x delta
                // pairs the cell with its right neighbour and a positive one with its left. The
                // column checks keep the pair inside the row, and clearing inputReady limits one
                // press to one swap.
                if (touchDiffX < -tileSize / constants[4]) {
                    if (cursorTile % constants[0] < constants[11]) {
                        int previous = this.cursorTile;
                        this.cursorTile = previous + constants[5];
                        selectedTile = previous;
                        inputReady = constants[2] != 0;
                        swapSelected();
                    }
                } else if (touchDiffX > tileSize / constants[4]) {
                    if (cursorTile % constants[0] > 0) {
                        int previous = this.cursorTile;
                        this.cursorTile = previous - constants[5];
                        selectedTile = previous;
                        inputReady = constants[2] != 0;
                        swapSelected();
                    }
                } else if (touchDiffY < -tileSize / constants[4]) {
                    // Vertical drags do the same with the cell below or above; the row checks stop
                    // at the bottom and top edges.
                    if (cursorTile / constants[0] < constants[11]) {
                        selectedTile = (cursorTile);
                        this.cursorTile = (((this.cursorTile) + constants[0]));
                        inputReady = constants[2] != 0;
                        swapSelected();
                    }
                } else if (touchDiffY > tileSize / constants[4] && cursorTile >= constants[0]) {
                    selectedTile = (cursorTile);
                    this.cursorTile = (((this.cursorTile) - constants[0]));
                    inputReady = constants[2] != 0;
                    swapSelected();
                }
            }
            // Releasing the pointer disarms the drag so a later move without a fresh press cannot
            // swap.
            if (GameState.pointerReleased) {
                GameState.pointerReleased = constants[2] != 0;
                inputReady = constants[2] != 0;
            }
        }
        // Each direction key moves the cursor one cell inside the board and then calls
        // swapSelected. With a tile selected this swaps the pair; without one it only moves the
        // cursor. Only the first pressed key per call is handled.
        if (GameCore.matchActive && primaryItem != GameCore.waitingMenu) {
            if (GameState.isKeyPressed(constants[4])) {
                if (settling || swapPending)
                    return;
                if (cursorTile >= constants[0])
                    this.cursorTile = (((this.cursorTile) - constants[0]));
                swapSelected();
                return;
            }
            if (GameState.isKeyPressed(constants[8])) {
                if (settling || swapPending)
                    return;
                if (cursorTile % constants[0] > 0)
                    this.cursorTile = (((this.cursorTile) - constants[5]));
                swapSelected();
                return;
            }
            if (GameState.isKeyPressed(constants[10])) {
                if (settling || swapPending)
                    return;
                if (cursorTile % constants[0] < constants[11])
                    this.cursorTile = (((this.cursorTile) + constants[5]));
                swapSelected();
                return;
            }
            if (GameState.isKeyPressed(constants[0]) && !swapPending && !settling) {
                if (cursorTile / constants[0] < constants[11]) {
                    this.cursorTile = (((this.cursorTile) + constants[0]));
                }
                swapSelected();
            }
        }
    }

    /** Marks horizontal and vertical runs of three or more equal tiles and sends them to the server; leaves the match if none and a check was requested. */
    private void checkMatches() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        boolean matched = constants[2] != 0;
        for (int i = constants[2]; i < constants[36]; i++) {
            // Cells still holding the placeholder type constants[6] from dropTiles never start a
            // run.
            if (tiles[i / constants[0]][i % constants[0]].tileDepth == constants[6])
                continue;
            int len = constants[2];
            // len counts equal cells after i in the same row, so a run of n equal cells gives len
            // n - 1 and marks n cells, i through i + len. Runs longer than constants[5] extra
            // cells count.
            for (int k = i + constants[5]; k % constants[0] < constants[0] && k < constants[36] && k / constants[0] == i / constants[0]
                    && tiles[i / constants[0]][i % constants[0]].tileDepth == tiles[k / constants[0]][k % constants[0]].tileDepth; k++)
                len++;
            if (len > constants[5]) {
                for (int k = i; k < i + len + constants[5]; k++) {
                    tiles[k / constants[0]][k % constants[0]].dirty = constants[5] != 0;
                    matched = constants[5] != 0;
                }
            }
            len = constants[2];
            // The same count down the column, stepping one row of the linear index at a time and
            // stopping at the last cell.
            for (int k = i + constants[0]; k < constants[36] && k % constants[0] == i % constants[0]
                    && tiles[i / constants[0]][i % constants[0]].tileDepth == tiles[k / constants[0]][k % constants[0]].tileDepth; k += 8) {
                len++;
            }
            if (len > constants[5]) {
                // Marks the vertical run; the end bound is the run length shifted by constants[7],
                // the row step of the linear index.
                for (int k = i; k < i + ((len + constants[5]) << constants[7]); k += 8) {
                    tiles[k / constants[0]][k % constants[0]].dirty = constants[5] != 0;
                    matched = constants[5] != 0;
                }
            }
        }
        // The whole grid with its dirty marks goes to the server, which answers through
        // applyMatchResult.
        if (matched) {
            PacketWriter.getInstance().sendTileGrid(tiles);
            return;
        }
        // No line after the player's own echoed swap ends the match for this side.
        if (checkPending) {
            checkPending = constants[2] != 0;
            exitToMenu();
        }
    }

    /** Lazy singleton. */
    public static GameScene getInstance() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // The first call builds the scene; class loading has already filled constants, which the
        // constructor and field initializers need.
        if (instance == null) {
            return instance = new GameScene();
        }
        return instance;
    }

    /** Tests whether the tile at the given cell forms three in a row with any of the swap offset pairs. */
    private boolean hasMatchAt(int cell) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Only valid between swapSelected and the clearing of selectedTile, which update relies on
        // by testing before it clears.
        if (selectedTile == constants[1] || settling)
            return constants[2] != 0;
        for (int i = constants[2]; i < swapColOffsets.length; i++) {
            // Both partner cells of pattern i must fall inside the constants[0] by constants[0]
            // board before their types are read.
            if (cell / constants[0] + swapRowOffsets[i][constants[2]] >= 0 && cell / constants[0] + swapRowOffsets[i][constants[2]] < constants[0]
                    && cell / constants[0] + swapRowOffsets[i][constants[5]] >= 0
                    && cell / constants[0] + swapRowOffsets[i][constants[5]] < constants[0]
                    && cell % constants[0] + swapColOffsets[i][constants[2]] >= 0
                    && cell % constants[0] + swapColOffsets[i][constants[2]] < constants[0]
                    && cell % constants[0] + swapColOffsets[i][constants[5]] >= 0
                    && cell % constants[0] + swapColOffsets[i][constants[5]] < constants[0]) {
                // A line exists when both partner cells have the same type as the tested cell.
                if (tiles[cell / constants[0]][cell % constants[0]].tileDepth == tiles[(cell / constants[0])
                        + swapRowOffsets[i][constants[2]]][(cell % constants[0]) + swapColOffsets[i][constants[2]]].tileDepth
                        && tiles[cell / constants[0]][cell % constants[0]].tileDepth == tiles[(cell / constants[0])
                                + swapRowOffsets[i][constants[5]]][(cell % constants[0]) + swapColOffsets[i][constants[5]]].tileDepth) {
                    return constants[5] != 0;
                }
            }
        }
        return constants[2] != 0;
    }

    /** XOR-decodes a blob and checks its trailing 16-bit checksum; returns "" on mismatch. */
    private static String decodeString(byte[] blob) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // The last two bytes are a checksum, not payload.
        int payloadLen = blob.length - 2;
        byte[] out = new byte[payloadLen];
        byte[] keys = new byte[]{};
        for (int i = 0; i < payloadLen; i++) {
            out[i] = (byte) ((((blob[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (keys[(i * 7 + 3) & 0x0F] & 0xFF)) - (keys[i & 0x0F] & 0xFF)) & 0xFF);
        }
        // Checksum is a base-31 rolling hash kept to 16 bits. Example: payload bytes 1, 2 give 1,
        // then 1 * 31 + 2 = 33, so the stored trailer must be 0x00, 0x21.
        int sum = 0;
        for (int i = 0; i < payloadLen; i++) {
            sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        // The trailer is read big-endian; any mismatch yields the empty string.
        if (sum != (((blob[payloadLen] & 0xFF) << 8) | (blob[payloadLen + 1] & 0xFF))) {
            return "";
        }
        // Payload is read as UTF-8, and a decoding failure also yields the empty string.
        try {
            return new String(out, 0, payloadLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Command 20 selects or clears the tile under the cursor, command 21 leaves the match. */
    @Override
    public final void handleCommand(int keyCode, int gameAction) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        switch (keyCode) {
            case 20 :
                // Command 20 toggles the selection: it picks the cursor cell only on the local
                // player's input menu with no fall running. Otherwise it clears the selection. It
                // does nothing while a swap is sliding.
                if (!swapPending) {
                    if (selectedTile == constants[1] && primaryItem == gameScreen && screenId == GameMidlet.player.turnCount && !settling) {
                        selectedTile = cursorTile;
                        break;
                    }
                    selectedTile = constants[1];
                }
                break;
            case 21 :
                exitToMenu();
                break;
            default :
                break;
        }
        // Every command, handled here or not, is passed on to the base class.
        super.handleCommand(keyCode, gameAction);
    }

    /**
     * Writes the given tile kinds into the existing board tiles without animation.
     */
    public final void restoreBoard(byte[][] board) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Only types change; positions, fall state and slide flags stay, so tiles must already
        // exist from fillBoard and the board must cover index constants[11].
        for (int i = constants[11]; i >= 0; i--)
            for (int j = constants[11]; j >= 0; j--) {
                tiles[i][j].tileDepth = (short) board[i][j];
            }
    }

    /** Spawns particles for a cleared tile: kinds 0 and 4 burst in place, kinds 1 to 3 fly toward the turn owner's unit or bars. */
    private void spawnProjectile(int x, int y, int mode) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Unit unit;
        // Type constants[1] marks an empty cell and spawns nothing; so does the lack of a unit for
        // the turn owner.
        if (mode != constants[1] && (unit = GameCore.findUnit(screenId)) != null) {
            int targetX = constants[2];
            int targetY = constants[2];
            switch (mode) {
                case 0 :
                    spawnBurst(x + offsetX, y + offsetY, constants[2]);
                    return;
                case 1 :
                    // Type 1 flies to the unit's body, or, when it holds ammo, to the ammo icon
                    // beside its bar.
                    targetX = unit.posX;
                    targetY = ((Sprite) unit).posY - unit.frameIndex / constants[4];
                    if (unit.ammo > 0) {
                        if (unit.kind == GameMidlet.player.turnCount) {
                            targetX = playerBarX - constants[19] - constants[11];
                        } else {
                            targetX = enemyBarX + constants[11] + constants[19];
                        }
                        targetY = ((Sprite) unit).posY - constants[34];
                    }
                    break;
                // Type 2 flies to the current end of the unit's spriteWidth bar, mirrored for the
                // right-side unit.
                case 2 :
                    if (unit.kind == GameMidlet.player.turnCount) {
                        targetX = playerBarX - constants[19] - barWidth + unit.spriteWidth * barWidth / unit.baseSpeed;
                    } else {
                        targetX = enemyBarX + (barWidth - unit.spriteWidth * barWidth / unit.baseSpeed) + constants[19]
                                - unit.spriteWidth * barWidth / unit.baseSpeed;
                    }
                    targetY = ((Sprite) unit).posY - constants[4] - constants[13] * BaseScreen3.stepSize;
                    break;
                // Type 3 flies to the current end of the range bar on the lower row.
                case 3 :
                    if (unit.kind == GameMidlet.player.turnCount) {
                        targetX = playerBarX - constants[19] - barWidth + unit.range * barWidth / unit.rangeLimit;
                    } else {
                        targetX = enemyBarX + (barWidth - unit.range * barWidth / unit.rangeLimit) + constants[19] - unit.spriteWidth * barWidth / unit.baseSpeed;
                    }
                    targetY = ((Sprite) unit).posY - constants[9] * BaseScreen3.stepSize;
                    break;
                case 4 :
                    spawnBurst(x + offsetX, y + offsetY, constants[8]);
                    return;
                case 5 :
                    return;
                default :
                    break;
            }
            // A flash at the source, then constants[7] homing sparks, or just one for type
            // constants[5].
            GameView point = new GameView(x + offsetX, y + offsetY);
            point.offsetY = constants[5];
            particles.addElement(point);
            for (int i = constants[2]; i < ((mode) != constants[5] ? (constants[7]) : (constants[5])); i++) {
                GameView sparkle = new GameView(x + offsetX, y + offsetY);
                sparkle.cellSize = (short) mode;
                sparkle.index = MathUtils.randomInt(constants[7]);
                // startY holds the direct angle to the target; the heading startX is bent away by
                // kind * constants[35], and update curves it back.
                sparkle.startY = MathUtils.atan2Degrees(targetX - x, -(targetY - y));
                // kind is the steering sign drawn from constants[1] and constants[5]; update
                // multiplies turnRate by it.
                sparkle.kind = (byte) MathUtils.randomPick(constants[1], constants[5]);
                sparkle.startX = MathUtils.normalizeAngle(sparkle.startY + sparkle.kind * constants[35]);
                // The spark starts constants[13] pixels out along its bent heading, away from the
                // flash.
                int dx = constants[13] * MathUtils.sin(sparkle.startX) >> constants[13];
                int dy = -(constants[13] * MathUtils.cos(sparkle.startX)) >> constants[13];
                sparkle.fixedX = (short) targetX;
                sparkle.fixedY = (short) targetY;
                sparkle.posX += dx;
                sparkle.posY += dy;
                sparkle.index = (constants[2]);
                // Random start speed in flags and random turn rate spread the sparks so they
                // arrive at different times.
                sparkle.flags = (byte) (MathUtils.randomInt(constants[8]) + constants[8]);
                sparkle.turnRate = (short) (constants[13] + MathUtils.randomInt(constants[9]));
                particles.addElement(sparkle);
            }
        }
    }

    /** Swaps the two given cells and reports whether the swap was started. */
    public final boolean trySwap(int cursor, int selected) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        this.cursorTile = cursor;
        this.selectedTile = selected;
        swapSelected();
        // swapSelected refuses during a fall, leaving swapPending false; the selection is then
        // dropped and false returned.
        if (!swapPending) {
            this.selectedTile = constants[1];
            return constants[2] != 0;
        }
        return constants[5] != 0;
    }

    /** Resets the match state, closes the dialog and resets every unit. */
    @Override
    public final void resetMatch() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        super.resetMatch();
        GameCore.matchActive = constants[2] != 0;
        paused = constants[2] != 0;
        // Event 0 closes the result dialog.
        MessageBox2.getInstance().onEvent(0);
        turnPhase = constants[1];
        // Every unit drops its pending move and returns to frame constants[8].
        for (int i = constants[2]; i < GameCore.units.size(); i++) {
            Unit u = (Unit) GameCore.units.elementAt(i);
            u.resetMove();
            u.setFrame(constants[8]);
        }
    }

    /** Applies a swap reported for a player: the local player's own swap triggers the match check, any other is played on the board. */
    public final void applyRemoteSwap(int type, int selected, int cursor) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Ignored while the result dialog is up.
        if (paused) {
            return;
        }
        Mover mover = GameCore.findUnit(type);
        // Releases a unit held in state constants[8] by the last attack step.
        if (mover != null && mover.state == constants[8]) {
            mover.state = (byte) constants[2];
        }
        // The local player's own swap echoed back starts the line check, and resultPending makes
        // update check again after the following fall.
        if (type == GameMidlet.player.turnCount) {
            checkPending = constants[5] != 0;
            checkMatches();
            resultPending = constants[5] != 0;
        } else {
            // Another player's swap is replayed with input hidden. Type constants[1] clears
            // swapPending right away, so update neither reverts nor resends it.
            primaryItem = GameCore.waitingMenu;
            secondaryItem = null;
            this.selectedTile = selected;
            this.cursorTile = cursor;
            swapSelected();
            if (type == constants[1]) {
                swapPending = constants[2] != 0;
                selectedTile = constants[1];
            }
        }
    }

    /** Spawns a flash and a spray of falling particles at (x, y). */
    private void spawnBurst(int x, int y, int burst) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // A burst value of constants[1] means no burst.
        if (burst == constants[1])
            return;
        int dir;
        GameView tile = new GameView(x, y);
        tile.offsetY = constants[5];
        particles.addElement(tile);
        // Each spark gets a random horizontal direction sign and speed, plus an upward start speed
        // that update turns into a fall.
        for (int i = constants[2]; i < constants[7]; i++) {
            dir = MathUtils.randomPick(constants[1], constants[5]);
            GameView sprite = new GameView(x, y);
            sprite.visible = constants[5] != 0;
            sprite.index = MathUtils.randomInt(constants[7]);
            sprite.startY = dir * (MathUtils.randomInt(constants[33]) / constants[13]);
            sprite.startX = -MathUtils.randomInt(constants[33]) / constants[13];
            // flags stores the burst value passed in; kind constants[5] lets update advance the
            // frame counter up to constants[31].
            sprite.flags = (byte) burst;
            sprite.kind = (byte) constants[5];
            sprite.offsetY = constants[2];
            particles.addElement(sprite);
        }
    }

    /** Applies a match result: clears the matched cells with particles, refills them with the given tiles, shows the combo and message texts and updates the units. */
    public final void applyMatchResult(byte[] board, Position[] burnNeighbors, byte comboValue, Vector textBoard) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        for (int i = constants[2]; i < board.length; i++) {
            // board holds linear indices of matched cells. Each is marked dirty so the pass below
            // clears it.
            tiles[board[i] / constants[0]][board[i] % constants[0]].dirty = constants[5] != 0;
            // On tall screens each cleared type is tallied. A type already listed gets
            // constants[19] more lifetime and a higher count; a new type starts with lifetime
            // constants[24], count 1 and the turn owner.
            if (GameState.screenHeight > constants[57]) {
                boolean dueToAttack = constants[2] != 0;
                for (int j = constants[2]; j < pendingEffects.size(); j++) {
                    GameView e = (GameView) pendingEffects.elementAt(j);
                    if (e.tileDepth == tiles[board[i] / constants[0]][board[i] % constants[0]].tileDepth) {
                        (e.offsetY) += constants[19];
                        dueToAttack = constants[5] != 0;
                        (e.flags) += constants[5];
                        break;
                    }
                }
                if (!dueToAttack) {
                    GameView view = new GameView();
                    view.tileDepth = tiles[board[i] / constants[0]][board[i] % constants[0]].tileDepth;
                    view.offsetY = constants[24];
                    view.flags = (byte) (constants[5]);
                    view.index = (screenId);
                    pendingEffects.addElement(view);
                }
            }
        }
        // All dirty cells spawn particles from their type and become constants[1], the empty
        // marker dropTiles looks for.
        for (int i = constants[2]; i < constants[0]; i++) {
            for (int j = constants[2]; j < constants[0]; j++) {
                if (tiles[i][j].dirty) {
                    tiles[i][j].dirty = constants[2] != 0;
                    spawnProjectile(((Sprite) tiles[i][j]).posX + constants[15], ((Sprite) tiles[i][j]).posY + constants[15], tiles[i][j].tileDepth);
                    tiles[i][j].tileDepth = (short) constants[1];
                }
            }
        }
        // The fall is started before the new types arrive; the second array then overwrites the
        // placeholder types of the refilled cells by linear index.
        dropTiles();
        for (int i = constants[2]; i < burnNeighbors.length; i++) {
            int index = burnNeighbors[i].depth;
            tiles[index / constants[0]][index % constants[0]].tileDepth = burnNeighbors[i].shortX;
        }
        // The combo text appears only for values above constants[5]. Message texts are staggered
        // by f * constants[32] so they do not overlap.
        if (comboValue > constants[5])
            GameState.addFloatText(bonusLabel.concat(String.valueOf(comboValue)), GameState.popupX, GameState.popupY, constants[1], constants[5], constants[19]);
        if (textBoard.size() > 0) {
            for (int f = constants[2]; f < textBoard.size(); f++)
                GameState.addFloatText((String) textBoard.elementAt(f), GameState.popupX, (GameState.popupY + constants[24]), constants[1], constants[5],
                        f * constants[32]);
        }
        // Each unit of a kind other than the turn owner with side > 0 becomes the target of the
        // turn owner's unit. Setting mode to constants[1] starts the step machine in update. The
        // turn owner's unit must exist, since its fields are written without a check.
        for (int m = constants[2]; m < constants[4]; m++) {
            Unit unit = (Unit) GameCore.units.elementAt(m);
            unit.setFrame(constants[8]);
            if (unit.kind != screenId && unit.side > 0) {
                Unit enemy = GameCore.findUnit(screenId);
                if (enemy.mode != constants[1]) {
                    enemy.setTarget(unit.posX, ((Sprite) unit).posY);
                }
                enemy.mode = (constants[1]);
                if (unit.ammo > 0)
                    unit.ammoFlash = (byte) constants[19];
            }
        }
        GameState.refresh();
    }

    /** Full match renderer: combo counters, cursor, tiles, unit bars, turn timer and particles. */
    @Override
    public final void renderGame(Graphics canvas) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        super.renderGame(canvas);
        // Outside a match only the overlay is drawn.
        if (!GameCore.matchActive) {
            drawOverlay(canvas);
        } else {
            GameState.resetClip(canvas);
            // Board drawing below uses board-relative coordinates.
            canvas.translate(offsetX, offsetY);
            SpriteImage background = GameData.getTimedCacheA((short) constants[37]);
            // Effect counters are drawn only once their image has loaded.
            if (background.flags != constants[1])
                for (int i = constants[2]; i < pendingEffects.size(); i++) {
                    GameView e = (GameView) pendingEffects.elementAt(i);
                    // Counters sit below the board: the local player's entries run from the left
                    // edge by constants[38] each, others from the right edge inward.
                    int popupx = i * constants[38] - tileSize / constants[4] + constants[0];
                    if (e.index != GameMidlet.player.turnCount)
                        popupx = (tileSize << constants[7]) - i * constants[38] + tileSize / constants[4] - constants[0];
                    int popupy = (e.tileDepth) << constants[8];
                    int poppx = (tileSize << constants[7]) + tileSize;
                    canvas.drawRegion(GameData.getTimedCacheA((short) constants[37]).image, constants[2], popupy, constants[3], constants[3],
                            constants[2], popupx, poppx, constants[7]);
                    GameState.smallFont.drawText(canvas, String.valueOf((e.flags)), popupx,
                            (tileSize << constants[7]) + tileSize - BaseScreen3.pendingKey / constants[4], constants[4]);
                }
            // Clip to the board plus half a tile each side, hiding tiles that start above the
            // board and fall in.
            canvas.setClip(-tileSize / constants[4], -tileSize / constants[4], (tileSize << constants[7]) + tileSize,
                    (tileSize << constants[7]) + tileSize);
            if (cursorTile >= 0 && tiles[cursorTile / constants[0]][cursorTile % constants[0]] != null) {
                // During the local turn the cursor is hidden on one frame out of every
                // constants[13]. While a tile is selected its source row alternates, so the cursor
                // blinks.
                if (!(screenId == GameMidlet.player.turnCount && GameState.frameCounter % constants[13] == constants[9])) {
                    SpriteImage cursor = GameData
                            .getTimedCacheA((short) (GameState.screenHeight > constants[22] ? (constants[39]) : (constants[40])));
                    if (cursor.flags != constants[1])
                        canvas.drawRegion(cursor.image, constants[2],
                                (selectedTile != constants[1] && GameState.frameCounter % constants[10] < constants[7] ? (constants[5]) : (constants[2]))
                                        * tileSize,
                                tileSize, tileSize, constants[2], ((Sprite) tiles[cursorTile / constants[0]][cursorTile
                                        % constants[0]]).posX, ((Sprite) tiles[cursorTile / constants[0]][cursorTile % constants[0]]).posY,
                                constants[2]);
                }
            }
            SpriteImage tileImageCache = GameData
                    .getTimedCacheA((short) (GameState.screenHeight > constants[22] ? (constants[41]) : (constants[37])));
            // Only non-negative types are drawn, so cleared cells stay blank. Each type takes a
            // spriteSize-high row of the strip.
            if (tileImageCache.flags != constants[1]) {
                for (int i = constants[2]; i < constants[0]; i++)
                    for (int k = constants[2]; k < constants[0]; k++)
                        if (tiles[i][k] != null && tiles[i][k].tileDepth >= 0)
                            canvas.drawRegion(tileImageCache.image, constants[2], (tiles[i][k].tileDepth) * (spriteSize), (spriteSize), (spriteSize),
                                    constants[2], ((Sprite) tiles[i][k]).posX, ((Sprite) tiles[i][k]).posY, constants[2]);
            }
            GameState.resetClip(canvas);
            if (GameState.screenWidth > constants[25])
                drawOverlay(canvas);
            drawUnitBars(canvas);
            GameState.resetClip(canvas);
            String text = "";
            if (GameCore.turnDeadline != 0L) {
                // Remaining seconds: with the deadline 12,500 ms ahead, (-12500) / 1000 truncates
                // to -12 and prints 12.
                long sec = (GameCore.currentTime - GameCore.turnDeadline) / 1000;
                text = text + sec * -1;
            }
            GameState.smallFont.drawText(canvas, text, (offsetX + ((tileSize) << constants[7]) / constants[4]),
                    (offsetY + ((tileSize) << constants[7]) + GameState.smallFont.getLineHeight() + constants[4]), constants[4]);
            SessionState.paintLabel(canvas, offsetX, offsetY, tileSize);
            // Particles are drawn last so they sit above tiles and bars.
            drawEffects(canvas);
        }
        GameState.resetClip(canvas);
        SessionState.paintStats(canvas);
        HudRenderer.paint(canvas);
    }

    /** Starts a match: resets the scene, sets the turn owner and timer, lays out board and units and fills the board. */
    public final void startMatch(int mode, int seconds, byte[][] board) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Order matters: layout sets tileSize, offsetX and barWidth, placeUnits reads them, and
        // fillBoard places tiles using tileSize.
        BaseScreen.drawTransition();
        super.resetScene();
        paused = constants[2] != 0;
        screenId = mode;
        GameCore.turnSeconds = seconds;
        primaryItem = null;
        secondaryItem = null;
        turnPhase = constants[1];
        // Deadline is armed the same way as in startTurn.
        GameCore.turnDeadline = System.currentTimeMillis() + (GameCore.turnSeconds * constants[26]);
        // The local first mover gets the possible-move check once the opening fall lands.
        if (GameMidlet.player.turnCount == screenId) {
            resetPending = constants[5] != 0;
        }
        layout();
        placeUnits();
        GameCore.matchActive = constants[5] != 0;
        selectedTile = constants[1];
        fillBoard(board);
        GameState.refresh();
    }

    /**
     * Creates the board tiles from the incoming grid and starts their drop-in from above the board.
     */
    private void fillBoard(byte[][] board) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // settling is raised first so no swap or line check runs while the board drops in.
        settling = constants[5] != 0;
        for (int i = constants[11]; i >= 0; i--) {
            // start shrinks by one per column from the right, so the rightmost column gets the
            // strongest upward kick and columns further left get less.
            int start = constants[19];
            for (int j = constants[11]; j >= 0; j--) {
                // New tiles at their final cell position; that y is copied into index as the
                // landing height before posY is moved up.
                tiles[i][j] = new GameView(j * tileSize, i * tileSize, board[i][j]);
                tiles[i][j].index = ((Sprite) tiles[i][j]).posY;
                tiles[i][j].startX = -start;
                start--;
                // Start height rises with the column, -(j * tileSize + constants[23]), so columns
                // land one after another from left to right.
                tiles[i][j].visible = constants[5] != 0;
                ((Sprite) tiles[i][j]).posY = -(j * tileSize + constants[23]);
            }
        }
    }

    /**
     * Tests every cell against the row/column offset pairs to see whether any three in a row can be made.
     */
    private boolean hasPossibleMove() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        for (int x = constants[2]; x < constants[0]; x++) {
            for (int y = constants[2]; y < constants[0]; y++) {
                // x is the row and y the column of tiles. Each pattern's two partner cells must be
                // on the board before their types are compared; every cell must hold a tile.
                for (int dir = constants[2]; dir < colOffsets.length; dir++) {
                    if (x + rowOffsets[dir][constants[2]] >= 0 && x + rowOffsets[dir][constants[2]] < constants[0]
                            && x + rowOffsets[dir][constants[5]] >= 0 && x + rowOffsets[dir][constants[5]] < constants[0]
                            && y + colOffsets[dir][constants[2]] >= 0 && y + colOffsets[dir][constants[2]] < constants[0]
                            && y + colOffsets[dir][constants[5]] >= 0 && y + colOffsets[dir][constants[5]] < constants[0]) {
                        // One matching pattern anywhere is enough to report a possible move.
                        if (tiles[x][y].tileDepth == tiles[x + rowOffsets[dir][constants[2]]][y + colOffsets[dir][constants[2]]].tileDepth
                                && tiles[x][y].tileDepth == tiles[x + rowOffsets[dir][constants[5]]][y + colOffsets[dir][constants[5]]].tileDepth)
                            return constants[5] != 0;
                    }
                }
            }
        }
        return constants[2] != 0;
    }

    /** Paints the checkered board backdrop and its double frame. */
    public final void drawGrid(Graphics canvas) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Clip to the frame, one pixel larger than the board plus half a tile margin each side.
        canvas.setClip(offsetX - tileSize / constants[4], offsetY - tileSize / constants[4],
                (tileSize << constants[7]) + tileSize + constants[5], (tileSize << constants[7]) + tileSize + constants[5]);
        // A constants[13] by constants[13] checkerboard starting one tile up and left of the
        // board; squares with matching parity share a colour.
        for (int i = constants[2]; i < constants[13]; i++) {
            for (int j = constants[2]; j < constants[13]; j++) {
                if (j % constants[4] == i % constants[4]) {
                    canvas.setColor(constants[42]);
                } else
                    canvas.setColor(constants[43]);
                canvas.fillRect(offsetX - tileSize + i * tileSize, offsetY + j * tileSize - tileSize, tileSize, tileSize);
            }
        }
        canvas.setColor(constants[2]);
        // Two nested frames, the inner one inset by constants[5] on each side.
        canvas.drawRect(offsetX - tileSize / constants[4], offsetY - tileSize / constants[4], (tileSize << constants[7]) + tileSize,
                (tileSize << constants[7]) + tileSize);
        canvas.drawRect(offsetX - tileSize / constants[4] + constants[5], offsetY - tileSize / constants[4] + constants[5],
                (tileSize << constants[7]) + tileSize - constants[4], (tileSize << constants[7]) + tileSize - constants[4]);
    }

    /** Returns the right edge x coordinate of the grid area. */
    public final int getRight() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Board width in pixels is tileSize shifted by constants[7], the same width used for hit
        // tests and layout.
        return offsetX + (tileSize << constants[7]);
    }

    /** Indicates whether it is currently the local player's turn. */
    public final boolean isOwnTurn() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (screenId == GameMidlet.player.turnCount)
            return constants[5] != 0;
        else
            return constants[2] != 0;
    }

    /** Sizes the tiles and bars for the screen and positions the grid. */
    @Override
    public final void layout() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        super.layout();
        // Tall screens scale the tile with stepSize; others use the fixed size constants[3].
        // spriteSize tracks tileSize so image rows line up.
        if (GameState.screenHeight > constants[22]) {
            tileSize = (constants[23] * BaseScreen3.stepSize);
            spriteSize = (byte) (constants[23] * BaseScreen3.stepSize);
        } else {
            tileSize = (constants[3]);
            spriteSize = (byte) (constants[3]);
        }
        // Bar width scales with stepSize; placeUnits and drawUnitBars lay out around it.
        barWidth = constants[24] * BaseScreen3.stepSize;
        // During a running attack step in a match, offsetX is kept, so a relayout does not move
        // the board away from the bar positions already in use.
        if (stepPhase == constants[1] || !GameCore.matchActive) {
            offsetX = (GameState.screenWidth - (tileSize << constants[7])) / constants[4];
        }
        // The board starts half a tile plus constants[4] from the top, or flush on narrow screens.
        offsetY = tileSize / constants[4] + constants[4];
        if (GameState.screenWidth < constants[25]) {
            offsetY = constants[2];
        }
    }
}
