/*
 * Models one unit on the tile map: its stats, level and label, the list of GameData items it draws
 * as layers, movement driven by keys, queued moves or a breadth-first path, and the per-frame
 * update and painting. At class load, initStrings decodes the text pool, initConstants splits it
 * into the csd integer table, and the static block builds the frm timer table from csd; every
 * other method reads csd, so that order must hold. Each frame, reset animates particles and walks
 * pathCells into the startX/startY waypoint, then calls advance, which moves toward that waypoint,
 * consumes moveQueue and finishes paired actions. The class also writes LevelMap.tileFlags to mark
 * and free occupied cells, and treats GameMidlet.player specially throughout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class Unit extends Mover
{
    /**
     * Queue of Position entries that advance consumes one per arrival, always from index csd[1];
     * applyAction appends here when this unit's turnCount differs from the player's.
     */
    public Vector moveQueue;
    public int verticalOffset;
    /**
     * Countdown that advance refills with a random length once it reaches zero; paint draws the
     * csd[21] overlay while it is below csd[2] plus radius.
     */
    private short waitTicks;
    public short range;
    public byte directionIndex;
    /**
     * Icon id drawn left of the label by draw; the value csd[3] turns the icon off and also
     * changes the label shift.
     */
    public short topOverlay;
    /**
     * Icon id drawn right of the label by draw, skipped when equal to csd[3].
     */
    public short leftIcon;
    /**
     * Facing saved on arrival in mode csd[33] and from queued entries; restored to lastState once
     * moveQueue is empty.
     */
    public byte facing2;
    public short idleTicks;
    public boolean guarding;
    public boolean selected;
    public boolean pendingRemoval;
    public byte iconIndex;
    public int team;
    /**
     * Counter for automatic jumps: advance steps it while state is 0, calls jump on each multiple
     * of csd[17], and parks it at csd[3] once it passes maxPhase.
     */
    public int stance;
    /**
     * Other unit in a paired action (modes csd[14] and csd[29]); advance sets both units' frames
     * and clears this link when animTimer runs out.
     */
    public Unit partner;
    public short waitCount;
    /**
     * Index into pathCells of the next waypoint; reset decrements it on each arrival, and
     * computePath leaves it on the last stored cell.
     */
    public int pathLength;
    /**
     * Stat slots: csd[1] holds the current value, csd[4] the maximum, and csd[5] the value used
     * while GameScreen2.pauseInput is set.
     */
    public int[] stats;
    /**
     * Destination in stepSize-scaled units: row carries the x coordinate and col the y, which is
     * why computePath divides row by the cell size to get a column.
     */
    public Position target;
    public short anchor;
    public byte layer;
    public short rangeBonus;
    public short rangeLimit;
    public int baseY;
    public byte ammoFlash;
    /**
     * Search grid indexed [column][row] and sized mapWidth by mapHeight in initGrid; computePath
     * marks cells here as blocked or already visited.
     */
    public boolean[][] blocked2;
    private int angle;
    /**
     * Breadth-first queue of packed cells, each (row << csd[27]) + column.
     */
    private short[] pathPrev;
    /**
     * For each queue slot, the packed cell it was reached from, used to walk back from the target.
     */
    private short[] parentIndexes;
    /**
     * Path from target back to start as packed cells, filled by computePath and read backwards by
     * reset.
     */
    private short[] pathCells;
    public byte priority;
    public String shortName;
    public String playerTag;
    public String text;
    public short targetX;
    public Vector pathNodes;
    /**
     * Set by reset when the walk reaches its last step; advance then lets the player try tryMoveTo
     * at the destination.
     */
    private boolean pathReady;
    /**
     * Asks reset to run sortPathNodes again; sortPathNodes sets it when it sees an item whose
     * flags equal csd[3], or when its pass throws.
     */
    private boolean needsSort;
    public static SpriteSheet particleSheet;
    /**
     * Particle state created when a csd[29] paired action starts; reset moves it each frame, paint
     * draws it, and it is dropped when animTimer expires.
     */
    private Table particles;
    /**
     * Frames a horizontal key has been held; movement only happens once it exceeds csd[4], so a
     * short tap just turns the unit.
     */
    private int holdTicks;
    /**
     * Vertical offset of the last queued entry; a nonzero value switches the unit into blocked
     * mode so the offset is applied to speed.
     */
    private short bounce;
    /**
     * Column into frm, stepped and wrapped to csd[11] by advance; it starts at random, which
     * staggers animation between units created together.
     */
    private byte frameCursor;
    /**
     * Countdown for a paired action; when it reaches zero advance applies the final frames and
     * releases partner and particles.
     */
    private byte animTimer;
    public byte side;
    /**
     * Pixel width of the full label, measured in setName and used by draw to place the icons
     * beside the centred text.
     */
    private short labelWidth;
    public short baseSpeed;
    public short spriteWidth;
    public short stepSize2;
    /**
     * FrameEvent list; reset applies the first event whose delay equals effectTicks, so each delay
     * counts from the previous event.
     */
    public Vector effectQueue;
    public short queueIndex;
    public short courseX;
    public short frame;
    public short ammo;
    public int mode;
    /**
     * Random upper bound for stance, set in the constructor to csd[11] plus a random amount below
     * csd[10].
     */
    private byte maxPhase;
    public byte tileEffect;
    public short flashTimer;
    public byte radius;
    public String[] dialogLines;
    public short lastInput;
    public short topSpeed;
    public byte pathLen;
    /**
     * Dialog progress: dialogLines[textIndex / csd[15]] is shown, so each line lasts csd[15] calls
     * of advance.
     */
    private int textIndex;
    public static SpriteSheet overlaySheet;
    public static SpriteSheet markerSheet;
    public int experience;
    public short level;
    public byte levelProgress;
    public int actorId;
    public int actionId;
    public short effectTicks;
    public short boundX;
    public short boundY;
    public short offsetX;
    public byte selectedVariant;
    public short wager;
    public int coins;
    public int width;
    public int maxLevel;
    public int facing3;
    public short levelIndex;
    public int scale;
    public boolean wasHeld;
    public short replayTurn;
    /**
     * Timer table read as frm[state][frameCursor]; advance and setFrameRow copy the entry into
     * timer.
     */
    private static byte[][] frm;
    /**
     * Horizontal label offset per lastState value, multiplied by Sprite.screenHeight in draw.
     */
    private static byte[] offsets;
    /**
     * Integer constants unpacked from poolData; nearly every literal in the class is an index into
     * this table.
     */
    private static int[] csd;
    private static String currentLabel;
    private static String maxLabel;
    private static String levelLabel;
    private static String floatSuffix;
    /**
     * Decoded pool text; initConstants turns each four characters into one csd entry.
     */
    private static String poolData;

    /**
     * Builds frm with csd[12] rows of csd[11] entries each; most rows repeat a single value, while
     * the rows keyed by csd[1] and csd[13] hold one value in slots csd[1], csd[2], csd[4], csd[5],
     * csd[0] and another in the remaining five.
     */
    static
    {
        // initStrings must come first, because initConstants reads poolData, and every csd lookup
        // below needs initConstants done.
        initStrings();
        initConstants();
        byte[][] frameTable = new byte[csd[12]][];
        byte[] row0 = new byte[csd[11]];
        int key0 = csd[1];
        row0[csd[1]] = (byte) csd[1];
        row0[csd[2]] = (byte) csd[1];
        row0[csd[4]] = (byte) csd[1];
        row0[csd[5]] = (byte) csd[1];
        row0[csd[0]] = (byte) csd[1];
        // From here the row switches value, so the timer changes halfway through each frameCursor
        // cycle.
        row0[csd[30]] = (byte) csd[2];
        row0[csd[17]] = (byte) csd[2];
        row0[csd[22]] = (byte) csd[2];
        row0[csd[27]] = (byte) csd[2];
        row0[csd[9]] = (byte) csd[2];
        frameTable[key0] = row0;


        byte[] row1 = new byte[csd[11]];
        int key1 = csd[2];
        row1[csd[1]] = (byte) csd[1];
        row1[csd[2]] = (byte) csd[1];
        row1[csd[4]] = (byte) csd[1];
        row1[csd[5]] = (byte) csd[1];
        row1[csd[0]] = (byte) csd[1];
        row1[csd[30]] = (byte) csd[4];
        row1[csd[17]] = (byte) csd[4];
        row1[csd[22]] = (byte) csd[4];
        row1[csd[27]] = (byte) csd[4];
        row1[csd[9]] = (byte) csd[4];
        frameTable[key1] = row1;

        byte[] row2 = new byte[csd[11]];
        int key2 = csd[4];
        row2[csd[1]] = (byte) csd[5];
        row2[csd[2]] = (byte) csd[5];
        row2[csd[4]] = (byte) csd[5];
        row2[csd[5]] = (byte) csd[5];
        row2[csd[0]] = (byte) csd[5];
        row2[csd[30]] = (byte) csd[5];
        row2[csd[17]] = (byte) csd[5];
        row2[csd[22]] = (byte) csd[5];
        row2[csd[27]] = (byte) csd[5];
        row2[csd[9]] = (byte) csd[5];
        frameTable[key2] = row2;

        byte[] row3 = new byte[csd[11]];
        int key3 = csd[5];
        row3[csd[1]] = (byte) csd[0];
        row3[csd[2]] = (byte) csd[0];
        row3[csd[4]] = (byte) csd[0];
        row3[csd[5]] = (byte) csd[0];
        row3[csd[0]] = (byte) csd[0];
        row3[csd[30]] = (byte) csd[0];
        row3[csd[17]] = (byte) csd[0];
        row3[csd[22]] = (byte) csd[0];
        row3[csd[27]] = (byte) csd[0];
        row3[csd[9]] = (byte) csd[0];
        frameTable[key3] = row3;

        byte[] sprite7 = new byte[csd[11]];
        int key7 = csd[0];
        sprite7[csd[1]] = (byte) csd[30];
        sprite7[csd[2]] = (byte) csd[30];
        sprite7[csd[4]] = (byte) csd[30];
        sprite7[csd[5]] = (byte) csd[30];
        sprite7[csd[0]] = (byte) csd[30];
        sprite7[csd[30]] = (byte) csd[30];
        sprite7[csd[17]] = (byte) csd[30];
        sprite7[csd[22]] = (byte) csd[30];
        sprite7[csd[27]] = (byte) csd[30];
        sprite7[csd[9]] = (byte) csd[30];
        frameTable[key7] = sprite7;

        byte[] anubis = new byte[csd[11]];
        int anubisKey = csd[30];
        anubis[csd[1]] = (byte) csd[17];
        anubis[csd[2]] = (byte) csd[17];
        anubis[csd[4]] = (byte) csd[17];
        anubis[csd[5]] = (byte) csd[17];
        anubis[csd[0]] = (byte) csd[17];
        anubis[csd[30]] = (byte) csd[17];
        anubis[csd[17]] = (byte) csd[17];
        anubis[csd[22]] = (byte) csd[17];
        anubis[csd[27]] = (byte) csd[17];
        anubis[csd[9]] = (byte) csd[17];
        frameTable[anubisKey] = anubis;

        byte[] row6 = new byte[csd[11]];
        int key6 = csd[17];
        row6[csd[1]] = (byte) csd[22];
        row6[csd[2]] = (byte) csd[22];
        row6[csd[4]] = (byte) csd[22];
        row6[csd[5]] = (byte) csd[22];
        row6[csd[0]] = (byte) csd[22];
        row6[csd[30]] = (byte) csd[22];
        row6[csd[17]] = (byte) csd[22];
        row6[csd[22]] = (byte) csd[22];
        row6[csd[27]] = (byte) csd[22];
        row6[csd[9]] = (byte) csd[22];
        frameTable[key6] = row6;

        byte[] row7 = new byte[csd[11]];
        int rowKey7 = csd[22];
        row7[csd[1]] = (byte) csd[27];
        row7[csd[2]] = (byte) csd[27];
        row7[csd[4]] = (byte) csd[27];
        row7[csd[5]] = (byte) csd[27];
        row7[csd[0]] = (byte) csd[27];
        row7[csd[30]] = (byte) csd[27];
        row7[csd[17]] = (byte) csd[27];
        row7[csd[22]] = (byte) csd[27];
        row7[csd[27]] = (byte) csd[27];
        row7[csd[9]] = (byte) csd[27];
        frameTable[rowKey7] = row7;

        byte[] row8 = new byte[csd[11]];
        int key8 = csd[27];
        row8[csd[1]] = (byte) csd[9];
        row8[csd[2]] = (byte) csd[9];
        row8[csd[4]] = (byte) csd[9];
        row8[csd[5]] = (byte) csd[9];
        row8[csd[0]] = (byte) csd[9];
        row8[csd[30]] = (byte) csd[9];
        row8[csd[17]] = (byte) csd[9];
        row8[csd[22]] = (byte) csd[9];
        row8[csd[27]] = (byte) csd[9];
        row8[csd[9]] = (byte) csd[9];
        frameTable[key8] = row8;

        byte[] spriteA = new byte[csd[11]];
        int keyA = csd[9];
        spriteA[csd[1]] = (byte) csd[11];
        spriteA[csd[2]] = (byte) csd[11];
        spriteA[csd[4]] = (byte) csd[11];
        spriteA[csd[5]] = (byte) csd[11];
        spriteA[csd[0]] = (byte) csd[11];
        spriteA[csd[30]] = (byte) csd[11];
        spriteA[csd[17]] = (byte) csd[11];
        spriteA[csd[22]] = (byte) csd[11];
        spriteA[csd[27]] = (byte) csd[11];
        spriteA[csd[9]] = (byte) csd[11];
        frameTable[keyA] = spriteA;


        byte[] spriteB = new byte[csd[11]];
        int keyB = csd[11];
        spriteB[csd[1]] = (byte) csd[29];
        spriteB[csd[2]] = (byte) csd[29];
        spriteB[csd[4]] = (byte) csd[29];
        spriteB[csd[5]] = (byte) csd[29];
        spriteB[csd[0]] = (byte) csd[29];
        spriteB[csd[30]] = (byte) csd[29];
        spriteB[csd[17]] = (byte) csd[29];
        spriteB[csd[22]] = (byte) csd[29];
        spriteB[csd[27]] = (byte) csd[29];
        spriteB[csd[9]] = (byte) csd[29];
        frameTable[keyB] = spriteB;


        byte[] spriteC = new byte[csd[11]];
        int keyC = csd[29];
        spriteC[csd[1]] = (byte) csd[43];
        spriteC[csd[2]] = (byte) csd[43];
        spriteC[csd[4]] = (byte) csd[43];
        spriteC[csd[5]] = (byte) csd[43];
        spriteC[csd[0]] = (byte) csd[43];
        spriteC[csd[30]] = (byte) csd[43];
        spriteC[csd[17]] = (byte) csd[43];
        spriteC[csd[22]] = (byte) csd[43];
        spriteC[csd[27]] = (byte) csd[43];
        spriteC[csd[9]] = (byte) csd[43];
        frameTable[keyC] = spriteC;


        byte[] spriteD = new byte[csd[11]];
        int keyD = csd[43];
        spriteD[csd[1]] = (byte) csd[36];
        spriteD[csd[2]] = (byte) csd[36];
        spriteD[csd[4]] = (byte) csd[36];
        spriteD[csd[5]] = (byte) csd[36];
        spriteD[csd[0]] = (byte) csd[36];
        spriteD[csd[30]] = (byte) csd[36];
        spriteD[csd[17]] = (byte) csd[36];
        spriteD[csd[22]] = (byte) csd[36];
        // The one slot that differs in this row: slot csd[27] gets csd[14] while the rest get
        // csd[36].
        spriteD[csd[27]] = (byte) csd[14];
        spriteD[csd[9]] = (byte) csd[36];
        frameTable[keyD] = spriteD;


        byte[] spriteE = new byte[csd[11]];
        int keyE = csd[36];
        spriteE[csd[1]] = (byte) csd[13];
        spriteE[csd[2]] = (byte) csd[13];
        spriteE[csd[4]] = (byte) csd[13];
        spriteE[csd[5]] = (byte) csd[13];
        spriteE[csd[0]] = (byte) csd[13];
        spriteE[csd[30]] = (byte) csd[13];
        spriteE[csd[17]] = (byte) csd[13];
        spriteE[csd[22]] = (byte) csd[13];
        spriteE[csd[27]] = (byte) csd[13];
        spriteE[csd[9]] = (byte) csd[13];
        frameTable[keyE] = spriteE;


        byte[] spriteF = new byte[csd[11]];
        int keyF = csd[13];
        spriteF[csd[1]] = (byte) csd[1];
        spriteF[csd[2]] = (byte) csd[1];
        spriteF[csd[4]] = (byte) csd[1];
        spriteF[csd[5]] = (byte) csd[1];
        spriteF[csd[0]] = (byte) csd[1];
        spriteF[csd[30]] = (byte) csd[2];
        spriteF[csd[17]] = (byte) csd[2];
        spriteF[csd[22]] = (byte) csd[2];
        spriteF[csd[27]] = (byte) csd[2];
        spriteF[csd[9]] = (byte) csd[2];
        frameTable[keyF] = spriteF;

        frm = frameTable;

        // offsets has csd[5] entries, one for each lastState value that draw indexes with.
        byte[] offsetData = new byte[csd[5]];
        offsetData[csd[1]] = (byte) csd[51];
        offsetData[csd[2]] = (byte) csd[1];
        offsetData[csd[4]] = (byte) csd[2];

        offsets = offsetData;
    }

    /**
     * Fills default stats and markers; fields such as targetX, topOverlay, leftIcon, iconIndex and
     * side start at csd[3], the value the drawing and update code test for 'unset'.
     */
    public Unit()
    {
        int[] initialStats = new int[csd[0]];
        initialStats[csd[1]] = csd[1];
        initialStats[csd[2]] = csd[3];
        initialStats[csd[4]] = csd[1];
        initialStats[csd[5]] = csd[1];
        stats = initialStats;
        text = "";
        moveQueue = new Vector<>();
        pendingRemoval = csd[1] != 0;
        pathLen = (byte) csd[3];
        needsSort = csd[1] != 0;
        pathReady = csd[1] != 0;
        mode = csd[1];
        stance = csd[3];
        holdTicks = csd[1];
        frame = (short) csd[0];
        flashTimer = (short) csd[1];
        targetX = (short) csd[3];
        topOverlay = (short) csd[3];
        stepSize2 = (short) csd[1];
        leftIcon = (short) csd[3];
        idleTicks = (short) csd[3];
        angle = csd[1];
        iconIndex = (byte) csd[3];
        priority = (byte) csd[1];
        side = (byte) csd[3];
        baseSpeed = (short) csd[6];
        spriteWidth = (short) csd[7];
        ammo = (short) csd[1];
        queueIndex = (short) csd[1];
        boundX = (short) csd[6];
        boundY = (short) csd[6];
        animTimer = (byte) csd[1];
        effectTicks = (short) csd[1];
        pathLength = csd[1];
        layer = (byte) csd[1];
        anchor = (short) csd[8];
        // Random start column and random stance limit, so units made on the same frame do not
        // animate or jump in step.
        frameCursor = (byte) MathUtils.randomInt(csd[9]);
        maxPhase = (byte) (MathUtils.randomInt(csd[10]) + csd[11]);
    }

    /**
     * Orders pathNodes by the flags of each entry's GameData item, smallest first, by comparing
     * each slot i with every later slot j and swapping when slot i's flags are larger; paint draws
     * in list order, so this sets layer order. Entries whose item is missing are skipped. Any
     * exception during the pass sets needsSort again, and reset then retries on a later frame.
     */
    public final void sortPathNodes()
    {
        needsSort = csd[1]!=0;

        try
        {
            for (int i = csd[1]; i < pathNodes.size() - csd[2]; i++)
            {
                DataRecord cur = (DataRecord) pathNodes.elementAt(i);

                if (GameData.getItem(cur.value) == null)
                    continue;

                for (int j = i + csd[2]; j < pathNodes.size(); j++)
                {
                    DataRecord ent = (DataRecord) pathNodes.elementAt(j);
                    Sprite2 sp = GameData.getItem(ent.value);

                    // An item whose flags equal csd[3] sets needsSort, so the order is checked
                    // again later.
                    if(sp.flags == csd[3])
                    {
                        needsSort = csd[2]!=0;
                    }

                    if (GameData.getItem(ent.value) == null)
                        continue;

                    if((GameData.getItem(cur.value).flags) <= (GameData.getItem(ent.value).flags))
                    {
                        continue;
                    }


                    // Exchange the two entries and carry the smaller one in cur, so later j values
                    // compare against the new front value.
                    pathNodes.setElementAt(cur, j);
                    pathNodes.setElementAt(ent, i);

                    cur = ent;
                }
            }
        }
        catch (Exception e)
        {
            needsSort = csd[2]!=0;
        }
    }

    public final void setState(byte state)
    {
        super.state = state;
    }

    public final void setStat(int v)
    {
        stats[csd[1]] = v;
        text = GameState.formatNumber(stats[csd[1]]) + StringTable.statSuffix;
    }

    /**
     * Starts a path walk toward target. The target cell index is column + row * mapWidth in tile
     * units; a target outside tileFlags keeps type csd[50]. The player refuses targets that are
     * neither csd[45], traversable nor solid unless the level is csd[18]. Only an idle unit (mode
     * 0) or one already in mode csd[33] starts; it then pins startX/startY to its position and
     * calls computePath.
     */
    public final void beginMove()
    {
        // The grids are created lazily; resetMove drops them for non-player units, so the next
        // call rebuilds them at the current map size.
        if (blocked2 == null)
        {
            initGrid();
        }

        int targetType = csd[50];
        int cellSize = LevelMap.tileSize * BaseScreen3.stepSize;

        // target.col supplies the row and target.row the column, both scaled down by tile size
        // times stepSize.
        if (target.col / cellSize * LevelMap.mapWidth + target.row / cellSize > 0 && target.col / cellSize * LevelMap.mapWidth + target.row / cellSize < LevelMap.tileFlags.length)
        {
            targetType = LevelMap.tileFlags[target.col / cellSize * LevelMap.mapWidth + target.row / cellSize];
        }

        if(this == GameMidlet.player)
        {
            if (
                    (targetType != csd[45] && LevelMap.levelIndex != csd[18]) &&
                            (!LevelMap.isTraversable(targetType) && !LevelMap.isSolidTile(targetType)))
            {
                return;
            }
        }

        target.depth = csd[1];

        if(mode == 0 || mode == csd[33])
        {
            mode = csd[33];
            stance = csd[3];
            startX = posX;
            startY = posY;
            if(this == GameMidlet.player)
            {
                // Records which side the target lies on, in the same way faceTowards sets
                // lastState.
                if (posX > target.row / BaseScreen3.stepSize)
                {
                    LevelMap.bossType = defaultState;
                }
                else
                {
                    LevelMap.bossType = csd[1];
                }
            }

            computePath();
        }
    }

    /**
     * Moves by (dx, dy) only when canStep allows it, and reports whether it moved.
     */
    private boolean tryStep(int dx, int dy)
    {
        boolean open = canStep(dx, dy);
        if (open)
        {
            moveBy(dx, dy);
        }
        return open;
    }

    private void moveBy(int dx, int dy)
    {
        posX += dx;
        posY += dy;
    }

    /**
     * Reads the directional keys for a unit that is not in state csd[3] and not flagged, and only
     * when idle (mode 0) outside battle. The csd[4] key steps toward smaller y and the csd[27] key
     * toward larger y; the csd[0] and csd[17] keys step left and right after the holdTicks delay.
     * In blocked mode the step goes into velocity only, and advance later adds it to posX and
     * speed. A change of direction is sent through GameScreen2.sendCursor, and the release flags
     * are cleared at the end so each release counts once.
     */
    public final void handleKeys()
    {
        if(state != csd[3] && !super.flagged)
        {
            if(mode == 0 && !GameScreen2.inBattle)
            {
                // Velocities are rebuilt from the keys each frame; advance zeroes them after
                // applying them.
                velocityX = csd[1];
                velocityY = csd[1];

                if(GameState.heldKeys[csd[4]])
                {
                    Camera.getInstance().lastUpdateTime = 0L;
                    stance = csd[3];
                    // Leaves state csd[13] first when it is active, then steps.
                    handleDeath();

                    if(super.blocked)
                    {
                        velocityY = -stepSize;
                    }
                    else if(tryStep(velocityX, -(stepSize - csd[2])))
                    {
                        // tryStep has already moved the unit by the reduced step; collides checks
                        // that spot, and tryMoveTo may then snap the unit onto a special tile.
                        if(!collides(velocityX, -(stepSize - csd[2])))
                        {
                            tryMoveTo(posX + velocityX, posY - (stepSize - csd[2]));
                        }
                        else
                        {
                            velocityX = csd[1];
                            velocityY = csd[1];
                        }
                    }
                }
                else if(GameState.heldKeys[csd[27]])
                {
                    Camera.getInstance().lastUpdateTime = 0L;
                    stance = csd[3];
                    stepTowardTarget();

                    checkBlockedStep(csd[1], csd[2]);

                    if(super.blocked)
                    {
                        velocityY = stepSize;

                        // Once the vertical offset plus a step is no longer negative, it is reset;
                        // a csd[45] tile half a tile below then ends blocked mode, otherwise
                        // vertical motion stops.
                        if(speed + stepSize >= 0)
                        {
                            speed = (short) csd[1];

                            if(LevelMap.tileAt(posX, posY + LevelMap.tileSize / csd[4]) == csd[45])
                            {
                                super.blocked = csd[1]!=0;
                            }
                            else
                            {
                                velocityY = csd[1];
                            }
                        }
                    }
                    else
                    {
                        if(collides(velocityX, stepSize - csd[2]))
                        {
                            velocityX = csd[1];
                            velocityY = csd[1];
                        }
                        else
                        {
                            tryStep(velocityX, stepSize - csd[2]);
                        }
                    }
                }

                if(GameState.heldKeys[csd[0]])
                {
                    Camera.getInstance().lastUpdateTime = 0L;
                    stance = csd[3];

                    // Pressing toward the side already faced preloads holdTicks with csd[5], so
                    // the step starts sooner than a press that only turns the unit.
                    if(holdTicks == 0 && super.lastState == defaultState)
                    {
                            holdTicks = csd[5];
                    }

                    super.lastState = defaultState;
                    if(holdTicks > csd[4])
                    {
                        if(super.blocked)
                        {
                            velocityX = -stepSize;
                        }
                        else
                        {
                             // The horizontal step is stepSize plus csd[27]; the csd[17] key below
                             // adds csd[17] instead.
                             if(collides(-(stepSize + csd[27]), velocityY))
                             {
                                 velocityX = csd[1];
                                 velocityY = csd[1];
                             }
                             else
                             {
                                 tryStep(-(stepSize + csd[27]), velocityY);
                                 // After the sideways step, checks a tile in that direction for a
                                 // unit in state csd[0].
                                 checkBlockedStep(csd[3], csd[1]);
                             }
                        }
                    }
                    holdTicks += csd[2];
                }
                else if(GameState.heldKeys[csd[17]])
                {
                    Camera.getInstance().lastUpdateTime = 0L;
                    stance = csd[3];

                    if(holdTicks == 0 && super.lastState == 0)
                    {
                        holdTicks = csd[5];
                    }

                    super.lastState = (byte) csd[1];

                    if(holdTicks > csd[4])
                    {
                        if(super.blocked)
                        {
                            velocityX = stepSize;
                        }
                        else if(collides(stepSize + csd[17], velocityY))
                        {
                            velocityX = csd[1];
                            velocityY = csd[1];
                        }
                        else
                        {
                            tryStep(stepSize + csd[17], velocityY);
                            checkBlockedStep(csd[2], csd[1]);
                        }
                    }
                    holdTicks += csd[2];
                }
                else
                {
                    holdTicks = csd[1];
                }

                // set when the held direction changed or a direction was just pressed
                boolean wasMoved = csd[1]!=0;

                if(GameState.releasedKeys[csd[4]])
                {
                    if(GameState.heldKeys[csd[0]] || GameState.heldKeys[csd[17]] || GameState.heldKeys[csd[27]])
                    {
                        wasMoved = csd[2]!=0;
                    }
                }
                else if(GameState.releasedKeys[csd[0]])
                {
                    if(GameState.heldKeys[csd[4]] || GameState.heldKeys[csd[17]] || GameState.heldKeys[csd[27]])
                    {
                        wasMoved = csd[2]!=0;
                    }
                }
                else if(GameState.releasedKeys[csd[17]])
                {
                    if(GameState.heldKeys[csd[0]] || GameState.heldKeys[csd[4]] || GameState.heldKeys[csd[27]])
                    {
                        wasMoved = csd[2]!=0;
                    }
                }
                else if(GameState.releasedKeys[csd[27]])
                {
                    if(GameState.heldKeys[csd[0]] || GameState.heldKeys[csd[17]] || GameState.heldKeys[csd[4]])
                    {
                        wasMoved = csd[2]!=0;
                    }
                }

                if(GameState.pressedKeys[csd[4]] || GameState.pressedKeys[csd[0]] || GameState.pressedKeys[csd[17]] || GameState.pressedKeys[csd[27]])
                {
                    wasMoved = csd[2]!=0;
                    GameState.clearKeys();
                }

                // Changes are not sent while state is csd[4], csd[36] or csd[0].
                if(wasMoved && !(super.state == csd[4] || super.state == csd[36] || super.state == csd[0]))
                {
                    if(!GameState.pressedKeys[csd[4]])
                    {
                        GameScreen2.getInstance();
                        GameScreen2.sendCursor(posX, posY, this.lastState, this.speed);
                    }
                }

                // Walking state csd[2] drops back to idle when no key produced velocity, and
                // blocked mode with motion forces the walking state.
                if(this.velocityX == 0 && this.velocityY == 0 && (this.state == csd[2]))
                {
                    this.state = (byte) csd[1];
                }

                if(super.blocked && (this.velocityX != 0 || this.velocityY != 0))
                {
                    this.state = (byte) csd[2];
                }

                GameState.releasedKeys[csd[27]] = csd[1]!=0;
                GameState.releasedKeys[csd[17]] = csd[1]!=0;
                GameState.releasedKeys[csd[0]] = csd[1]!=0;
                GameState.releasedKeys[csd[4]] = csd[1]!=0;

            }
        }
    }

    /**
     * Stores the label; names longer than csd[22] characters get a shortName of their first
     * csd[17] characters plus two dots. labelWidth always measures the full name.
     */
    public final void setName(String name)
    {
        super.label = name;
        if(name.length() > csd[22])
        {
            this.shortName = name.substring(csd[1], csd[17]) + "..";
        }
        else
        {
            this.shortName = name;
        }
        labelWidth = (short) GameState.font.measureWidth(name);
    }

    /**
     * Writes the stat slot that getStat reads: slot csd[5] while GameScreen2.pauseInput is set,
     * otherwise slot csd[1].
     */
    public final void setAltStat(int stat)
    {
        if(GameScreen2.pauseInput)
        {
            stats[csd[5]] = stat;
        }
        else
        {
            stats[csd[1]] = stat;
        }
    }

    public final void setFrame(int value)
    {
        frame = (short) value;
    }

    public final void setAngle(int value)
    {
        angle = value;
    }

    /**
     * Sets targetX, removes the placeholder sprite tied to this turnCount if one exists, then runs
     * checkTurn; detachBaseItem inside checkTurn can overwrite targetX again.
     */
    public final void setTargetX(short x)
    {
        targetX = x;

        MovingCharacter sw;
        if ((sw = LevelMap.findPlaceholder(turnCount)) != null)
        {
            LevelMap.removeSprite(sw);
            targetX = x;
        }

        checkTurn();
    }

    /**
     * Sizes the search arrays from the current map; computePath reads tileFlags by the same flat
     * index, so tileFlags must hold mapWidth * mapHeight entries. resetMove keeps these arrays for
     * the player, so the player's grids keep the size of the first map they were built for.
     */
    public final void initGrid()
    {
        int mapW = LevelMap.mapWidth;
        int mapH = LevelMap.mapHeight;

        blocked2 = new boolean[mapW][mapH];

        pathPrev = new short[mapW * mapH];
        parentIndexes = new short[mapW * mapH];
        pathCells = new short[mapW * mapH];
    }

    /**
     * Updates current stat, maximum and verticalOffset, and for each one that changed shows the
     * difference as floating text at a random height above the unit. Example: current going from
     * 10 to 7 shows "-3". The values are also printed with their labels.
     */
    public final void setPosition(int current, int max, int level)
    {
        System.out.println(new StringBuilder(currentLabel).append(current).append(maxLabel).append(max).append(levelLabel).append(level).toString());

        if(this.stats[csd[1]] != current)
        {
            GameState.addFloatText(current - this.stats[csd[1]] + "", this.posX, this.posY - MathUtils.randomInt(csd[25]), csd[3], csd[1], csd[3]);
            this.stats[csd[1]] = current;
        }
        if(this.stats[csd[4]] != max)
        {
            GameState.addFloatText((max - this.stats[csd[4]]) + floatSuffix, this.posX, this.posY - MathUtils.randomInt(csd[25]), csd[3], csd[1], csd[3]);
            this.stats[csd[4]] = max;
        }
        if(this.verticalOffset != level)
        {
            GameState.addFloatText((level - this.verticalOffset) + floatSuffix, this.posX, this.posY - MathUtils.randomInt(csd[25]), csd[3], csd[1], csd[3]);
            this.verticalOffset = level;
        }
    }

    /**
     * Only acts in state csd[0]. When no tile index is found csd[48] above the unit, it probes the
     * tile csd[43] units in the direction (xs, ys), raised by csd[11]; a csd[45] tile there resets
     * state and tileEffect.
     */
    private void checkBlockedStep(int xs, int ys)
    {
        if(this.state == csd[0])
        {
            if (LevelMap.findTileIndex(posX, posY - csd[48]) == csd[3])
            {
                return;
            }
            int tile = LevelMap.tileAt(posX + xs * csd[43], posY + ys * csd[43] - csd[11]);
            if(tile == csd[45])
            {
                super.state = (byte) csd[1];
                this.tileEffect = (byte) csd[1];
            }
        }
    }

    /**
     * startX/startY is the point advance walks toward, not the point where the walk began; this
     * also turns the unit toward x.
     */
    public final void setTarget(int x, int y)
    {
        startX = x;
        startY = y;

        faceTowards(x);
    }

    /**
     * Stops any walk. The player keeps its search arrays and target and only resets
     * LevelMap.bossType; other units drop them, so beginMove rebuilds the grids next time.
     */
    public final void resetMove()
    {
        pathLength = csd[1];
        pathReady = csd[1]!=0;
        mode = csd[1];

        if(this == GameMidlet.player)
        {
            LevelMap.bossType = csd[3];
        }
        else
        {
            target = null;
            pathPrev = null;
            parentIndexes = null;
            pathCells = null;
            blocked2 = null;
        }
    }

    public final void clearState()
    {
        facing = (byte) csd[1];
        super.phase = (byte) csd[1];
        this.state = (byte) csd[1];
    }

    public final int getStat()
    {
        return GameScreen2.pauseInput ? this.stats[csd[5]] : this.stats[csd[1]];
    }

    /**
     * Leaves state csd[13]: resets state, calls a two-argument setPosition overload (not the
     * three-argument one here) with the MapEditor counter and rowCount, sends group action csd[1]
     * and the player's cursor, and clears the held csd[27] key.
     */
    private void handleDeath()
    {
        if (this.state == csd[13])
        {
            this.state = (byte) csd[1];
            this.setPosition(MapEditor.getInstance().counter, MapEditor.getInstance().rowCount);
            NetworkSender2.getInstance().sendGroupAction(csd[1]);
            GameScreen2.getInstance();
            GameScreen2.sendCursor(GameMidlet.player.posX, GameMidlet.player.posY, GameMidlet.player.lastState, GameMidlet.player.stepSize2);
            GameState.heldKeys[csd[27]] = csd[1]!=0;
        }
    }

    /**
     * Removes the first entry whose item flags equal id and appends a new entry with value type;
     * if nothing matched, the new entry is simply added.
     */
    public final void replacePathNode(int type, int id)
    {
        DataRecord swtile;
        for (int i = csd[1];
             i < pathNodes.size();
             i++)
        {
            if (id == (GameData.getItem((swtile = ((DataRecord) pathNodes.elementAt(i))).value)).flags)
            {
                pathNodes.removeElement(swtile);
                break;
            }
        }

        DataRecord ss = new DataRecord((short) type);
        this.appendPathNode(ss);
    }

    /**
     * Decodes a byte array whose last two bytes hold a big-endian 16-bit checksum. Each payload
     * byte i is XORed with (i * 13) & 255 and with key byte (i * 7 + 3) & 15, then key byte i & 15
     * is subtracted, all kept to 8 bits. The checksum is h = h * 31 + byte, kept to 16 bits; a
     * mismatch or a failed UTF-8 decode returns an empty string.
     */
    private static String mt(byte[] enc)
    {
        byte[] d = new byte[enc.length - 2];
        // placeholder for the string key
        byte[] kr = new byte[16];

        for (int i = 0; i < d.length; i++)
        {
            d[i] = (byte) (((enc[i] & 255) ^ ((i * 13) & 255) ^ (kr[(i * 7 + 3) & 15] & 255)) - (kr[(i) & 15] & 255) & 255);
        }

        int h = 0;

        for (int i = 0; i < d.length; i++)
        {
            h = ((h * 31) + (d[i] & 255)) & 65535;
        }

        int expected = ((enc[enc.length - 2] & 255) << 8) | (enc[enc.length - 1] & 255);

        if (h != expected)
        {
            return "";
        }

        try
        {
            return new String(d, 0, d.length, "UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    }

    /**
     * Applies an action unless the unit is in state csd[11]. Actions csd[4], csd[36] and csd[0]
     * set state and choose tileEffect from the tile at posY - csd[12]: csd[47] for tiles csd[40],
     * csd[46] and csd[41] (multiplied by Sprite.screenHeight for csd[46]), csd[38] for tiles
     * csd[39] and csd[37]. Action csd[11] jumps; other actions take effect at once for the unit
     * whose turnCount matches the player's, and are queued on moveQueue for other units.
     */
    public final void applyAction(byte action)
    {
        if(this.state != csd[11])
        {
            if(action == csd[4] || action == csd[36] || action == csd[0])
            {
                short tile = LevelMap.tileFlags[(this.posY - csd[12]) / LevelMap.tileSize * LevelMap.mapWidth + this.posX / LevelMap.tileSize];

                if(tile == csd[40] || tile == csd[46] || tile == csd[41])
                {
                    this.tileEffect = (byte) csd[47];
                    if(tile == csd[46])
                    {
                        this.tileEffect = (byte) (csd[47] * Sprite.screenHeight);
                    }
                }
                else if(tile == csd[39] || tile == csd[37])
                {
                    this.tileEffect = (byte) csd[38];
                }

                this.state = action;

            }
            else if(this.state != csd[13])
            {
                this.state = (byte) csd[1];
            }

            if(action == csd[11])
            {
                jump();
            }
            else
            {
                if(this.turnCount != GameMidlet.player.turnCount)
                {
                    moveQueue.addElement(new Position(csd[3], csd[3], action));
                }
                else
                {
                    this.state = action;
                }
            }
        }
    }

    /**
     * Creates pathNodes on first use, so callers need not check for null before adding.
     */
    public final void appendPathNode(DataRecord ss)
    {
        if(pathNodes == null)
        {
            pathNodes = new Vector<>();
        }
        pathNodes.addElement(ss);
    }

    /**
     * Starts a jump only from idle (0) or walking (csd[2]). facing is set to -direction, and
     * advance adds facing to phase each frame and changes facing by csd[2] while in state csd[11];
     * the jump ends once |facing| reaches direction or |phase| passes csd[42].
     */
    public final void jump()
    {
        if(this.state == 0 || this.state == csd[2])
        {
            this.state = (byte) csd[11];
            if(this.stance == csd[3])
            {
                this.stance = csd[1];
            }
            this.facing = (byte) (-direction);
        }
    }

    /**
     * Loads timer from frm at the current column; a negative row uses row csd[1].
     */
    public final void setFrameRow(int i)
    {
        if(i < 0)
        {
            timer = frm[csd[1]][frameCursor];
        }
        else
        {
            timer = frm[i][frameCursor];
        }
    }


    /**
     * Puts newNode in place of any entry of the same kind (item flags). Unknown items, and items
     * whose frameIndex is csd[14], are ignored.
     */
    public final void replaceNode(DataRecord newNode) {
        Sprite2 entry = GameData.getItem(newNode.value);

        if (entry == null || entry.frameIndex == csd[14]) {
            return;
        }

        DataRecord existing = GameData.findElementByKind(entry.flags, pathNodes);
        if (existing != null) {
            pathNodes.removeElement(existing);
        }
        pathNodes.addElement(newNode);
    }

    /**
     * Splits poolData into ints; characters 0, 0, 1, 2 become (1 << 8) | 2 = 258. Any characters
     * left over after the last full group of four are ignored.
     */
    private static void initConstants()
    {
        String data = poolData;
        int count = data.length() / 4;
        csd = new int[count];
        // every four chars form one big-endian int
        for (int i = 0; i < count; i++)
        {
            csd[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
                    | data.charAt(i * 4 + 3);
        }
    }

    /**
     * Draws the label and its icons. screenY moves up by anchor and down by the jump phase plus
     * tileEffect, all in Sprite.screenHeight units. When topOverlay is set, the label shifts by
     * csd[22] units to make room for it. The player's side (same turnCount) uses the normal font
     * and everyone else the bold font.
     */
    public final void draw(Graphics g, int screenX, int screenY)
    {
        int scale = csd[1];
        screenY = screenY - anchor * Sprite.screenHeight + (phase + tileEffect) * Sprite.screenHeight;

        if (topOverlay != csd[3])
        {
            scale = csd[22];
            GameData.drawIcon(g, topOverlay, screenX + offsets[lastState] * Sprite.screenHeight - labelWidth / csd[4], screenY + BaseScreen3.pendingKey / csd[4], csd[5]);
        }

        screenX = screenX + (offsets[lastState] + scale) * Sprite.screenHeight;

        if (leftIcon != csd[3])
        {
            GameData.drawIcon(g, leftIcon, screenX + labelWidth / csd[4] + csd[17] * Sprite.screenHeight, screenY + BaseScreen3.pendingKey / csd[4], csd[5]);
        }

        if (iconIndex != csd[3])
        {
            overlaySheet.drawFrame(iconIndex, screenX + labelWidth / csd[4] + csd[22] * Sprite.screenHeight, screenY + csd[5], csd[1], csd[5], g);
        }

        if (turnCount == GameMidlet.player.turnCount)
        {
            GameState.font.drawText(g, label, screenX, screenY, csd[4]);
        }
        else
        {
            GameState.boldFont.drawText(g, label, screenX, screenY, csd[4]);
        }
    }

    /**
     * Paints only when within csd[12] units horizontally of the camera view, not flagged, and not
     * during a transition into ItemGridMenu. Layers are drawn in pathNodes order, which
     * sortPathNodes keeps by item flags, then the label, particles, the blinking marker and the
     * superclass paint.
     */
    @Override
    public final void paint(Graphics g)
    {
        if ((posX + csd[12]) * Sprite.screenHeight >= Camera.getInstance().currentX
                && (posX - csd[12]) * Sprite.screenHeight <= Camera.getInstance().currentX + GameState.screenWidth && !flagged
                && (GameState.transitionTicks <= 0 || GameState.currentScreen != ItemGridMenu.getInstance()))
        {
            if (state != csd[13])
            {
                g.drawImage(LevelMap.hudImage, (posX + (lastState == defaultState ? csd[4] : csd[14])) * Sprite.screenHeight,
                        (posY - csd[2]) * Sprite.screenHeight, csd[5]);
            }

            int count = pathNodes.size();
            int pendingOverlay = csd[1];

            for (int i = csd[1]; i < count; i++)
            {
                Sprite2 entry;
                // In state csd[13] only items with flags csd[10], csd[15] or csd[16] are drawn.
                if ((entry = GameData.getItem(((DataRecord) pathNodes.elementAt(i)).value)) != null && (state != csd[13]
                        || entry.flags == csd[10] || entry.flags == csd[15] || entry.flags == csd[16]))
                {
                    if (entry.flags == csd[15])
                    {
                        // A frame other than csd[0] replaces the csd[15] item's image; with the
                        // default frame, a low waitTicks asks for the csd[21] overlay to be drawn
                        // just after it.
                        if (frame != csd[0])
                        {
                            entry = GameData.getItem(frame);
                        }
                        else if ((frame == csd[0] || frame == csd[17]) && waitTicks < csd[2] + radius)
                        {
                            pendingOverlay = csd[2];
                        }
                    }

                    // On levels csd[18] and csd[19] only special kinds and flags csd[20] are
                    // drawn.
                    if (LevelMap.levelIndex != csd[18] && LevelMap.levelIndex != csd[19] || GameData.isSpecialKind(entry.flags) || entry.flags == csd[20])
                    {
                        entry.draw(g, timer, posX * Sprite.screenHeight, (posY + phase + tileEffect + speed) * Sprite.screenHeight, lastState);

                        if (pendingOverlay != 0)
                        {
                            pendingOverlay = csd[1];
                            Sprite2 overlay = GameData.getItem((short) csd[21]);
                            if (LevelMap.levelIndex != csd[18] && LevelMap.levelIndex != csd[19] || GameData.isSpecialKind(overlay.flags)
                                    || overlay.flags == csd[20])
                            {
                                overlay.draw(g, timer, posX * Sprite.screenHeight, (posY + phase + tileEffect + speed) * Sprite.screenHeight, lastState);
                            }
                        }
                    }
                }
            }

            // The label appears when grid state csd[1] is zero or this is the focused unit, and
            // never on level csd[18].
            if ((GridScreen.getInstance().states[csd[1]] == 0 || this == LevelMap.focusUnit) && LevelMap.levelIndex != csd[18])
            {
                draw(g, posX * Sprite.screenHeight, (posY + speed) * Sprite.screenHeight - BaseScreen3.pendingKey);
            }

            if (particles != null)
            {
                Table effect = particles;
                // csd[5] particles, each with its own offset and frame; the frame counter is
                // divided by csd[5] to pick the sheet frame.
                for (int i = csd[1]; i < csd[5]; i++)
                {
                    particleSheet.drawFrame(effect.frames[i] / csd[5], (effect.originX + effect.offsetX[i]) * BaseScreen3.stepSize,
                            (effect.originY + effect.offsetY[i]) * BaseScreen3.stepSize, csd[1], csd[5], g);
                }
            }

            if (animTimer > 0 && mode == csd[14])
            {
                // The marker switches between frames csd[1] and csd[2] depending on whether
                // frameCounter % csd[17] reaches csd[5].
                markerSheet.drawFrame(GameState.frameCounter % csd[17] >= csd[5] ? csd[1] : csd[2], posX * Sprite.screenHeight,
                        posY * Sprite.screenHeight - anchor / csd[4], csd[1], csd[5], g);
            }

            super.paint(g);
        }
    }

    /**
     * Only the player ever collides; other units get csd[1] != 0. While the player is not in state
     * csd[3] and no menu is open, a spot that isn't a tile target counts as a hit and also stops
     * the walking state.
     */
    private boolean collides(int dx, int dy)
    {
        if (this != GameMidlet.player)
        {
            return csd[1] != 0;
        }

        if (state != csd[3] && GameState.activeMenu == null)
        {
            boolean hit;
            if ((hit = !LevelMap.isTileTarget(posX + dx, posY + dy)) && state == csd[2])
            {
                state = (byte) csd[1];
            }
            return hit;
        }

        return csd[1] != 0;
    }

    public final int getCurrentStat()
    {
        return stats[csd[1]];
    }

    public final void setMaxStat(int value)
    {
        stats[csd[4]] = value;
    }

    /**
     * Stores experience and derives level and levelProgress: level lvl costs lvl * csd[23],
     * subtracted in turn starting at lvl csd[2]. With step s and value 4s: level 1 leaves 3s,
     * level 2 leaves s, level 3 would go negative, so level is 3 and levelProgress is s * s /
     * (3s), which is s/3.
     */
    public final void setExperience(int value)
    {
        experience = value;
        int lvl = csd[2];

        // each level costs lvl * step more than the last
        while (true)
        {
            int cost = lvl * csd[23];
            int before = value;
            if ((value -= cost) < 0)
            {
                level = (short) (byte) lvl;
                levelProgress = (byte) (before * csd[23] / (lvl * csd[23]));
                return;
            }
            lvl++;
        }
    }

    /**
     * Outside states csd[4] and csd[36] this only calls handleDeath. Otherwise it frees the cell
     * found csd[48] above the unit: state and tileEffect reset, and a csd[35] cell goes back to
     * csd[39], csd[41] or csd[40] depending on its base tile (csd[45], csd[49] or anything else).
     * advance and tryMoveTo are what mark cells csd[35].
     */
    public final void stepTowardTarget()
    {
        if (state != csd[4] && state != csd[36])
        {
            handleDeath();
            return;
        }

        int index;
        if ((index = LevelMap.findTileIndex(posX, posY - csd[48])) == csd[3])
        {
            return;
        }

        state = (byte) csd[1];
        tileEffect = (byte) csd[1];

        if (LevelMap.tileFlags[index] == csd[35])
        {
            if (LevelMap.baseTiles[index] == csd[45])
            {
                LevelMap.tileFlags[index] = (short) csd[39];
                return;
            }
            if (LevelMap.baseTiles[index] == csd[49])
            {
                LevelMap.tileFlags[index] = (short) csd[41];
                return;
            }
            LevelMap.tileFlags[index] = (short) csd[40];
        }
    }

    /**
     * Removes entries whose item flags equal csd[3] and keeps the removed value in targetX.
     */
    public final void detachBaseItem()
    {
        for (int i = csd[1]; i < pathNodes.size(); i++)
        {
            DataRecord node = (DataRecord) pathNodes.elementAt(i);
            if (GameData.getItem(node.value).flags == csd[3])
            {
                pathNodes.removeElement(node);
                targetX = node.value;
            }
        }
    }

    /**
     * Per-frame update. It animates particles, re-sorts layers every csd[25] frames while
     * needsSort is set, removes a pendingRemoval unit once it is idle and not fighting, and on
     * reaching each waypoint advances along pathCells. It then runs advance and fires timed frame
     * events. advance finishes with super.reset.
     */
    @Override
    public final void reset()
    {
        if (particles != null)
        {
            Table effect = particles;
            for (int i = csd[1]; i < csd[5]; i++)
            {
                // Each particle rises by csd[2] per frame and restarts at offset csd[1] with fade
                // csd[17] once above csd[24].
                effect.offsetY[i] -= csd[2];
                if (effect.offsetY[i] < csd[24])
                {
                    effect.offsetY[i] = csd[1];
                    effect.fade[i] = (byte) csd[17];
                }

                effect.frames[i] += csd[2];
                if (effect.frames[i] == csd[17])
                {
                    effect.frames[i] = (byte) csd[1];
                }

                // particles sway sideways, narrowing as they rise
                effect.offsetX[i] += effect.dirs[i] << csd[2];
                if (effect.dirs[i] == csd[2])
                {
                    if (effect.offsetX[i] > csd[11] - MathUtils.abs(effect.offsetY[i] / csd[11]))
                    {
                        effect.dirs[i] = (byte) csd[3];
                        if (effect.fade[i] > 0)
                        {
                            effect.fade[i] -= csd[2];
                        }
                    }
                }
                else
                {
                    if (effect.offsetX[i] < -(csd[11] - MathUtils.abs(effect.offsetY[i] / csd[11])))
                    {
                        effect.dirs[i] = (byte) csd[2];
                    }
                    if (effect.fade[i] > 0)
                    {
                        effect.fade[i] -= csd[2];
                    }
                }
            }
        }

        // Sorting only on frames where frameCounter % csd[25] equals csd[11] spreads the cost over
        // time.
        if (needsSort && GameState.frameCounter % csd[25] == csd[11])
        {
            sortPathNodes();
        }

        // Removal waits until the move queue is empty and the unit stands on its waypoint, so
        // queued moves finish first.
        if (pendingRemoval && (!GameScreen2.inBattle || turnCount != GameScreen2.leftEntityId && turnCount != GameScreen2.rightEntityId)
                && moveQueue.size() == 0 && posX == startX && posY == startY)
        {
            LevelMap.removeSprite(this);
            if (GameScreen2.activeUnit != null && GameScreen2.activeUnit.turnCount == turnCount)
            {
                GameScreen2.activeUnit = null;
                LevelMap.focusUnit = null;
            }
        }

        // pathLength counts down: the first arrival reads pathCells[pathLength - csd[2]], skipping
        // the start cell that computePath stored last.
        if (startX == posX && startY == posY && pathLength >= 0)
        {
            pathLength -= csd[2];
            if (pathLength < 0)
            {
                pathLength = csd[3];
                pathReady = csd[1] != 0;
                mode = csd[1];
                if (this == GameMidlet.player)
                {
                    LevelMap.bossType = csd[3];
                }
            }
            else
            {
                // Unpacks the cell (column by mask csd[26], row by shift csd[27]) and aims at the
                // middle of that tile: column * tileSize + tileSize / csd[4].
                int nextX = (pathCells[pathLength] & csd[26]) * LevelMap.tileSize + LevelMap.tileSize / csd[4];
                int nextY = (pathCells[pathLength] >> csd[27]) * LevelMap.tileSize + LevelMap.tileSize / csd[4];

                // At the final step the exact target coordinates replace the tile centre, and the
                // player's pathReady is set.
                if (pathLength == csd[2])
                {
                    GameMidlet.player.pathReady = csd[2] != 0;
                    nextX = target.row / BaseScreen3.stepSize;
                    nextY = target.col / BaseScreen3.stepSize;
                    pathLength = csd[1];
                }

                // Other units always take the cell as the waypoint. The player takes it only when
                // neither collides nor tryStep succeeds and the tile isn't blocking; any other
                // result ends the walk through resetMove.
                if (this != GameMidlet.player)
                {
                    state = (byte) csd[2];
                    setTarget(nextX, nextY);
                }
                else if (!collides(nextX - posX, nextY - posY) && !tryStep(nextX - posX, nextY - posY))
                {
                    if (!LevelMap.isBlocking(LevelMap.tileAt(nextX, nextY)))
                    {
                        state = (byte) csd[2];
                        setTarget(nextX, nextY);
                    }
                }
                else
                {
                    pathLength = csd[1];
                    resetMove();
                    pathReady = csd[1] != 0;
                }
            }
        }

        advance();

        if (effectQueue != null)
        {
            for (int i = csd[1]; i < effectQueue.size(); i++)
            {
                FrameEvent event;
                // Only one event fires per frame; effectTicks restarts from csd[1] each time one
                // fires.
                if ((event = (FrameEvent) effectQueue.elementAt(i)).delay == effectTicks)
                {
                    effectTicks = (short) csd[1];
                    frame = event.frame;
                    effectQueue.removeElement(event);
                    break;
                }
            }
            effectTicks += csd[2];
        }
    }

    /**
     * An equal x leaves lastState unchanged, so a purely vertical move keeps the old facing.
     */
    private void faceTowards(int x)
    {
        if (x > posX)
        {
            lastState = (byte) csd[1];
            return;
        }
        if (x < posX)
        {
            lastState = defaultState;
        }
    }

    /**
     * Steps onto special tiles from idle or walking in mode 0 or csd[33]; returns false otherwise.
     * Tiles csd[40], csd[46] and csd[41] and tile csd[39] put the unit in state csd[4] and snap it
     * to the tile's centre column and bottom row; tile csd[37] gives state csd[0] and snaps x
     * only. Each success sends the cursor and state. With tileSize 16, x = 37 snaps to 37 / 16 *
     * 16 + 8 = 40.
     */
    public final boolean tryMoveTo(int x, int y)
    {
        if (state != 0 && state != csd[2] || mode != 0 && mode != csd[33])
        {
            return csd[1] != 0;
        }

        short tile;
        if ((tile = LevelMap.tileFlags[y / LevelMap.tileSize * LevelMap.mapWidth + x / LevelMap.tileSize]) != csd[40] && tile != csd[46] && tile != csd[41])
        {
            if (tile == csd[39])
            {
                state = (byte) csd[4];
                tileEffect = (byte) csd[38];
                posX = x / LevelMap.tileSize * LevelMap.tileSize + LevelMap.tileSize / csd[4];
                posY = y / LevelMap.tileSize * LevelMap.tileSize + LevelMap.tileSize - csd[2];
                GameScreen2.getInstance();
                GameScreen2.sendCursor(posX, y, lastState, speed);
                GameScreen2.getInstance();
                GameScreen2.applyState((byte) csd[4]);
                return csd[2] != 0;
            }
            if (tile == csd[37])
            {
                state = (byte) csd[0];
                tileEffect = (byte) csd[38];
                posX = x / LevelMap.tileSize * LevelMap.tileSize + LevelMap.tileSize / csd[4];
                GameScreen2.getInstance();
                GameScreen2.sendCursor(posX, y, lastState, speed);
                GameScreen2.getInstance();
                GameScreen2.applyState((byte) csd[0]);
                return csd[2] != 0;
            }
            // Any other tile is not special, so the caller keeps the plain move.
            return csd[1] != 0;
        }

        state = (byte) csd[4];
        tileEffect = (byte) csd[47];
        posX = x / LevelMap.tileSize * LevelMap.tileSize + LevelMap.tileSize / csd[4];
        posY = y / LevelMap.tileSize * LevelMap.tileSize + LevelMap.tileSize - csd[2];
        GameScreen2.getInstance();
        GameScreen2.sendCursor(posX, posY, lastState, speed);
        GameScreen2.getInstance();
        GameScreen2.applyState(state);
        return csd[2] != 0;
    }

    /**
     * Drops csd[3]-kind items into targetX first, so LevelMap.refreshUnit sees the updated list.
     */
    public final void checkTurn()
    {
        detachBaseItem();
        LevelMap.refreshUnit(this);
    }

    /**
     * Decodes the log labels and the constant pool with mt; poolData must be set before
     * initConstants runs.
     */
    private static void initStrings()
    {
        currentLabel = mt(new byte[]{});
        byte[] maxData = new byte[]{-45, -39, 85, -73, 8, 0};
        maxLabel = mt(maxData);
        levelLabel = mt(new byte[]{});
        floatSuffix = mt(new byte[]{});
        byte[] poolBytes = new byte[]{
                -13, -7, 53, -85, -33, 127, -93, -14, 97, -34,
                -14, -122, 39, -17, 61, 58, 126, -22, 0, -64,
                -17, 47, -13, -128, 49, -18, 34, 88, 20, -4,
                -51, 110, -21, 89, -107, 54, 19, -33, 3, 82,
                59, -66, 82, 37, 77, -52, 0, 89, -95, -119,
                -91, 103, 69, -113, 83, 98, -58, 78, -126, -11,
                122, 91, -79, -50, -14, 118, -76, 84, -63, -65,
                99, 50, -103, 30, -78, -59, -106, 108, -96, 57,
                -7, -23, 5, -57, -105, 111, -77, -62, -68, 46,
                -30, -107, -32, 60, -112, -17, -15, 25, -43, -9,
                -10, 31, -61, -110, -67, 57, 81, 40, -69, -53,
                1, 94, -33, 73, -27, 39, 59, -49, 19, -94,
                82, 77, 66, 53, 52, -60, 48, 73, 115, 51,
                -75, 87, 95, -62, 35, 114, -31, 91, 114, 5,
                100, -111, 96, 121, -93, -34, -128, 64, 42, -18,
                62, 77, -14, -47, -94, -43, -108, 12, 80, 41,
                -45, -65, 21, -73, -65, 96, -125, -46, -127, 121,
                -107, -28, 7, -113, 93, 26, 94, -77, 37, -25,
                -49, -29, -45, -30, 81, -99, 2, 117, -12, 86,
                -16, -119, 51, 29, -11, 23, 31, 3, 90, 103,
                99, 10, 50, 69, 36, -20, 112, -71, 99, 105,
                -42, -124, 110, -86, 114, 1, -74, 105, 60, 21,
                84, -68, 62, 105, -109, -103, -10, 119, 127, -97,
                -101, 81, -122, -71, -47, -88, 59, 75, -125, -55,
                -66
        };
        poolData = mt(poolBytes);
    }

    /**
     * Moves the unit one frame. It refreshes the animation timer and flash frame, then either
     * handles arrival at the startX/startY waypoint (landing, paired actions, queue entries,
     * finishing actions between actorId and team) or steps toward it along the angle to the
     * waypoint. Velocity is then applied to posX/posY, or to posX/speed in blocked mode, followed
     * by jump phase, automatic jumps, the paired action timer and dialog text.
     */
    public final void advance()
    {
        if (waitTicks <= 0)
        {
            // A larger radius shrinks the random part of the wait: csd[11] plus random(csd[28]) /
            // (radius + csd[2]).
            waitTicks = (short) (csd[11] + MathUtils.randomInt(csd[28]) / (this.radius + csd[2]));
        }

        waitTicks -= csd[2];
        frameCursor += csd[2];

        if (frameCursor >= csd[11])
        {
            frameCursor = (byte) csd[1];
        }

        // A state at or beyond frm.length leaves timer as it was.
        if(this.state < 0)
        {
            this.timer = frm[csd[1]][frameCursor];
        }
        else if(this.state < frm.length)
        {
            this.timer = frm[this.state][frameCursor];
        }

        // While flashing, frame switches to csd[0] whenever flashTimer % csd[11] exceeds csd[30]
        // and back to the saved lastInput otherwise, until flashTimer passes csd[31].
        if(flashTimer != 0 || frame == csd[29] || frame == csd[22] || frame == csd[9])
        {
            if(flashTimer == 0)
            {
                lastInput = frame;
            }

            flashTimer = (short) (flashTimer + csd[2]);

            if(flashTimer % csd[11] > csd[30])
            {
                if(flashTimer > csd[31])
                {
                    flashTimer = (short) csd[1];
                }
                frame = (short) csd[0];
            }
            else
            {
                frame = (short) lastInput;
            }
        }

        // The player in mode 0 only moves here on the GameCore screen, because handleKeys steps it
        // directly elsewhere; nothing moves during jump state csd[11].
        if((this != GameMidlet.player || mode != 0 || GameState.currentScreen == GameCore.instance) &&
                !(this.state == csd[11]))
        {
            // Arrival means the unit is within one stepSize of the waypoint, with speed counted in
            // the vertical position.
            if(MathUtils.distance(posX, posY + speed, startX, startY) <= stepSize)
            {
                if(super.blocked && bounce == 0)
                {
                    bounce = (short) csd[1];
                    super.blocked = csd[1]!=0;
                    speed = (short) csd[1];
                }

                if(partner != null)
                {
                    if(animTimer == 0)
                    {
                        // Paired actions start once on arrival: csd[14] just starts the timer,
                        // while csd[29] also sets both frames to csd[32] and creates particles.
                        if(mode == csd[14])
                        {
                            animTimer = (byte) csd[25];
                        }
                        else if(mode == csd[29])
                        {
                            animTimer = (byte) csd[10];
                            frame = (short) csd[32];
                            partner.frame = (short) csd[32];
                            particles = new Table(this, posX, posY);
                        }
                    }
                }

                // In mode csd[33] the unit snaps exactly onto the waypoint, and the mode ends when
                // no path steps remain.
                if(mode == csd[33])
                {
                    facing2 = super.lastState;
                    posX = startX;
                    posY = startY;

                    if(this.pathLength <= 0)
                    {
                        mode = csd[1];
                    }

                    if (GameState.activeMenu == null)
                    {
                        GameScreen2.getInstance();
                        GameScreen2.sendCursor(posX, posY, this.lastState, this.speed);
                    }

                    if(GameScreen2.inBattle)
                    {
                        if (GameMidlet.player.turnCount == turnCount)
                        {
                            this.lastState = (byte) csd[1];
                        }
                    }
                }
                else
                {
                    if(this.turnCount != GameMidlet.player.turnCount)
                    {
                        startX = posX;
                        startY = posY + speed;
                    }

                    if(moveQueue.size() == 0)
                    {
                        if(state == csd[2])
                        {
                            state = (byte) csd[1];
                        }

                        super.lastState = this.facing2;
                    }
                    else
                    {
                        Position pt = (Position) moveQueue.elementAt(csd[1]);
                        setTarget(pt.row, pt.col + pt.shortX);
                        bounce = pt.shortX;

                        if(pt.shortX != 0)
                        {
                            super.blocked = csd[2]!=0;
                        }

                        // setTarget has copied the entry's coordinates; if both equal csd[3], the
                        // entry is an in-place change and its depth becomes the new state instead
                        // of a facing.
                        if(this.startX == csd[3] && this.startY == csd[3])
                        {
                            startX = posX;
                            startY = posY + speed;

                            // Leaving state csd[13] puts csd[34] on the old cell; entering it
                            // marks the cell csd[35].
                            if(this.state == csd[13])
                            {
                                LevelMap.tileFlags[posY / LevelMap.tileSize * LevelMap.mapWidth + posX / LevelMap.tileSize] = (short) csd[34];
                            }

                            this.state = (byte) pt.depth;

                            if(this.state == csd[13])
                            {
                                this.posY = startY;
                                posX = startX;

                                LevelMap.tileFlags[posY / LevelMap.tileSize * LevelMap.mapWidth + posX / LevelMap.tileSize] = (short) csd[35];
                            }

                            if(state == csd[4] || state == csd[36] || state == csd[0])
                            {
                                int index = (posY - LevelMap.tileSize) / LevelMap.tileSize * LevelMap.mapWidth + posX / LevelMap.tileSize;

                                if(index >= 0 && index < LevelMap.tileFlags.length)
                                {
                                    if (this.state == csd[0] && LevelMap.tileFlags[index] == csd[37])
                                    {
                                        this.tileEffect = (byte) csd[38];
                                    }

                                    int below = LevelMap.findTileIndex(posX, posY - csd[11]);

                                    startY = posY;

                                    if(!(below == csd[3]))
                                    {
                                        short cell = LevelMap.tileFlags[below];
                                        if (cell == csd[39])
                                        {
                                            this.tileEffect = (byte) csd[38];
                                        }

                                        // Entering state csd[4], csd[36] or csd[0] marks the cell
                                        // below as occupied (csd[35]); stepTowardTarget later
                                        // restores it from the base tile.
                                        if(cell == csd[40] || cell == csd[39] || cell == csd[35] || cell == csd[41])
                                        {
                                            LevelMap.tileFlags[below] = (short) csd[35];
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            facing2 = (byte) pt.depth;
                            super.lastState = facing2;
                        }
                        // The entry is consumed only after it is applied, so the next arrival
                        // reads the following one.
                        moveQueue.removeElementAt(csd[1]);
                    }
                }

                if(mode != 0 && mode != csd[33])
                {
                    // A unit acting on itself whose actor has vanished just drops back to mode
                    // csd[1].
                    if (this.turnCount == this.team && LevelMap.findSpriteById(this.actorId) == null)
                    {
                        mode = csd[1];
                        actorId = csd[3];
                    }
                    else
                    {
                        if (this.actorId != csd[3] && team != csd[3])
                        {
                            Unit ms = LevelMap.findSpriteById(this.actorId);
                            Unit ds = LevelMap.findSpriteById(this.team);

                            // If either side of the pair is missing, the other is released from
                            // its mode and unflagged.
                            if (ds == null || ms == null)
                            {
                                if (ms != null)
                                {
                                    ms.mode = csd[1];
                                    ms.flagged = csd[1]!=0;
                                }
                                if (ds != null)
                                {
                                    ds.mode = csd[1];
                                    ds.flagged = csd[1]!=0;
                                }
                            }
                            else
                            {
                                // The two units turn to face each other, depending on which one
                                // lies further right.
                                if (ds.posX > ms.posX)
                                {
                                    ds.lastState = ds.facing2 = defaultState;

                                    ms.facing2 = (byte) csd[1];
                                    ms.lastState = (byte) csd[1];
                                }
                                else
                                {
                                    ds.facing2 = (byte) csd[1];
                                    ds.lastState = (byte) csd[1];

                                    ms.lastState = ms.facing2 = defaultState;
                                }
                                // Only the actor runs the outcome, after waitCount reaches zero;
                                // modes -3, 9 and 12 end both units' modes, and then the pairing
                                // ids are reset to csd[3].
                                if (this.turnCount == this.actorId)
                                {
                                    if (waitCount > 0)
                                    {
                                        waitCount = (short) (waitCount - csd[2]);
                                    }
                                    else
                                    {
                                        ParticleEffect pe;
                                        switch (this.mode) {
                                            case -3:
                                                if(LevelMap.previousLevel == csd[3])
                                                {
                                                    pe = new ParticleEffect(csd[4], csd[1]);
                                                    GameState.effectList.addElement(pe);
                                                }
                                                mode = csd[1];
                                                ds.mode = csd[1];
                                                break;
                                            case 9:
                                                if (this == GameMidlet.player)
                                                {
                                                    GameScreen2.getInstance();
                                                    GameScreen2.applyState((byte) csd[9]);
                                                }
                                                else if (GameMidlet.player.mode == csd[27] && this.turnCount == GameMidlet.player.actorId)
                                                {
                                                    GameScreen2.getInstance();
                                                    GameScreen2.applyState((byte) csd[27]);
                                                    GameMidlet.player.mode = csd[1];
                                                }
                                                GameScreen2.getInstance();
                                                GameScreen2.equipItem(ds);
                                                mode = csd[1];
                                                ds.mode = csd[1];
                                                break;
                                            case 12:
                                                ds.mode = csd[1];
                                                mode = csd[1];
                                                break;
                                            default:
                                                break;
                                        }

                                        this.actionId = csd[3];
                                        this.actorId = csd[3];
                                        this.team = csd[3];
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Heading from the unit to the waypoint; the step components are stepSize times
                // sin and cos, shifted right by csd[11].
                this.angle = MathUtils.atan2Degrees(this.startX - this.posX, -(this.startY - (this.posY + this.speed)));

                int dx = this.stepSize * MathUtils.sin(this.angle) >> csd[11];
                int dy = -(this.stepSize * MathUtils.cos(this.angle)) >> csd[11];

                // When the path is ready in mode csd[33] and the player's tryMoveTo lands on a
                // special tile, the walk ends there; otherwise the step becomes velocity for this
                // frame.
                if (!this.pathReady || mode != csd[33] || !GameMidlet.player.tryMoveTo(this.posX + dx, this.posY + this.speed + dy))
                {
                    this.velocityX = dx;
                    this.velocityY = dy;

                    this.facing = (byte) csd[1];
                    this.phase = (byte) csd[1];
                    this.tileEffect = (byte) csd[1];

                    this.faceTowards(this.posX + dx);

                    // Each axis still moving calls stepTowardTarget, so leaving a marked cell
                    // frees it or ends state csd[13].
                    if (this.posX != this.startX)
                    {
                        stepTowardTarget();
                    }

                    if (this.posY + this.speed != this.startY)
                    {
                        stepTowardTarget();
                    }

                    this.state = (byte) csd[2];
                }
                else
                {
                    resetMove();
                    this.velocityX = this.velocityY = csd[1];
                }
            }
        }

        // In blocked mode vertical velocity goes into speed instead of posY; the player's side
        // keeps speed at or above -stepSize2.
        if(this.blocked)
        {
            this.posX = this.posX + this.velocityX;
            this.speed = ((short)(this.speed + this.velocityY));

            if(turnCount == GameMidlet.player.turnCount && speed < -stepSize2)
            {
                this.speed = (short)(-stepSize2);
            }
        }
        else
        {
            this.posX = this.posX + this.velocityX;
            this.posY = this.posY + this.velocityY;
        }

        this.phase = (byte) (this.phase + this.facing);

        if (this.state == csd[11])
        {
            this.facing = (byte) (this.facing + csd[2]);
        }

        // The jump ends once facing reaches direction in size or phase goes past csd[42],
        // returning the unit to idle.
        if (Math.abs(this.facing) >= this.direction || Math.abs(this.phase) > csd[42])
        {
            this.state = (byte) csd[1];
            this.facing = (byte) csd[1];
            this.phase = (byte) csd[1];
        }

        if (this.stance != csd[3] && this.state == 0)
        {
            this.stance = (this.stance + csd[2]);

            if (this.stance > this.maxPhase)
            {
                this.stance = csd[3];
            }
            else if (this.stance % csd[17] == 0)
            {
                this.jump();
            }
        }

        if (this.state == 0)
        {
            this.tileEffect = (byte) csd[1];
        }

        if (this.state == csd[2] && this.velocityX == 0 && this.velocityY == 0)
        {
            this.state = (byte) csd[1];
        }

        // Velocities are reset so the next frame only moves by what handleKeys or the waypoint
        // logic sets then.
        this.velocityX = csd[1];
        this.velocityY = csd[1];

        if (this.animTimer > 0)
        {
            this.animTimer = (byte) (this.animTimer - csd[2]);

            if (this.animTimer == 0)
            {
                // When the timer ends, csd[14] puts both units into state csd[0] with frame
                // csd[25], csd[29] sets both frames to csd[43], and both modes return to csd[1].
                if (this.mode == csd[14])
                {
                    this.partner.state = (byte) csd[0];
                    this.partner.frame = (short) csd[25];

                    this.state = (byte) csd[0];
                    this.frame = (short) csd[25];
                }
                else if (this.mode == csd[29])
                {
                    this.frame = (short) csd[43];
                    this.partner.frame = (short) csd[43];
                }

                this.mode = csd[1];
                this.partner.mode = csd[1];

                this.partner = null;
                this.particles = null;
            }
        }

        if (this.dialogLines != null)
        {
            // The box style depends on whether actorId reaches csd[44]; units whose turnCount
            // reaches csd[44] repeat their lines and others drop them after the last one.
            this.current = new MessageBox(csd[23], this.dialogLines[this.textIndex / csd[15]], (byte) (this.actorId >= csd[44] ? csd[2] : csd[1]));

            this.textIndex = (this.textIndex + csd[2]);

            if (this.textIndex >= this.dialogLines.length * csd[15])
            {
                if (this.turnCount >= csd[44])
                {
                    this.textIndex = csd[1];
                }
                else
                {
                    this.dialogLines = null;
                }
            }
        }

        super.reset();
    }

    /**
     * Breadth-first search from the unit's tile to the target tile over four neighbour steps.
     * Cells are packed as (row << csd[27]) + column; for example row 2, column 5 becomes (2 <<
     * csd[27]) + 5, and the mask csd[26] gets the column back. On success pathCells holds the
     * cells from target back to start and pathLength indexes the last one; on failure pathLength
     * is csd[1] and the player's bossType becomes csd[3].
     */
    public final void computePath()
    {
        int cust = LevelMap.tileSize * BaseScreen3.stepSize;

        // When the target lies in the unit's own tile, no search runs; the waypoint is set
        // directly inside that tile.
        if (posX / LevelMap.tileSize == target.row / cust &&
                posY / LevelMap.tileSize == target.col / cust)
        {
            int destX = target.row / cust * LevelMap.tileSize + target.row % cust / csd[4];
            int destY = target.col / cust * LevelMap.tileSize + target.col % cust / csd[4];
            setTarget(destX, destY);
            return;
        }

        int startCol = posX / LevelMap.tileSize;
        int startRow = posY / LevelMap.tileSize;
        int endCol = target.row / cust;
        int endRow = target.col / cust;

        // Four step directions given by matching stepX/stepY entries.
        int dirCount = csd[0];
        int[] stepX = new int[csd[0]];
        stepX[csd[1]] = csd[1];
        stepX[csd[2]] = csd[3];
        stepX[csd[4]] = csd[2];
        stepX[csd[5]] = csd[1];
        int[] stepY = new int[csd[0]];
        stepY[csd[1]] = csd[3];
        stepY[csd[2]] = csd[1];
        stepY[csd[4]] = csd[1];
        stepY[csd[5]] = csd[2];

        // Queue read and write positions: the start cell sits at slot csd[1] and new cells are
        // appended at write.
        int write = csd[2];
        int read = csd[1];

        boolean complete = csd[1]!=0;
        for (int i = csd[1]; i < blocked2.length * blocked2[csd[1]].length; ++i)
        {
            pathPrev[i] = (short) csd[1];
            parentIndexes[i] = (short) csd[1];
            pathCells[i] = (short) csd[1];

            // Cells of type csd[45], and traversable cells, get one grid value and all other cells
            // the other, which decides whether the search may enter them.
            if (LevelMap.tileFlags[i] == csd[45]
                    || LevelMap.isTraversable(LevelMap.tileFlags[i]))
            {
                blocked2[i % LevelMap.mapWidth][i / LevelMap.mapWidth]  = csd[1]!=0;
            }
            else
            {
                blocked2[i % LevelMap.mapWidth][i / LevelMap.mapWidth] = csd[2]!=0;
            }
        }

        // A solid target tile is opened so the search can still end on it.
        if (LevelMap.isSolidTile(LevelMap.tileAt(endCol * LevelMap.tileSize, endRow * LevelMap.tileSize)))
        {
            blocked2[endCol][endRow] = csd[1]!=0;
        }

        // breadth-first search; each cell is packed as (row << shift) + col
        pathPrev[csd[1]] = (short) ((startRow << csd[27]) + startCol);

        while (!complete && read < write)
        {
            int col = pathPrev[read] & csd[26];
            int row = pathPrev[read] >> csd[27];

            for (int d = csd[1]; d < dirCount && !complete; ++d)
            {
                int nextCol = col + stepX[d];
                int nextRow = row + stepY[d];

                // Neighbours outside the grid or already marked are skipped; each accepted cell is
                // marked at once, so it is queued at most once.
                if (nextCol >= 0 && nextCol < blocked2.length &&
                        nextRow >= 0 && nextRow < blocked2[csd[1]].length &&
                        !blocked2[nextCol][nextRow])
                {
                    parentIndexes[write] = pathPrev[read];
                    pathPrev[write++] = (short) ((nextRow << csd[27]) + nextCol);
                    blocked2[nextCol][nextRow] = csd[2]!=0;

                    if (endCol == nextCol && endRow == nextRow)
                    {
                        complete = csd[2]!=0;
                    }
                }

                // Filling the queue also sets complete, so complete means the search stopped, not
                // that the target was found.
                if (write >= blocked2.length * blocked2[csd[1]].length)
                {
                    complete = csd[2]!=0;
                    break;
                }
            }
            ++read;
        }

        pathLength = csd[1];

        if (complete)
        {
            // The player's jump state is cleared whenever any unit finishes a search.
            GameMidlet.player.clearState();

            // walk the parent links back from the last cell to the start
            int node = write - csd[2];

            int slot = pathLength;
            pathLength = slot + csd[2];
            pathCells[slot] = pathPrev[node];

            while (node > 0)
            {
                for (int k = csd[1]; k < write; ++k)
                {
                    if (pathPrev[k] == parentIndexes[node])
                    {
                        node = k;
                        int next = pathLength;
                        pathLength = next + csd[2];
                        pathCells[next] = pathPrev[k];
                        break;
                    }
                }
            }
        }

        // Makes pathLength the index of the last stored cell, so reset starts from the end next to
        // the start.
        pathLength -= csd[2];
        if (!complete)
        {
            pathLength = csd[1];
            if (this == GameMidlet.player) LevelMap.bossType = csd[3];
        }
    }

    /**
     * Draws the unit at given screen coordinates with no culling or state filtering: shadow image,
     * every layer (with the csd[15] frame override), and the label only when selected, then the
     * superclass paint.
     */
    @Override
    public final void render(Graphics g, int screenX, int screenY, boolean selected) {

        g.drawImage(
                LevelMap.hudImage,
                screenX + (lastState == defaultState ? csd[4] : csd[14]),
                screenY - csd[2],
                csd[5]
        );

        if (pathNodes != null) {
            int count = pathNodes.size();

            for (int i = csd[1]; i < count; i++) {

                Sprite2 entry = GameData.getItem(((DataRecord) pathNodes.elementAt(i)).value);

                if (entry == null)
                    continue;

                if (entry.flags == csd[15] && frame != csd[0]) {
                    entry = GameData.getItem(frame);
                }

                entry.draw(g, timer, screenX, screenY, lastState);
            }
        }

        if (selected) {
            draw(g, screenX, screenY - BaseScreen3.pendingKey);
        }

        super.paint(g);
    }

}
