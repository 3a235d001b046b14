/*
 * A SeekerUnit sprite whose numeric settings all come from a static int table that is built once
 * when the class loads. initStrings fills the text fields, initConstants packs tableSource into
 * constantTable, and only then is maxFrame read, so that order must hold. initPosition, onHit and
 * moveTo choose random grid-aligned or jittered positions relative to FieldScreen.origin. tryMove
 * sets velocity from the sign of a step when state and tile allow it. reset advances a growing
 * ring held in hitbox and a stun countdown, then defers to the superclass; paint draws that ring
 * over the base sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PulseSprite
        extends SeekerUnit {

    /**
     * Text whose chars initConstants packs four at a time into constantTable, so it must be set
     * before that method runs.
     */
    private static String tableSource;

    public static int maxFrame;

    private static String labelPrefix;

    private static int opaqueFlag;

    private static String labelSeparator;

    /**
     * Reused as a ring: row and col hold its anchor and depth its growing size, which reset
     * advances and paint draws.
     */
    private Position hitbox;

    /**
     * Stun countdown; while it is positive, reset derives the frame and vertical offset from it.
     */
    private byte stunTimer;

    private static int[] constantTable;

    static {
        // initConstants reads tableSource, so running it first would call length() on a null
        // string.
        initStrings();
        initConstants();
        maxFrame = constantTable[12];
    }

    public PulseSprite(int typeCode, byte group, byte variant) {
        super(constantTable[0], constantTable[0], typeCode, group);

        stunTimer = (byte) constantTable[0];
        kind2 = constantTable[0];
        lane = (byte) constantTable[1];
        kind = (byte) constantTable[2];
        // The ring starts at row constantTable[3], which makes the first reset re-anchor it, and
        // at a random depth, so separate instances need not start at the same size.
        hitbox = new Position(constantTable[3], constantTable[0], MathUtils.randomInt(constantTable[4]));
    }

    @Override
    public final void moveTo(Position target) {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }

        // Each axis is the target minus constantTable[17] plus
        // MathUtils.randomInt(constantTable[18]).
        position = new Position(target.row - constantTable[17]
                + MathUtils.randomInt(constantTable[18]), target.col
                - constantTable[17] + MathUtils.randomInt(constantTable[18]));
    }

    @Override
    public final void onHit() {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }

        position = new Position();

        // One chained value sets position.row, startX and posX together, so all three stay
        // aligned: origin row 10, random index 3 and step 8 give 34.
        posX = startX = (position.row = FieldScreen.origin.row
                + MathUtils.randomInt(FieldScreen.columnCount - constantTable[1])
                * constantTable[14]);

        ((Sprite) this).posY = startY = (position.col = FieldScreen.origin.col + constantTable[15]
                + MathUtils.randomInt(constantTable[6]) * constantTable[14]);

        new StringBuffer(labelPrefix).append(posX).append(labelSeparator)
                .append(((Sprite) this).posY);
    }

    @Override
    public final boolean tryMove(int dx, int dy) {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }
        if (state == constantTable[19]) {
            velocityX = constantTable[0];
            velocityY = constantTable[0];
            return constantTable[1] != 0;
        }
        // Only states 0 and constantTable[1] may move, and state is forced to constantTable[1]
        // before the tile check, so a unit in state 0 switches even when it is blocked.
        if (state == 0 || state == constantTable[1]) {
            state = (byte) constantTable[1];
            // The tile is tested at the start position plus the step. A free tile sets each
            // nonzero component to plus or minus stepSize by its sign, and a zero component leaves
            // that velocity as it was: dx -3 and dy 0 give velocityX = -stepSize.
            if (!LevelMap.isTileTarget(startX + dx, startY
                    + dy)) {
                if (dx != 0) {
                    if (dx > 0) {
                        velocityX = stepSize;
                    } else {
                        velocityX = -stepSize;
                    }
                }
                if (dy != 0) {
                    if (dy > 0) {
                        velocityY = stepSize;
                    } else {
                        velocityY = -stepSize;
                    }
                }
                return constantTable[0] != 0;
            }
            velocityX = constantTable[0];
            velocityY = constantTable[0];
            return constantTable[1] != 0;
        }
        velocityX = constantTable[0];
        velocityY = constantTable[0];
        return constantTable[1] != 0;
    }

    @Override
    public final void initPosition() {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }
        // Built like onHit's position but with a row offset of constantTable[16] and a different
        // random range, and startX and posX are not changed.
        position = new Position(FieldScreen.origin.row + constantTable[16]
                + MathUtils.randomInt(FieldScreen.columnCount - constantTable[6])
                * constantTable[14], FieldScreen.origin.col + constantTable[15]
                + MathUtils.randomInt(constantTable[6]) * constantTable[14]);
    }

    // Packs every four chars of the decoded table text into one int.
    private static void initConstants() {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }
        String str = tableSource;
        int n = str.length() / 4;
        constantTable = new int[n];
        // The four chars are shifted by 24, 16, 8 and 0 bits and ORed, so each must fit in eight
        // bits to keep its neighbours' bits intact: chars 0, 0, 1, 44 give 300. Chars left over
        // after the last full group of four are dropped.
        for (int i = 0; i < n; i++) {
            constantTable[i] = str.charAt(i * 4) << 24
                    | str.charAt(i * 4 + 1) << 16
                    | str.charAt(i * 4 + 2) << 8
                    | str.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void reset() {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }
        if (hitbox.depth == constantTable[5] || hitbox.row == constantTable[3]) {
            // The anchor row adds one of two offsets to posX, chosen by whether row equals
            // constantTable[6] while lastState is 0.
            hitbox.row = posX
                    + (row == constantTable[6] && lastState == 0 ? constantTable[7]
                    : constantTable[8]);
            hitbox.col = ((Sprite) this).posY + constantTable[6];
        }
        hitbox.depth += constantTable[1];
        // The depth limit shrinks as row grows, and any active stun also sends depth back to
        // constantTable[0].
        if (hitbox.depth > constantTable[9] * (constantTable[7] - row)
                || stunTimer > 0) {
            hitbox.depth = constantTable[0];
        }
        // The base frame comes from the quest grid indexed by state and timer; a stun overrides it
        // below.
        frameIndex2 = GameDataStore.findQuestById(typeId).grid[state][timer];
        // A new stun can begin only while no stun is running and state is 0.
        if (MathUtils.randomInt(constantTable[10]) == constantTable[6]
                && stunTimer <= 0 && state == 0) {
            stunTimer = (byte) constantTable[4];
        }
        if (stunTimer > 0) {
            frameIndex2 = (byte) (constantTable[6] - stunTimer
                    / constantTable[7] + constantTable[6]);
            stunTimer = (byte) (stunTimer - constantTable[1]);
            offsetY = stunTimer;
            // Values at or above constantTable[11] fold back: with a limit of 4, a timer of 6
            // becomes 4 - 2 = 2 before the shift and negation.
            if (offsetY >= constantTable[11]) {
                offsetY = (byte) (constantTable[11] - stunTimer
                        % constantTable[11]);
            }
            offsetY = (byte) (offsetY + constantTable[12]);
            offsetY = (byte) -offsetY;
        } else {
            offsetY = (byte) constantTable[0];
        }
        // The superclass runs last so that it sees the frame and offset set here.
        super.reset();
    }

    private static void initStrings() {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }
        labelPrefix = decodeString17(new byte[]{});
        labelSeparator = decodeString17(new byte[]{});
        tableSource = decodeString17(new byte[]{});
    }

    // Decodes obfuscated bytes; the last two bytes hold a checksum, empty text on mismatch.
    private static String decodeString17(byte[] encoded) {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }
        // The last two bytes hold a checksum, so only the bytes before them are decoded.
        int i = encoded.length - 2;
        byte[] decoded = new byte[i];
        byte[] key = new byte[]{};
        for (int j = 0; j < i; j++) {
            // Each byte is XORed with j*13 and with the key byte at (j*7+3)&0xF, then has the key
            // byte at j&0xF subtracted, all modulo 256.
            decoded[j] = ((byte) ((encoded[j] & 0xFF
                    ^ j * 13 & 0xFF
                    ^ key[(j * 7 + 3 & 0xF)] & 0xFF)
                    - (key[(j & 0xF)] & 0xFF) & 0xFF));
        }
        int j = 0;
        for (int k = 0; k < i; k++) {
            // The hash is j*31 plus each decoded byte, modulo 65536, and is compared with the
            // big-endian value of the two trailing bytes.
            j = j * 31 + (decoded[k] & 0xFF) & 0xFFFF;
        }
        int k = (encoded[i] & 0xFF) << 8 | encoded[(i + 1)] & 0xFF;
        if (j != k) {
            return "";
        }
        try {
            return new String(decoded, 0, i, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public final void paint(Graphics graphics) {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }
        // The base sprite is painted first so that the ring appears on top of it.
        super.paint(graphics);
        if (hitbox.depth < constantTable[13]) {
            graphics.setColor(RopeBody.colors[LevelMap.colorIndex]);
            // Grid coordinates are scaled by Sprite.screenHeight; x is pulled back by
            // depth/constantTable[6] and y by depth/constantTable[11].
            graphics.drawRoundRect((hitbox.row - hitbox.depth / constantTable[6])
                            * Sprite.screenHeight,
                    (hitbox.col - hitbox.depth / constantTable[11])
                            * Sprite.screenHeight,
                    hitbox.depth * Sprite.screenHeight,
                    hitbox.depth / constantTable[6] * Sprite.screenHeight,
                    hitbox.depth * Sprite.screenHeight,
                    hitbox.depth * Sprite.screenHeight);
        }
    }

    @Override
    public final GameView pickTarget() {
        if (opaqueFlag != opaqueFlag) {
            int i = opaqueFlag;
        }
        GameView itemProp;
        // One random entry of the lane's queue is tried. It is returned only if its tile is not a
        // target and its flags are 0; otherwise the result is null and no other entry is tried.
        if ((!LevelMap.isTileTarget(((Sprite) (itemProp = (GameView) FieldScreen.queues[lane]
                .elementAt(MathUtils.randomInt(FieldScreen.queues[lane]
                        .size())))).posX, itemProp.posY))
                && (itemProp.flags == 0)) {
            return itemProp;
        }
        return null;
    }
}
