/*
 * Simulates and draws a chain of points that hangs from a host unit. attach stores the host and
 * works out two rest positions from the host's sprite frames. update then advances the chain each
 * frame: it pulls each point back toward its neighbour by however much the link is overstretched,
 * lets the free end fall and wander, and mirrors bodyPoints into screenPoints by the host's
 * facing. draw reads only screenPoints, rendering line segments, an icon, an optional item and a
 * set of growing tail rectangles. Nearly every size, index and tuning value comes from the static
 * constants table, which the static initializer fills before any instance is created.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class RopeBody
{
    private static int guard;
    /**
     * Integer table behind most sizes, indices and thresholds in this class; each entry packs four
     * characters of lookupTable, so it must be filled before the constructor or any method runs.
     */
    private static int[] constants;
    /**
     * Colour table for the tail rectangles, read in draw through LevelMap.colorIndex; only the
     * slots at constants[2] and constants[0] are filled.
     */
    public static int[] colors;
    /**
     * Link length that bendAngle returns to in resetToRest; update also checks for this exact
     * value to detect the first pinned frame.
     */
    private static int baseAngle;
    public Unit host;
    public byte segmentCount;
    /**
     * World-space chain points. Index 0 is the anchored end, set by moveToAnchor and resetToRest,
     * and the last index is the free end. row is the horizontal coordinate and col the vertical
     * one, matching the comparisons against the camera X and the host Y.
     */
    Position[] bodyPoints;
    /**
     * Per-frame copies of bodyPoints, reflected about host.posX by direction at the end of update;
     * draw uses only these.
     */
    Position[] screenPoints;
    /**
     * Two anchor positions computed in attach. resetToRest collapses the chain onto the second
     * one, and moveToAnchor places point 0 on whichever one it is given.
     */
    private Position[] restPoints;
    /**
     * Tail rectangles. While pinned, update grows each one's depth and wraps it back once it
     * passes cycleLength; draw uses depth as the rectangle size.
     */
    private Position[] tailPoints;
    /**
     * When its depth equals constants[4], update copies the free end's position into this point,
     * anchorPoint and targetPoint. attach sets that value to request the capture.
     */
    private Position headPoint;
    private Position anchorPoint;
    /**
     * Steps toward anchorPoint by constants[0] per paced tick, dragging the free end with it.
     */
    private Position targetPoint;
    /**
     * Maximum distance allowed between neighbouring points before update pulls them together;
     * swinging shrinks it over time.
     */
    int bendAngle;
    private int direction;
    int itemId;
    private int animFrame;
    private int cycleLength;
    private int recoverTimer;
    /**
     * Chain physics in update runs only while this is nonzero; resetToRest increments it and reset
     * clears it.
     */
    private int cycles;
    private int swayCounter;
    private int idleTimer;
    /**
     * Added to the free end's col on each falling frame and then increased, so the fall speeds up;
     * reset gives it a random negative start.
     */
    private int verticalVelocity;
    /**
     * While set, draw renders nothing and update waits for the host to reach one of two states
     * before calling attach.
     */
    boolean awaitingLanding;
    /**
     * The value constants[4] marks the idle state; any other value counts up in update until the
     * chain returns to rest.
     */
    int stateTimer;
    /**
     * Used as an integer multiplier in loop bounds, so setting it trims the pinned tail segments
     * from both drawing and the forward pull.
     */
    int pinned;
    private boolean settled;
    boolean swinging;
    boolean grounded;
    private static String lookupTable;

    static
    {
        // Order matters: initConstants reads lookupTable, and the lines that follow read
        // constants.
        initLookupTable();
        initConstants();
        baseAngle = constants[11];
        final int[] table = new int[constants[8]];
        table[constants[2]] = constants[27];
        table[constants[0]] = constants[28];
        colors = table;
    }

    public RopeBody()
    {
        this.direction = constants[0];
        this.segmentCount = (byte) constants[1];
        this.cycles = constants[2];
        this.bendAngle = baseAngle;
        this.verticalVelocity = constants[3];
        this.pinned = constants[2];
        this.stateTimer = constants[4];
        this.cycleLength = constants[5];
        this.itemId = constants[4];
        this.swinging = constants[2] != 0;
        this.grounded = constants[2] != 0;
        this.awaitingLanding = constants[2] != 0;
        this.settled = constants[2] != 0;
        this.swayCounter = constants[2];
        this.idleTimer = constants[2];
        this.animFrame = constants[2];
        // Overrides the earlier assignment with a randomized length. The point arrays are sized
        // from it below, so segmentCount must not change after construction.
        this.segmentCount = (byte) (constants[6] + MathUtils.randomInt(constants[7]));
        this.tailPoints = new Position[constants[8]];
        for (int i = constants[2]; i < constants[8]; ++i)
        {
            // Every tail point starts at row constants[9], which update treats as not yet placed
            // and then moves onto the hand point.
            this.tailPoints[i] = new Position(constants[9], constants[2], i * constants[10]);
        }
        this.restPoints = new Position[constants[8]];
        this.restPoints[constants[2]] = new Position();
        this.restPoints[constants[0]] = new Position();
        this.bodyPoints = new Position[this.segmentCount];
        this.screenPoints = new Position[this.segmentCount];
        for (int j = constants[2]; j < this.segmentCount; ++j)
        {
            this.bodyPoints[j] = new Position();
            this.screenPoints[j] = new Position();
        }
        this.headPoint = new Position(constants[2], constants[2], constants[4]);
        this.anchorPoint = new Position(constants[2], constants[2], constants[4]);
        this.targetPoint = new Position();
    }

    // Unpacks the encoded data; yields an empty string when the trailing checksum does not match.
    private static String decode(final byte[] seedBytes)
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        final byte[] keyBytes = {};
        // The last two bytes of the input hold a big-endian 16-bit checksum; everything before
        // them is payload.
        final int decryptedLen = seedBytes.length - 2;
        final byte[] decrypted = new byte[decryptedLen];
        for (int i = 0; i < decryptedLen; i = i + 1)
        {
            // Each payload byte is XORed with a position-derived byte and a key byte, then has a
            // second key byte subtracted, all masked to 8 bits.
            decrypted[i] = (byte) (((seedBytes[i] & 0xff) ^ ((i * 13) & 0xff) ^ (keyBytes[(i * 7 + 3) & 0xf] & 0xff)) - (keyBytes[i & 0xf] & 0xff) & 0xff);
        }
        int sum = 0;
        for (int i = 0; i < decryptedLen; i = i + 1)
        {
            // Rolling hash with multiplier 31, kept to 16 bits so that it can be compared with the
            // stored checksum.
            sum = (sum * 31 + (decrypted[i] & 0xff)) & 0xffff;
        }
        final int expected = ((seedBytes[decryptedLen] & 0xff) << 8) | (seedBytes[decryptedLen + 1] & 0xff);
        if (sum != expected)
        {
            return "";
        }
        try
        {
            return new String(decrypted, 0, decryptedLen, "UTF-8");
        }
        catch (final Exception e)
        {
            return "";
        }
    }

    public final void draw(final Graphics ourGraphics)
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        // Nothing is drawn while the chain waits to land or while stateTimer holds anything other
        // than the idle value.
        if (this.awaitingLanding || this.stateTimer != constants[4])
        {
            return;
        }
        // Shifts the canvas by host.posY at larger scale steps; the matching translate at the end
        // undoes it, so both conditions must stay identical.
        if (BaseScreen3.stepSize > constants[0])
        {
            ourGraphics.translate(constants[2], this.host.posY);
        }
        if (this.pinned != 0 && !this.grounded)
        {
            // Tail rectangles are drawn only when the first tail point is right of zero and inside
            // the camera's horizontal span.
            if (this.tailPoints[constants[2]].row > 0 && this.tailPoints[constants[2]].row > Camera.getInstance().currentX && this.tailPoints[constants[2]].row < Camera.getInstance().currentX + GameState.screenWidth)
            {
                ourGraphics.setColor(RopeBody.colors[LevelMap.colorIndex]);
                for (int i = constants[2]; i < constants[8]; ++i)
                {
                    ourGraphics.drawRoundRect(this.tailPoints[i].row - this.tailPoints[i].depth / constants[8], this.tailPoints[i].col - this.tailPoints[i].depth / constants[7], this.tailPoints[i].depth, this.tailPoints[i].depth / constants[8], this.tailPoints[i].depth, this.tailPoints[i].depth);
                }
            }
        }
        ourGraphics.setColor(constants[24]);
        // The chain is drawn when either end lies horizontally inside the camera view.
        if ((this.screenPoints[constants[2]].row > Camera.getInstance().currentX && this.screenPoints[constants[2]].row < Camera.getInstance().currentX + GameState.screenWidth) || (this.screenPoints[this.segmentCount - constants[0]].row > Camera.getInstance().currentX && this.screenPoints[this.segmentCount - constants[0]].row < Camera.getInstance().currentX + GameState.screenWidth))
        {
            for (int j = constants[2]; j < this.segmentCount - constants[0] - this.pinned; ++j)
            {
                // Segments whose lower point lies past the host's baseline plus constants[19] are
                // skipped.
                if (this.screenPoints[j + constants[0]].col < this.host.posY + this.host.tileEffect + constants[19])
                {
                    ourGraphics.drawLine(this.screenPoints[j].row, this.screenPoints[j].col, this.screenPoints[j + constants[0]].row, this.screenPoints[j + constants[0]].col);
                }
            }
            if (this.pinned == 0 && this.screenPoints[this.segmentCount - constants[0]].col < this.host.posY + this.host.tileEffect + constants[11])
            {
                TextPicker.fillRectColor(this.screenPoints[this.segmentCount - constants[0]].row, this.screenPoints[this.segmentCount - constants[0]].col, constants[8], constants[8], constants[2], ourGraphics);
            }
            // The icon is anchored at index segmentCount minus constants[8]; update's jitter
            // filter protects that same index.
            final int handX = this.screenPoints[this.segmentCount - constants[8]].row;
            final int handY = this.screenPoints[this.segmentCount - constants[8]].col;
            ourGraphics.drawImage(BattleScene.getInstance().icon, handX, handY, constants[13]);
            if (this.grounded && this.itemId > 0)
            {
                // The animation frame advances once every constants[13] ticks of animFrame, which
                // update wraps at constants[17].
                final int heartFrame = constants[2] + this.animFrame / constants[13];
                final int heartX = this.screenPoints[this.segmentCount - constants[8]].row + constants[8];
                final int heartY = this.screenPoints[this.segmentCount - constants[8]].col + constants[7];
                BattleScene.getInstance().label.drawFrame(heartFrame, heartX, heartY, constants[2], constants[25], ourGraphics);
                // The frame-counter modulo makes the item image blink instead of staying visible.
                if (GameState.frameCounter % constants[11] > constants[15])
                {
                    final PlainItem itemDef = (PlainItem) GameData.getItem((short) this.itemId);
                    if (itemDef != null)
                    {
                        itemDef.drawImage(ourGraphics, this.host.posX * BaseScreen3.stepSize, this.host.posY - constants[26] * BaseScreen3.stepSize, constants[13]);
                    }
                }
            }
        }
        if (BaseScreen3.stepSize > constants[0])
        {
            ourGraphics.translate(constants[2], -this.host.posY);
        }
    }

    public final void update()
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        // update does nothing until attach has set a host.
        if (this.host == null)
        {
            return;
        }
        this.animFrame += constants[0];
        if (this.animFrame >= constants[17])
        {
            this.animFrame = constants[2];
        }
        if (this.cycles != 0)
        {
            // On pinned frames the middle points move by constants[17] in col, and, if an item is
            // held and the chain has settled, sway back and forth.
            if (this.pinned == constants[0])
            {
                for (int i = constants[0]; i < this.segmentCount - constants[8]; ++i)
                {
                    final Position head = this.bodyPoints[i];
                    head.col += constants[17];
                }
                // swayCounter drives the phases: first shift rows one way, then shift them back,
                // then count idleTimer down and restart after a random delay.
                if (this.settled && this.itemId > 0)
                {
                    this.swayCounter += constants[0];
                    if (this.swayCounter < constants[8])
                    {
                        for (int j = constants[0]; j < this.segmentCount; ++j)
                        {
                            final Position head = this.bodyPoints[j];
                            head.row -= constants[17];
                        }
                    }
                    else if (this.swayCounter > constants[7] && this.swayCounter < constants[18])
                    {
                        for (int j = constants[0]; j < this.segmentCount; ++j)
                        {
                            final Position head = this.bodyPoints[j];
                            head.row += constants[17];
                        }
                    }
                    else if (this.swayCounter > constants[14])
                    {
                        this.idleTimer -= constants[0];
                        if (this.idleTimer < 0)
                        {
                            this.swayCounter = constants[2];
                            this.idleTimer = MathUtils.randomInt(constants[19]);
                        }
                    }
                }
                else
                {
                    this.idleTimer = MathUtils.randomInt(constants[19]);
                }
                if (this.bendAngle == RopeBody.baseAngle)
                {
                    this.bendAngle = constants[6];
                }
            }
            // Starts false and becomes true whenever any link had to be corrected; if both passes
            // leave it false, the chain is treated as at rest and pinned is set.
            boolean fullyExtended = constants[2] != 0;
            final int lastSegment = this.segmentCount - constants[0];
            int pinnedSegCount = constants[0];
            if (this.grounded)
            {
                pinnedSegCount = constants[2];
            }
            // Forward pass pulling each point toward its predecessor. For example, points 14 apart
            // with bendAngle 10 give an overshoot of 4, once the distance passes the threshold.
            // The point then moves 4 units along the link, and the shift rescales the fixed-point
            // sin and cos products.
            for (int i = constants[0]; i < this.segmentCount - this.pinned * pinnedSegCount; ++i)
            {
                final int dist = MathUtils.distance(this.bodyPoints[i].row, this.bodyPoints[i].col, this.bodyPoints[i - constants[0]].row, this.bodyPoints[i - constants[0]].col);
                if (dist > this.bendAngle + constants[0])
                {
                    fullyExtended = (constants[0] != 0);
                    final int overshoot = dist - this.bendAngle;
                    // The vertical difference is negated here and again when computing dy, so the
                    // two negations cancel and the step points along the link.
                    final int angle = MathUtils.atan2Degrees(this.bodyPoints[i - constants[0]].row - this.bodyPoints[i].row, -(this.bodyPoints[i - constants[0]].col - this.bodyPoints[i].col));
                    final int dx = overshoot * MathUtils.sin(MathUtils.normalizeAngle(angle)) >> constants[11];
                    final int dy = -(overshoot * MathUtils.cos(MathUtils.normalizeAngle(angle))) >> constants[11];
                    this.bodyPoints[i].row += dx;
                    this.bodyPoints[i].col += dy;
                }
            }
            // While the free end is above the host's baseline plus constants[15], it drifts
            // sideways by constants[11] and falls with the growing verticalVelocity.
            if (this.bodyPoints[lastSegment].col < this.host.posY + this.host.tileEffect + constants[15])
            {
                this.bodyPoints[lastSegment].row += constants[11];
                this.bodyPoints[lastSegment].col += this.verticalVelocity;
                this.verticalVelocity += constants[0];
            }
            if (!this.grounded)
            {
                // Backward pass toward each successor. It stops before index 0 so the anchored end
                // is not moved, and grounded chains skip it entirely.
                for (int j = lastSegment - constants[0]; j > 0; --j)
                {
                    final int dist2 = MathUtils.distance(this.bodyPoints[j].row, this.bodyPoints[j].col, this.bodyPoints[j + constants[0]].row, this.bodyPoints[j + constants[0]].col);
                    if (dist2 > this.bendAngle + constants[0])
                    {
                        fullyExtended = (constants[0] != 0);
                        final int angle2 = MathUtils.atan2Degrees(this.bodyPoints[j + constants[0]].row - this.bodyPoints[j].row, -(this.bodyPoints[j + constants[0]].col - this.bodyPoints[j].col));
                        final int overshoot2 = dist2 - this.bendAngle;
                        final int dx2 = overshoot2 * MathUtils.sin(MathUtils.normalizeAngle(angle2)) >> constants[11];
                        final int dy2 = -(overshoot2 * MathUtils.cos(MathUtils.normalizeAngle(angle2))) >> constants[11];
                        this.bodyPoints[j].row += dx2;
                        this.bodyPoints[j].col += dy2;
                    }
                }
            }
            if (!fullyExtended)
            {
                this.pinned = constants[0];
            }
        }
        if (this.stateTimer != constants[4])
        {
            this.stateTimer += constants[0];
            // Every time the frame counter matches, the host state toggles between constants[8]
            // and constants[16]. Once stateTimer passes constants[20], the chain snaps to rest and
            // goes idle.
            if (GameState.frameCounter % constants[7] == constants[8])
            {
                if (((Mover) this.host).state == constants[8])
                {
                    ((Mover) this.host).state = (byte) constants[16];
                    if (this.stateTimer > constants[20])
                    {
                        this.resetToRest();
                        this.stateTimer = constants[4];
                    }
                }
                else
                {
                    ((Mover) this.host).state = (byte) constants[8];
                }
            }
        }
        if (this.swinging)
        {
            // Paced by the frame counter, the link length shrinks one step at a time down to
            // constants[7].
            if (this.bendAngle > constants[7] && GameState.frameCounter % constants[17] == constants[13])
            {
                this.bendAngle -= constants[0];
            }
            if (!this.grounded && GameState.frameCounter % constants[17] == constants[13])
            {
                // For non-player hosts, the anchor alternates between the two rest points.
                // moveToAnchor sets the opposite state, so each paced tick flips it.
                if (this.host != GameMidlet.player)
                {
                    if (((Mover) this.host).state == constants[8])
                    {
                        this.moveToAnchor(constants[0]);
                    }
                    else
                    {
                        this.moveToAnchor(constants[2]);
                    }
                }
            }
            if (this.grounded)
            {
                if (this.bendAngle <= constants[7])
                {
                    this.bendAngle = constants[8];
                    int flatSegments = constants[2];
                    if (!this.settled)
                    {
                        // Counts links whose horizontal gap still exceeds constants[0]; the chain
                        // becomes settled only when that count reaches zero.
                        for (int i = constants[2]; i < this.segmentCount - constants[0]; ++i)
                        {
                            final Position head2 = this.bodyPoints[i];
                            if (MathUtils.abs(this.bodyPoints[i + constants[0]].row - head2.row) > constants[0])
                            {
                                ++flatSegments;
                            }
                        }
                    }
                    if (flatSegments == 0 && !this.settled)
                    {
                        this.headPoint.depth = constants[21];
                        this.settled = (constants[0] != 0);
                    }
                }
            }
        }
        if (this.awaitingLanding)
        {
            if (((Mover) this.host).state == constants[8] || ((Mover) this.host).state == constants[16])
            {
                this.attach(this.host);
                this.awaitingLanding = (constants[2] != 0);
            }
        }
        if (this.pinned != 0)
        {
            for (int i = constants[2]; i < constants[8]; ++i)
            {
                // A tail point is re-seeded at the hand point when its depth has wrapped to zero
                // or when it still holds its initial row.
                if (this.tailPoints[i].depth == 0 || this.tailPoints[i].row == constants[9])
                {
                    this.tailPoints[i].row = this.screenPoints[this.segmentCount - constants[8]].row;
                    this.tailPoints[i].col = this.screenPoints[this.segmentCount - constants[8]].col;
                }
                if (this.swinging)
                {
                    this.tailPoints[i].depth += constants[8];
                }
                else
                {
                    this.tailPoints[i].depth += constants[0];
                }
                // Swinging grows tail points faster and lets them reach a larger size before
                // wrapping.
                if (this.tailPoints[i].depth > this.cycleLength + (this.swinging ? constants[11] : constants[2]))
                {
                    this.tailPoints[i].depth = constants[2];
                }
            }
        }
        if (!this.grounded && this.pinned == constants[0])
        {
            if (this.headPoint.depth == constants[4])
            {
                this.targetPoint.row = (this.anchorPoint.row = (this.headPoint.row = this.bodyPoints[this.segmentCount - constants[0]].row));
                this.targetPoint.col = (this.anchorPoint.col = (this.headPoint.col = this.bodyPoints[this.segmentCount - constants[0]].col));
                this.headPoint.depth = constants[2];
                this.recoverTimer = constants[4];
            }
            final int difX = this.targetPoint.row - this.anchorPoint.row;
            final int difY = this.targetPoint.col - this.anchorPoint.col;
            if (this.recoverTimer > 0)
            {
                this.recoverTimer -= constants[0];
            }
            // After recoverTimer expires, or at any time while swinging, targetPoint steps toward
            // anchorPoint on alternate frames, and the free end follows it.
            if ((this.recoverTimer <= 0 || this.swinging) && GameState.frameCounter % constants[8] == constants[0])
            {
                if (MathUtils.abs(difX) > 0)
                {
                    if (difX > 0)
                    {
                        this.targetPoint.row -= constants[0];
                    }
                    else
                    {
                        this.targetPoint.row += constants[0];
                    }
                    this.bodyPoints[this.segmentCount - constants[0]].row = this.targetPoint.row;
                }
                if (MathUtils.abs(difY) > 0)
                {
                    if (difY > 0)
                    {
                        this.targetPoint.col -= constants[0];
                    }
                    else
                    {
                        this.targetPoint.col += constants[0];
                    }
                    this.bodyPoints[this.segmentCount - constants[0]].col = this.targetPoint.col;
                }
            }
            // Once the target reaches the anchor, a new random anchor is chosen near headPoint and
            // a fresh random delay begins.
            if (MathUtils.abs(difX) <= 0 && MathUtils.abs(difY) <= 0)
            {
                this.recoverTimer = constants[22] + MathUtils.randomInt(constants[23]);
                this.anchorPoint.row = this.headPoint.row + constants[11] - MathUtils.randomInt(constants[19]);
                this.anchorPoint.col = this.headPoint.col + MathUtils.randomInt(constants[17]);
            }
        }
        if (((Mover) this.host).lastState == 0)
        {
            this.direction = constants[0];
        }
        else
        {
            this.direction = constants[4];
        }
        // Each screen row is host.posX times stepSize plus direction times the point's offset from
        // host.posX. For example, posX 100, body row 120, stepSize 1 and direction -1 give 80.
        for (int i = constants[2]; i < this.segmentCount; ++i)
        {
            final int difX = this.bodyPoints[i].row - this.host.posX;
            // The hand point's row is updated only when it differs by more than constants[0],
            // which keeps the icon from jittering.
            if (i != this.segmentCount - constants[8] || MathUtils.abs(this.screenPoints[i].row - (this.host.posX + this.direction * difX)) > constants[0])
            {
                this.screenPoints[i].row = this.host.posX * BaseScreen3.stepSize + this.direction * difX;
            }
            this.screenPoints[i].col = this.bodyPoints[i].col;
        }
    }

    public final void reset()
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        this.cycles = constants[2];
        this.pinned = constants[2];
        // Clearing cycles stops the chain physics until resetToRest runs. The random negative
        // velocity gives the next fall an initial kick against the falling direction.
        this.verticalVelocity = -(constants[11] + MathUtils.randomInt(constants[7]));
        this.stateTimer = constants[4];
        this.swinging = (constants[2] != 0);
        this.grounded = (constants[2] != 0);
        this.settled = (constants[2] != 0);
    }

    public final void resetToRest()
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        this.cycles += constants[0];
        // Restores the link length and collapses every point onto the second rest point, so the
        // next update starts from a single spot.
        this.bendAngle = RopeBody.baseAngle;
        for (int i = constants[2]; i < this.segmentCount; ++i)
        {
            this.bodyPoints[i].row = this.restPoints[constants[0]].row;
            this.bodyPoints[i].col = this.restPoints[constants[0]].col;
        }
    }

    private static void initLookupTable()
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        // Must run before initConstants, which reads lookupTable.
        RopeBody.lookupTable = decode(new byte[0]);
    }

    // Packs every four characters of the decoded string into one int.
    private static void initConstants()
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        final String encoded = RopeBody.lookupTable;
        // Leftover characters beyond a multiple of four are ignored.
        final int intCount = encoded.length() / 4;
        RopeBody.constants = new int[intCount];
        for (int i = 0; i < intCount; ++i)
        {
            // The first character goes into the most significant byte; for example, the characters
            // 0, 0, 1, 2 produce 258.
            RopeBody.constants[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt(i * 4 + 1) << 16) | (encoded.charAt(i * 4 + 2) << 8) | encoded.charAt(i * 4 + 3);
        }
    }

    public final void attach(final Unit node)
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        this.host = node;
        if (((Mover) node).lastState == 0)
        {
            this.direction = constants[0];
        }
        else
        {
            this.direction = constants[4];
        }
        this.reset();
        // Moving stateTimer off the idle value starts the count in update that ends with
        // resetToRest.
        this.stateTimer = constants[2];
        this.itemId = constants[2];
        // Finds the host's item of the given kind and follows frameIndex to a shared entry when it
        // is nonnegative. The result is cast to SpriteLayer, so the entry must be one.
        final Sprite2 itemEntry = GameData.findItemByKind(node.pathNodes, constants[12]);
        final Sprite2 entry = (itemEntry.frameIndex >= 0) ? GameData.getItem((short) itemEntry.frameIndex) : itemEntry;
        final SpriteLayer frames = (SpriteLayer) entry;
        final SpriteFrame topFrame = GameData.rects[frames.tileIds[constants[13]]];
        final SpriteFrame bottomFrame = GameData.rects[frames.tileIds[constants[14]]];
        final int rawX = node.posX;
        final int rawY = node.posY + node.tileEffect;
        // Each rest point is the host position plus the frame offset and frame width, both scaled
        // by stepSize. The vertical term is raised by constants[15] for each step above
        // constants[0].
        this.restPoints[constants[2]].row = rawX + frames.offsetsX[constants[13]] * BaseScreen3.stepSize + topFrame.srcWidth * BaseScreen3.stepSize;
        this.restPoints[constants[2]].col = rawY + frames.offsetsY[constants[13]] * BaseScreen3.stepSize - constants[15] * (BaseScreen3.stepSize - constants[0]);
        this.restPoints[constants[0]].row = rawX + frames.offsetsX[constants[14]] * BaseScreen3.stepSize + bottomFrame.srcWidth * BaseScreen3.stepSize;
        this.restPoints[constants[0]].col = rawY + frames.offsetsY[constants[14]] * BaseScreen3.stepSize - constants[15] * (BaseScreen3.stepSize - constants[0]);
        // Requests that update capture the free end into headPoint, anchorPoint and targetPoint.
        this.headPoint.depth = constants[4];
        // When the host is on the player's side, the game screen is switched to state
        // constants[16].
        if (node.side == GameMidlet.player.side)
        {
            GameScreen2.getInstance().applyState((byte) constants[16]);
        }
    }

    public final void moveToAnchor(final int anchorIndex)
    {
        if (RopeBody.guard != RopeBody.guard)
        {
            final int guardValue = RopeBody.guard;
        }
        // Only point 0 moves, and the pull passes in update drag the rest of the chain after it.
        this.bodyPoints[constants[2]].row = this.restPoints[anchorIndex].row;
        this.bodyPoints[constants[2]].col = this.restPoints[anchorIndex].col;
        if (anchorIndex == constants[0])
        {
            ((Mover) this.host).state = (byte) constants[16];
        }
        else
        {
            ((Mover) this.host).state = (byte) constants[8];
        }
    }
}
