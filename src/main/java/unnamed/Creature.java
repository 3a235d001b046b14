/*
 * Drives a map creature that Mover updates each tick through reset(). After a spawn delay it
 * cycles an animation timer and sometimes picks a random state. It then moves toward a random
 * target Position in steps that grow each tick until it has gone far enough. A target must be set
 * in position, for example by initPosition, before reset reaches updateDistance. paint and render
 * draw one sprite frame, chosen from the quest record's grid by state and timer, and drawOverlay
 * then adds two bars, a text line and optional frames. All tuning numbers come from the static
 * constants array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Creature
extends Mover {
    /**
     * Moment the spawn delay starts; reset compares GameState.currentTime() against it while
     * waiting is set.
     */
    public int spawnTime;
    public byte typeId;
    public int hp;
    /**
     * Ticks left before a new move may start; while positive, reset counts it down and returns
     * before super.reset.
     */
    public int cooldown;
    /**
     * Compared in drawOverlay against the quest record's count times constants[11]; the gap is
     * shown as text.
     */
    public int score;
    public int angle;
    public int speed2;
    /**
     * Set by updateDistance; advance ends the current move once the distance travelled from the
     * start point exceeds it.
     */
    public int distanceToTarget;
    /**
     * Scales the inner bar in drawOverlay: its width is healthWidth/constants[16] of the full bar.
     */
    public int healthWidth;
    public boolean dead;
    private static int[] constants;
    private static String encoded;
    private static int guard;
    /**
     * While true, reset only checks the spawn delay and does nothing else.
     */
    public boolean waiting = Creature.constants[0] != 0;
    public byte frameIndex2;
    /**
     * Selects the sprite sheet from the quest record's tiles and also sets the overlay bar width.
     */
    public int row = Creature.constants[0];
    /**
     * drawOverlay reads the entries at indexes constants[0] and constants[3] to decide which side
     * frames to draw.
     */
    public boolean[] flags;
    public Position position;
    public byte offsetY;
    public boolean visible;

    public Creature() {
        this.dead = Creature.constants[0] != 0;
        this.flags = new boolean[Creature.constants[1]];
        this.hp = Creature.constants[0];
        this.spawnTime = Creature.constants[0];
        super.kind = (byte)Creature.constants[1];
    }

    /**
     * Builds a creature for quest record id at (x, y), taking its label from that record; the
     * timer starts at a random value below the wrap limit used in reset, so creatures built
     * together do not animate in step.
     */
    public Creature(int x, int y, int turnCount, byte id) {
        this.dead = Creature.constants[0] != 0;
        this.flags = new boolean[Creature.constants[1]];
        this.hp = Creature.constants[0];
        this.spawnTime = Creature.constants[0];
        super.label = GameDataStore.findQuestById(id).name;
        super.kind = (byte)Creature.constants[1];
        this.setPosition(x, y);
        super.lastState = (byte)Creature.constants[0];
        super.state = (byte)Creature.constants[0];
        super.turnCount = turnCount;
        this.row = Creature.constants[0];
        super.direction = (byte)Creature.constants[2];
        super.velocityY = super.direction;
        super.stepSize = Creature.constants[3];
        this.typeId = id;
        super.timer = MathUtils.randomInt(Creature.constants[4]);
    }

    // Decodes a checksummed byte string; returns "" when the checksum does not match.
    private static String decodeString(byte[] bytes) {
        if (guard != guard) {
            int n = Creature.guard;
        }
        int length = bytes.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)((bytes[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }
        int hash = 0;
        for (int i = 0; i < length; ++i) {
            // Rolling hash with multiplier 31, kept to 16 bits; for decoded bytes {1, 2} it goes
            // 1, then 31+2 = 33, so the trailer must be 0x00 0x21.
            hash = hash * 31 + (decoded[i] & 255) & 65535;
        }
        if (hash != ((bytes[length] & 255) << 8 | bytes[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }

    /**
     * Measures from the current position (posX, posY) to the target (position.row, position.col);
     * the y difference is negated before atan2Degrees, matching advance, which subtracts the
     * cosine term for y.
     */
    public void updateDistance() {
        if (guard != guard) {
            int n = Creature.guard;
        }
        this.distanceToTarget = MathUtils.distance(super.posX, super.posY, this.position.row, this.position.col);
        this.angle = MathUtils.atan2Degrees(this.position.row - super.posX, -(this.position.col - super.posY));
    }

    @Override
    public void reset() {
        if (guard != guard) {
            int n = Creature.guard;
        }
        // Returns early, skipping super.reset, until more than constants[19] has passed since
        // spawnTime.
        if (this.waiting) {
            if (GameState.currentTime() - this.spawnTime > Creature.constants[19]) {
                this.waiting = Creature.constants[0] != 0;
            }
            return;
        }
        // The timer wraps at constants[4], the same range the constructor draws its random start
        // from.
        super.timer += Creature.constants[3];
        if (super.timer >= Creature.constants[4]) {
            super.timer = Creature.constants[0];
        }
        this.onIdle();
        // State constants[3] marks a move in progress: it is set below when a move starts, and
        // advance runs while it holds.
        if (super.state != Creature.constants[3]) {
            // On each wrap a random draw over a range that widens with typeId decides the state;
            // only a draw equal to constants[1] keeps it and picks a random facing, and any other
            // value drops back to constants[0].
            if (super.timer == 0) {
                super.state = (byte)MathUtils.randomInt(Creature.constants[12] + (this.typeId - Creature.constants[20]) * Creature.constants[12]);
                if (super.state != Creature.constants[1]) {
                    super.state = (byte)Creature.constants[0];
                } else {
                    super.lastState = (byte)MathUtils.randomPick(Creature.constants[0], Mover.defaultState);
                }
            }
            if (this.cooldown > 0) {
                this.cooldown -= Creature.constants[3];
                return;
            }
            // Facing follows the target: a target row greater than posX selects lastState
            // constants[0], otherwise Mover.defaultState.
            this.onArrive();
            if (this.position.row > super.posX) {
                super.lastState = (byte)Creature.constants[0];
            } else {
                super.lastState = Mover.defaultState;
            }
            this.updateDistance();
            super.state = (byte)Creature.constants[3];
        } else {
            this.advance();
        }
        // Reached only when the creature is not waiting and no cooldown return was taken.
        super.reset();
    }

    /**
     * Empty hook called by reset just before a move starts.
     */
    public void onArrive() {
        if (guard != guard) {
            int n = Creature.guard;
        }
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void onHit() {
        if (guard != guard) {
            int n = Creature.guard;
        }
    }

    /**
     * Moves along angle by an offset measured from (startX, startY), not from the last position;
     * speed2 grows by constants[3] each call, so the offset lengthens tick by tick, shifted down
     * by constants[19] as a fixed-point scale.
     */
    public void advance() {
        if (guard != guard) {
            int n = Creature.guard;
        }
        int dx = super.stepSize * (this.speed2 * MathUtils.sin(MathUtils.normalizeAngle(this.angle)) >> Creature.constants[19]);
        int dy = - super.stepSize * this.speed2 * MathUtils.cos(MathUtils.normalizeAngle(this.angle)) >> Creature.constants[19];
        // When tryMove accepts the offset, the creature applies its velocity only if canStep also
        // agrees, and the move ends either way.
        if (this.tryMove(dx, dy)) {
            if (this.canStep(dx, dy)) {
                super.posX += super.velocityX;
                super.posY += super.velocityY;
            }
            this.resetMovement();
            return;
        }
        super.posX = super.startX + dx;
        super.posY = super.startY + dy;
        int travelled = MathUtils.distance(super.startX, super.startY, super.posX, super.posY);
        this.speed2 += Creature.constants[3];
        // Stops once the straight-line distance from the start passes the distance measured when
        // the move began.
        if (travelled > this.distanceToTarget) {
            this.resetMovement();
        }
    }

    /**
     * Returns to the idle state and rebases the start point on the current position; clearing
     * speed2 makes the next advance begin from a zero offset.
     */
    public void resetMovement() {
        if (guard != guard) {
            int n = Creature.guard;
        }
        super.state = (byte)Creature.constants[0];
        super.startX = super.posX;
        super.startY = super.posY;
        super.velocityX = Creature.constants[0];
        super.velocityY = Creature.constants[0];
        this.speed2 = Creature.constants[0];
    }

    public void onIdle() {
        if (guard != guard) {
            int n = Creature.guard;
        }
    }

    /**
     * Picks a random target inside the map, scaling mapWidth and mapHeight by constants[21] and
     * shifting left by constants[1].
     */
    public void initPosition() {
        if (guard != guard) {
            int n = Creature.guard;
        }
        this.position = new Position(MathUtils.randomInt(LevelMap.mapWidth * Creature.constants[21]) << Creature.constants[1], MathUtils.randomInt(LevelMap.mapHeight * Creature.constants[21]) << Creature.constants[1]);
    }

    @Override
    public final void render(Graphics g, int x, int y, boolean flipX) {
        if (guard != guard) {
            int n = Creature.guard;
        }
        SaveData saveData = GameDataStore.findQuestById(this.typeId);
        SpriteImage spriteImage = GameData.getTimedCacheA(saveData.tiles[this.row]);
        if (!(spriteImage.flags == Creature.constants[6])) {
            // Frame height is worked out once and kept in frameIndex: a sheet 96 pixels high with
            // mode 4 gives 24-pixel frames, so frame n starts at n*24.
            if (super.frameIndex == 0) {
                super.frameIndex = (short)(spriteImage.height / saveData.mode);
            }
            if (super.kind != Creature.constants[7]) {
                this.frameIndex2 = saveData.grid[super.state][super.timer];
            }
            // lastState is passed as the drawRegion transform, so the facing chosen in reset
            // mirrors the frame; the anchor depends on the record's kind.
            g.drawRegion(spriteImage.image, Creature.constants[0], this.frameIndex2 * super.frameIndex, spriteImage.width, super.frameIndex, super.lastState, x, y + this.offsetY, saveData.kind != Creature.constants[2] ? Creature.constants[9] : Creature.constants[10]);
            this.drawOverlay(g, super.frameIndex + Creature.constants[1], x, y, this);
        }
    }

    @Override
    public void paint(Graphics g) {
        if (guard != guard) {
            int n = Creature.guard;
        }
        // Skips drawing when the world x (posX*Sprite.screenHeight), widened by constants[5] on
        // each side, falls outside the camera's horizontal window, or while the item grid menu is
        // the current screen.
        if (!((super.posX * Sprite.screenHeight + Creature.constants[5] < Camera.getInstance().currentX || super.posX * Sprite.screenHeight - Creature.constants[5] > Camera.getInstance().currentX + GameState.screenWidth || GameState.currentScreen == ItemGridMenu.getInstance()))) {
            SaveData saveData = GameDataStore.findQuestById(this.typeId);
            SpriteImage spriteImage = GameData.getTimedCacheA(saveData.tiles[this.row]);
            if (!(spriteImage.flags == Creature.constants[6])) {
                if (super.frameIndex == 0) {
                    super.frameIndex = (short)(spriteImage.height / saveData.mode);
                }
                if (super.kind != Creature.constants[7]) {
                    this.frameIndex2 = saveData.grid[super.state][super.timer];
                }
                // For records whose kind equals constants[2], the frame is raised by
                // frameIndex/constants[8] shifted left by constants[3].
                g.drawRegion(spriteImage.image, Creature.constants[0], this.frameIndex2 * super.frameIndex, spriteImage.width, super.frameIndex, super.lastState, super.posX * Sprite.screenHeight, super.posY * Sprite.screenHeight + this.offsetY - (saveData.kind == Creature.constants[2] ? (super.frameIndex / Creature.constants[8] << Creature.constants[3]) : Creature.constants[0]), saveData.kind != Creature.constants[2] ? Creature.constants[9] : Creature.constants[10]);
                super.paint(g);
                this.drawOverlay(g, super.frameIndex + Creature.constants[1], super.posX * Sprite.screenHeight, super.posY * Sprite.screenHeight, this);
            }
        }
    }

    private void drawOverlay(Graphics g, int offset, int x, int y, Sprite sprite) {
        if (guard != guard) {
            int n = Creature.guard;
        }
        // Both callers pass this, so the overlay is drawn for them.
        if (sprite != this) {
            return;
        }
        // remaining is the limit, count*constants[11], minus score; below the limit it is shown as
        // quotient and remainder by constants[11].
        int remaining = GameDataStore.findQuestById(this.typeId).count * Creature.constants[11] - this.score;
        int barWidth = this.row * Creature.constants[12];
        // Above the limit the text comes from TimeFormat.formatTime and is skipped when that
        // returns null; the bars are drawn the same way in both branches.
        if (this.score > GameDataStore.findQuestById(this.typeId).count * Creature.constants[11]) {
            // The background bar is centred on x; the inner bar below is centred the same way and
            // filled in proportion to healthWidth.
            TextPicker.fillRectColor(x - (barWidth + Creature.constants[13]) * Sprite.screenHeight / Creature.constants[1], y - (Creature.constants[14] + this.offsetY) * Sprite.screenHeight - offset, (barWidth + Creature.constants[13]) * Sprite.screenHeight, Creature.constants[2] * Sprite.screenHeight, Creature.constants[3], g);
            TextPicker.fillRectColor(x - (barWidth + Creature.constants[15]) * Sprite.screenHeight / Creature.constants[1], y - (Creature.constants[10] + this.offsetY) * Sprite.screenHeight - offset, this.healthWidth * (barWidth + Creature.constants[15]) / Creature.constants[16] * Sprite.screenHeight, Creature.constants[1] * Sprite.screenHeight, Creature.constants[17], g);
            String string = TimeFormat.formatTime(this.typeId, this.score);
            if (string != null) {
                GameState.font.drawText(g, string, x, y - (Creature.constants[18] + this.offsetY) * Sprite.screenHeight - offset, Creature.constants[1]);
            }
        } else {
            TextPicker.fillRectColor(x - (barWidth + Creature.constants[13]) * Sprite.screenHeight / Creature.constants[1], y - (Creature.constants[14] + this.offsetY) * Sprite.screenHeight - offset, (barWidth + Creature.constants[13]) * Sprite.screenHeight, Creature.constants[2] * Sprite.screenHeight, Creature.constants[3], g);
            TextPicker.fillRectColor(x - (barWidth + Creature.constants[15]) * Sprite.screenHeight / Creature.constants[1], y - (Creature.constants[10] + this.offsetY) * Sprite.screenHeight - offset, this.healthWidth * (barWidth + Creature.constants[15]) / Creature.constants[16] * Sprite.screenHeight, Creature.constants[1] * Sprite.screenHeight, Creature.constants[17], g);
            // With divisor d and remaining = 2d+5, this prints "2:5"; the remainder is not
            // zero-padded.
            GameState.font.drawText(g, remaining / Creature.constants[11] + ":" + (remaining - remaining / Creature.constants[11] * Creature.constants[11]), x, y - (Creature.constants[18] + this.offsetY) * Sprite.screenHeight - offset, Creature.constants[1]);
        }
        if (super.kind == Creature.constants[7]) {
            // Side frames of kind constants[7] creatures use a fixed offset instead of the frame
            // height.
            offset = Creature.constants[19];
        }
        if (this.flags[Creature.constants[0]]) {
            // The two flags place frames to the left and right of x, at constants[19] screen units
            // each way.
            FieldScreen.dialogPanel.drawFrame(Creature.constants[0], x - Creature.constants[19] * Sprite.screenHeight, y - (Creature.constants[13] + this.offsetY) * Sprite.screenHeight - offset, Creature.constants[0], Creature.constants[8], g);
        }
        if (this.flags[Creature.constants[3]]) {
            FieldScreen.dialogPanel.drawFrame(Creature.constants[3], x + Creature.constants[19] * Sprite.screenHeight, y - (Creature.constants[13] + this.offsetY) * Sprite.screenHeight - offset, Creature.constants[0], Creature.constants[8], g);
        }
    }

    private static void initEncoded() {
        if (guard != guard) {
            int n = Creature.guard;
        }
        byte[] data = new byte[]{};
        // The result feeds initConstants, so this must run first, as the static block below does.
        encoded = Creature.decodeString(data);
    }

    // Unpacks the integer constants, four chars per value.
    private static void initConstants() {
        if (guard != guard) {
            int n = Creature.guard;
        }
        String string = encoded;
        // Characters beyond the last full group of four are ignored; an empty string gives an
        // empty array.
        int count = string.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; ++i) {
            int offset = i * 4;
            // Packs four chars into one int, highest first: chars 0, 0, 1, 2 give 258.
            Creature.constants[i] = string.charAt(offset) << 24 | string.charAt(offset + 1) << 16 | string.charAt(offset + 2) << 8 | string.charAt(offset + 3);
        }
    }

    static {
        Creature.initEncoded();
        Creature.initConstants();
    }
}
