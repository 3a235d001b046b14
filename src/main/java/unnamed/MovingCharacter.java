/*
 * Moves a creature that follows a target unit around the level. On each frame, reset queues a
 * trail point beside the target once the target has moved far enough. When the idle cooldown runs
 * out, initPosition takes the oldest point (or a random sideways offset) as the destination and
 * clamps it to the level. advance then moves the creature from its start point until it has
 * travelled past the stored distance, and resetMovement picks the next leg. Static setup unpacks
 * constants into intTable and builds frameMap, which both paint methods index by state and timer
 * to choose a tile from the target's sprite layer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class MovingCharacter
extends Creature {
    /**
     * Copied from the target's sprite layer variant. It widens the random step size, shortens the
     * timer period in reset and widens the range of the random idle-state pick.
     */
    private int frameRate;
    private static int guardFlag;
    /**
     * Vertical offset added to every draw Y. reset steps it by intTable[11] per frame, bouncing
     * between intTable[13] and intTable[10].
     */
    private int blinkOffset;
    private boolean facingLeft;
    /**
     * Sign of the next blinkOffset step: intTable[11] counts up and intTable[12] counts down.
     */
    private int blinkDirection;
    /**
     * Target point where the last waypoint was queued, so reset can measure how far the target has
     * moved since then.
     */
    private int lastTargetX;
    private int lastTargetY;
    /**
     * FIFO queue of Position destinations. reset appends to it and initPosition consumes the
     * element at intTable[4].
     */
    private Vector waypoints = new Vector();
    private static String stringTable3;
    private static int[] intTable;
    /**
     * Rows are indexed by state and columns by timer. Each cell is an index into the layer's
     * tileIds, offsetsX and offsetsY arrays.
     */
    private static final byte[][] frameMap;
    public Unit target;
    public static Image[] images;

    static {
        // Order matters: initIntTable reads stringTable3, and every line below reads intTable.
        MovingCharacter.initStringTable();
        MovingCharacter.initIntTable();
        MovingCharacter.images = new Image[intTable[15]];
        // Only the rows at intTable[4], intTable[11] and intTable[15] are filled, so state must
        // hold one of those three values whenever a paint method runs. reset only ever assigns
        // those values.
        byte[][] table = new byte[intTable[10]][];
        int firstIndex = intTable[4];
        // Row length is intTable[14], which is the same bound at which reset wraps timer, so timer
        // always stays a valid column.
        byte[] firstRow = new byte[intTable[14]];
        firstRow[intTable[4]] = (byte)intTable[10];
        firstRow[intTable[11]] = (byte)intTable[10];
        firstRow[intTable[15]] = (byte)intTable[10];
        firstRow[intTable[10]] = (byte)intTable[10];
        firstRow[intTable[0]] = (byte)intTable[10];
        firstRow[intTable[7]] = (byte)intTable[10];
        firstRow[intTable[26]] = (byte)intTable[10];
        firstRow[intTable[27]] = (byte)intTable[10];
        firstRow[intTable[28]] = (byte)intTable[10];
        firstRow[intTable[23]] = (byte)intTable[10];
        firstRow[intTable[5]] = (byte)intTable[10];
        firstRow[intTable[29]] = (byte)intTable[10];
        table[firstIndex] = firstRow;
        int secondIndex = intTable[11];
        byte[] secondRow = new byte[intTable[14]];
        secondRow[intTable[4]] = (byte)intTable[4];
        secondRow[intTable[11]] = (byte)intTable[4];
        secondRow[intTable[15]] = (byte)intTable[4];
        secondRow[intTable[10]] = (byte)intTable[11];
        secondRow[intTable[0]] = (byte)intTable[11];
        secondRow[intTable[7]] = (byte)intTable[11];
        secondRow[intTable[26]] = (byte)intTable[4];
        secondRow[intTable[27]] = (byte)intTable[4];
        secondRow[intTable[28]] = (byte)intTable[4];
        secondRow[intTable[23]] = (byte)intTable[11];
        secondRow[intTable[5]] = (byte)intTable[11];
        secondRow[intTable[29]] = (byte)intTable[11];
        table[secondIndex] = secondRow;
        int thirdIndex = intTable[15];
        byte[] thirdRow = new byte[intTable[14]];
        thirdRow[intTable[4]] = (byte)intTable[15];
        thirdRow[intTable[11]] = (byte)intTable[15];
        thirdRow[intTable[15]] = (byte)intTable[15];
        thirdRow[intTable[10]] = (byte)intTable[10];
        thirdRow[intTable[0]] = (byte)intTable[10];
        thirdRow[intTable[7]] = (byte)intTable[10];
        thirdRow[intTable[26]] = (byte)intTable[15];
        thirdRow[intTable[27]] = (byte)intTable[15];
        thirdRow[intTable[28]] = (byte)intTable[15];
        thirdRow[intTable[23]] = (byte)intTable[10];
        thirdRow[intTable[5]] = (byte)intTable[10];
        thirdRow[intTable[29]] = (byte)intTable[10];
        table[thirdIndex] = thirdRow;
        frameMap = table;
    }

    /**
     * Spawns at a random point near the target: x is the target's posX minus intTable[1] plus
     * randomInt(intTable[2]), and y is built the same way. The start point equals the spawn point
     * so that the first advance measures from there.
     */
    public MovingCharacter(Unit target) {
        this.kind = (byte)intTable[0];
        this.target = target;
        this.position = new Position();
        this.position.row = ((Sprite)this.target).posX - intTable[1] + MathUtils.randomInt(intTable[2]);
        this.position.col = ((Sprite)this.target).posY - intTable[3] + MathUtils.randomInt(intTable[1]);
        this.posX = this.position.row;
        ((Sprite)this).posY = this.position.col;
        this.startX = this.posX;
        this.startY = ((Sprite)this).posY;
        this.frameRate = ((SpriteLayer)GameData.getItem(this.target.targetX)).variant;
    }

    // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        // The last two bytes hold a big-endian 16-bit checksum and the bytes before them are the
        // payload.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        int index = 0;
        while (index < length) {
            // Each byte is XORed with (index*13) and one key byte, then another key byte is
            // subtracted, all modulo 256.
            decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
            ++index;
        }
        int checksum = 0;
        int position = 0;
        while (position < length) {
            // Rolling hash: multiply by 31, add the byte, and keep the low 16 bits.
            checksum = checksum * 31 + (decoded[position] & 255) & 65535;
            ++position;
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes the next destination into position. It does not move the creature; advance does that.
     */
    @Override
    public final void initPosition() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        // A queued waypoint takes priority and is removed once it has been copied.
        if (this.waypoints.size() > 0) {
            Position waypoint = (Position)this.waypoints.elementAt(intTable[4]);
            this.position.row = waypoint.row;
            this.position.col = waypoint.col;
            this.waypoints.removeElementAt(intTable[4]);
        }
        else {
            // When no waypoint is queued, the creature wanders horizontally. The offset drops to
            // intTable[4] if the new x would land intTable[6] or more from the player's x, and y
            // snaps back to the creature's own row.
            int offset = MathUtils.randomInt(intTable[3]) - intTable[5];
            if (MathUtils.abs(this.position.row + offset - ((Sprite)GameMidlet.player).posX) >= intTable[6]) {
                offset = intTable[4];
            }
            this.position.row += offset;
            this.position.col = ((Sprite)this).posY;
        }
        // Keep the target position inside the level bounds.
        if (this.position.row < 0) {
            this.position.row = intTable[7];
            return;
        }
        // The right bound is mapWidth scaled by intTable[8]. Each bound check returns on its first
        // correction, so a single call fixes at most one axis.
        if (this.position.row > LevelMap.mapWidth * intTable[8]) {
            this.position.row = LevelMap.mapWidth * intTable[8] - intTable[7];
            return;
        }
        if (this.position.col < 0) {
            this.position.col = intTable[7];
            return;
        }
        if (this.position.col > LevelMap.mapHeight * intTable[8] - intTable[8]) {
            this.position.col = LevelMap.mapHeight * intTable[8] - intTable[9];
        }
    }

    private static void initStringTable() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        MovingCharacter.stringTable3 = MovingCharacter.decodeString(new byte[]{});
    }

    /**
     * Restarts the idle countdown at intTable[16] plus randomInt(intTable[17]). If waypoints are
     * queued, it starts the next leg at once with a fixed step size instead of a random one.
     */
    @Override
    public final void resetMovement() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        super.resetMovement();
        this.cooldown = intTable[16] + MathUtils.randomInt(intTable[17]);
        if (this.waypoints.size() > 0) {
            this.initPosition();
            if (this.position.row > this.posX) {
                // lastState later becomes the drawRegion transform. A destination to the right
                // uses intTable[4], and anything else uses Mover.defaultState, which the paint
                // code mirrors.
                this.lastState = (byte)intTable[4];
            }
            else {
                this.lastState = Mover.defaultState;
            }
            this.updateDistance();
            this.state = (byte)intTable[11];
            this.cooldown = intTable[4];
            this.speed2 = intTable[11];
            this.stepSize = intTable[15] + this.frameRate;
            return;
        }
        this.stepSize = intTable[11] + MathUtils.randomInt(this.frameRate);
    }

    /**
     * Sets the position directly as start plus displacement rather than adding to it, so any error
     * does not build up over frames.
     */
    @Override
    public final void advance() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        // Scales the step by target.offsetX/intTable[17]. It caps the step at stepSize once
        // offsetX reaches intTable[25] and floors it at intTable[11] when the result is zero or
        // negative.
        int step = this.stepSize * this.target.offsetX / intTable[17];
        if (this.target.offsetX >= intTable[25]) {
            step = this.stepSize;
        }
        if (step <= 0) {
            step = intTable[11];
        }
        // Fixed-point trigonometry: speed2*sin is shifted by intTable[5] before multiplying by
        // step. Because speed2 grows by intTable[11] on every call, the displacement from the
        // start accelerates.
        int deltaX = step * (this.speed2 * MathUtils.sin(MathUtils.normalizeAngle(this.angle)) >> intTable[5]);
        // Here the whole product is shifted, and the negation makes a positive cosine move the
        // sprite up.
        int deltaY = -step * this.speed2 * MathUtils.cos(MathUtils.normalizeAngle(this.angle)) >> intTable[5];
        this.posX = this.startX + deltaX;
        ((Sprite)this).posY = this.startY + deltaY;
        int travelled = MathUtils.distance(this.startX, this.startY, this.posX, ((Sprite)this).posY);
        this.speed2 += intTable[11];
        // Once the distance from the start passes distanceToTarget, resetMovement either starts
        // the next waypoint leg or returns to idle.
        if (travelled > this.distanceToTarget) {
            this.resetMovement();
        }
    }

    @Override
    public final void onArrive() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        this.initPosition();
    }

    /**
     * Per-frame update: animation timer, bobbing, waypoint recording, and then either an idle step
     * or a movement step.
     */
    @Override
    public final void reset() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        // The timer advances once every (intTable[10] - frameRate) frames, so frameRate must never
        // equal intTable[10].
        if (GameState.frameCounter % (intTable[10] - this.frameRate) == 0) {
            this.timer += intTable[11];
        }
        int ticks = GameState.frameCounter;
        // Bobbing runs only while in the moving state, on the start row, with facingLeft set.
        if (this.state == intTable[11] && ((Sprite)this).posY == this.startY && this.facingLeft) {
            if (this.blinkDirection == intTable[11]) {
                this.blinkOffset += intTable[11];
                if (this.blinkOffset > intTable[10]) {
                    this.blinkDirection = intTable[12];
                }
            }
            else {
                this.blinkOffset -= intTable[11];
                if (this.blinkOffset < intTable[13]) {
                    this.blinkDirection = intTable[11];
                }
            }
        }
        if (this.timer >= intTable[14]) {
            this.timer = intTable[4];
        }
        // Record a new waypoint next to the target once it has moved far enough.
        if ((this.lastTargetX != ((Sprite)this.target).posX || this.lastTargetY != ((Sprite)this.target).posY) && MathUtils.distance(this.lastTargetX, this.lastTargetY, ((Sprite)this.target).posX, ((Sprite)this.target).posY) > intTable[1]) {
            // Offsets the waypoint to one side of the target and mirrors it when the target's
            // lastState is 0.
            int offset = intTable[5] + MathUtils.randomInt(intTable[3]);
            if (((Mover)this.target).lastState == 0) {
                offset = -(intTable[5] + MathUtils.randomInt(intTable[3]));
            }
            // The sideways offset is dropped unless the tile there equals intTable[2], so the
            // waypoint falls back to the target's own point.
            if (LevelMap.tileAt(((Sprite)this.target).posX + offset, ((Sprite)this.target).posY) != intTable[2]) {
                offset = intTable[4];
            }
            this.waypoints.addElement(new Position(((Sprite)this.target).posX + offset, ((Sprite)this.target).posY));
            // Stores the adjusted point, so the next distance check measures from where the
            // creature will actually go.
            this.lastTargetX = ((Sprite)this.target).posX + offset;
            this.lastTargetY = ((Sprite)this.target).posY;
        }
        if (this.state != intTable[11]) {
            // The idle cooldown has expired, so the creature starts moving using the same setup as
            // resetMovement.
            if (this.cooldown <= 0) {
                this.initPosition();
                if (this.position.row > this.posX) {
                    this.lastState = (byte)intTable[4];
                }
                else {
                    this.lastState = Mover.defaultState;
                }
                this.updateDistance();
                this.state = (byte)intTable[11];
                return;
            }
            if (this.timer == 0) {
                // A new idle state is rolled only when the timer wraps to 0. Any roll other than
                // intTable[15] collapses to intTable[4], and a larger frameRate widens the range.
                // facingLeft always forces intTable[15].
                this.state = (byte)MathUtils.randomInt(intTable[10] + (this.frameRate << intTable[11]));
                if (this.state != intTable[15]) {
                    this.state = (byte)intTable[4];
                }
                else {
                    this.lastState = (byte)MathUtils.randomPick(intTable[4], Mover.defaultState);
                }
                if (this.facingLeft) {
                    this.state = (byte)intTable[15];
                }
            }
            this.cooldown -= intTable[11];
            // If the creature drifts more than intTable[6] from the target, movement is reset and
            // stepSize drops to intTable[0].
            if (MathUtils.distance(this.posX, ((Sprite)this).posY, ((Sprite)this.target).posX, ((Sprite)this.target).posY) > intTable[6]) {
                super.resetMovement();
                this.cooldown = intTable[4];
                this.stepSize = intTable[0];
            }
        }
        else {
            this.advance();
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        // Horizontal culling: world x is scaled by Sprite.screenHeight and compared with the
        // camera's visible span, with intTable[18] of slack on each side.
        int rightEdge = this.posX + intTable[18];
        int scale = Sprite.screenHeight;
        if (rightEdge * scale < Camera.getInstance().currentX) return;
        int leftEdge = this.posX - intTable[18];
        if (leftEdge * scale > Camera.getInstance().currentX + GameState.screenWidth) return;
        // Nothing is drawn while the target is flagged, or while the game is paused on the item
        // grid screen.
        if (((Mover)this.target).flagged) return;
        if (GameState.pauseTicks > 0 && GameState.currentScreen == ItemGridMenu.getInstance()) return;
        SpriteLayer layer = (SpriteLayer)GameData.getItem(this.target.targetX);
        int hidden = intTable[12];
        if (layer.kind == hidden) return;
        // Layers of kind intTable[19] or above draw a whole cached image. Lower kinds cut a frame
        // out of a shared page image.
        if (layer.kind >= intTable[19]) {
            SpriteImage image = GameData.getTimedCacheB(layer.tileIds[frameMap[this.state][this.timer]]);
            if (image.flags == hidden) return;
            // This is the only place facingLeft is assigned, and it is only set true. That happens
            // when the layer's first Y offset plus the frame height is under intTable[20]. It also
            // starts bobbing upward.
            if (!this.facingLeft && layer.offsetsY[intTable[4]] + image.height < intTable[20] && image.height > 0) {
                boolean enabled = intTable[11] != 0;
                this.facingLeft = enabled;
                this.blinkDirection = intTable[11];
            }
            // The images entry chosen by facingLeft is drawn one unit above posY, underneath the
            // frame.
            g.drawImage(MovingCharacter.images[this.facingLeft ? intTable[4] : intTable[11]], this.posX * Sprite.screenHeight, (((Sprite)this).posY - intTable[11]) * Sprite.screenHeight, intTable[10]);
            // When lastState is Mover.defaultState (the mirrored transform), x moves left by the
            // offset shifted by intTable[11] plus the frame width, so the mirrored frame keeps its
            // anchor.
            int drawX = this.posX * Sprite.screenHeight + layer.offsetsX[frameMap[this.state][this.timer]] * Sprite.screenHeight - (this.lastState == Mover.defaultState ? (layer.offsetsX[frameMap[this.state][this.timer]] * BaseScreen3.stepSize << intTable[11]) + image.width * BaseScreen3.stepSize : intTable[4]);
            int drawY = (((Sprite)this).posY + this.blinkOffset) * Sprite.screenHeight + layer.offsetsY[frameMap[this.state][this.timer]] * Sprite.screenHeight;
            g.drawRegion(image.image, intTable[4], intTable[4], image.width, image.height, this.lastState, drawX, drawY, intTable[4]);
            return;
        }
        SpriteFrame frame = GameData.rects[layer.tileIds[frameMap[this.state][this.timer]]];
        if (!this.facingLeft && layer.offsetsY[intTable[4]] + frame.srcHeight < intTable[20] && frame.srcHeight > 0) {
            boolean enabled = intTable[11] != 0;
            this.facingLeft = enabled;
            this.blinkDirection = intTable[11];
        }
        g.drawImage(MovingCharacter.images[this.facingLeft ? intTable[4] : intTable[11]], this.posX * Sprite.screenHeight, (((Sprite)this).posY - intTable[11]) * Sprite.screenHeight, intTable[10]);
        // The atlas rectangle is scaled by Sprite.screenHeight, the same multiplier used for world
        // positions.
        int srcX = frame.destX * Sprite.screenHeight;
        int srcY = frame.destY * Sprite.screenHeight;
        int srcWidth = frame.srcWidth * Sprite.screenHeight;
        int srcHeight = frame.srcHeight * Sprite.screenHeight;
        int drawX = this.posX * Sprite.screenHeight + layer.offsetsX[frameMap[this.state][this.timer]] * Sprite.screenHeight - (this.lastState == Mover.defaultState ? (layer.offsetsX[frameMap[this.state][this.timer]] * BaseScreen3.stepSize << intTable[11]) + frame.srcWidth * BaseScreen3.stepSize : intTable[4]);
        int drawY = (((Sprite)this).posY + this.blinkOffset) * Sprite.screenHeight + layer.offsetsY[frameMap[this.state][this.timer]] * Sprite.screenHeight;
        g.drawRegion(GameData.getPageById((int)frame.spriteIndex).image, srcX, srcY, srcWidth, srcHeight, this.lastState, drawX, drawY, intTable[4]);
    }

    // Packs every four characters of the decoded string into one int constant.
    private static void initIntTable() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        String source = stringTable3;
        // Characters left over after the last full group of four are ignored.
        int count = source.length() / 4;
        MovingCharacter.intTable = new int[count];
        int index = 0;
        while (index < count) {
            // Combines four characters big-endian by OR, so each character must be below 256 for
            // the bytes not to overlap. For example, "ABCD" gives 0x41424344.
            MovingCharacter.intTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
            ++index;
        }
    }

    /**
     * Draws the current frame at caller-given screen coordinates rather than world coordinates.
     * The frame sits over a bordered box with a progress bar.
     */
    public final void paintWithShadow(Graphics g, int x, int y, int progress) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        SpriteLayer layer = (SpriteLayer)GameData.getItem(this.target.targetX);
        int hidden = intTable[12];
        if (layer.kind == hidden) return;
        int frameY = y + layer.offsetsY[frameMap[this.state][this.timer]];
        int margin = intTable[5];
        int boxWidth = intTable[3];
        // Background box, its border and a bar scaled by the progress value.
        TextPicker.fillRectColor(x - margin, frameY - margin, boxWidth, intTable[10], intTable[21], g);
        g.setColor(intTable[22]);
        g.drawRect(x - margin, frameY - margin, boxWidth, intTable[10]); // border
        // The bar width is progress*boxWidth/intTable[17], so a progress value equal to
        // intTable[17] fills the whole box width.
        TextPicker.fillRectColor(x - intTable[23], frameY - intTable[23], progress * boxWidth / intTable[17], intTable[15], intTable[24], g);
        if (layer.kind >= intTable[19]) {
            SpriteImage image = GameData.getTimedCacheB(layer.tileIds[frameMap[this.state][this.timer]]);
            if (image.flags == hidden) return;
            g.drawImage(MovingCharacter.images[this.facingLeft ? intTable[4] : intTable[11]], x, y - intTable[11], intTable[10]);
            int drawX = x + layer.offsetsX[frameMap[this.state][this.timer]] * Sprite.screenHeight - (this.lastState == Mover.defaultState ? (layer.offsetsX[frameMap[this.state][this.timer]] * BaseScreen3.stepSize << intTable[11]) + image.width * BaseScreen3.stepSize : intTable[4]);
            g.drawRegion(image.image, intTable[4], intTable[4], image.width, image.height, this.lastState, drawX, frameY + this.blinkOffset, intTable[4]);
            return;
        }
        SpriteFrame frame = GameData.rects[layer.tileIds[frameMap[this.state][this.timer]]];
        g.drawImage(MovingCharacter.images[this.facingLeft ? intTable[4] : intTable[11]], x, y - intTable[11], intTable[10]);
        int srcX = frame.destX * Sprite.screenHeight;
        int srcY = frame.destY * Sprite.screenHeight;
        int srcWidth = frame.srcWidth * Sprite.screenHeight;
        int srcHeight = frame.srcHeight * Sprite.screenHeight;
        int drawX = x + layer.offsetsX[frameMap[this.state][this.timer]] * Sprite.screenHeight;
        Image pageImage = GameData.getPageById((int)frame.spriteIndex).image;
        byte transform = this.lastState;
        // Applies the same mirrored-transform x correction as paint, using the unscaled x from the
        // caller.
        g.drawRegion(pageImage, srcX, srcY, srcWidth, srcHeight, transform, drawX - (transform == Mover.defaultState ? (layer.offsetsX[frameMap[this.state][this.timer]] * BaseScreen3.stepSize << intTable[11]) + frame.srcWidth * BaseScreen3.stepSize : intTable[4]), frameY + this.blinkOffset, intTable[4]);
    }
}
