/*
 * Seeker unit that puts itself at random grid positions on the level map. On a hit, a unit whose
 * kind2 equals its turn count gets a fresh random position. Any other unit first runs onArrive and
 * gets a random position if it is not on a target tile, and both its current and starting
 * coordinates are then set to that position. moveTo aims at a point offset from the given one with
 * random jitter. Each construction adds constant 1 to the shared counter, which starts at constant
 * 0.
 */
package unnamed;

public final class MapObject
extends SeekerUnit {
    public static Position sharedPosition;
    /**
     * Total shared by all instances, raised by constant 1 on each construction.
     */
    public static int counter;
    private static int unusedCheck;
    private static int[] constants;
    private static String packedConstants;

    public MapObject(int n, byte b, byte ignored) {
        // kind2 and lane are set to constant 0 whatever the arguments.
        super(constants[0], constants[0], n, b);
        this.kind2 = constants[0];
        super.lane = (byte)constants[0];
        counter += constants[1];
    }

    @Override
    public final void onHit() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // Each hit allocates a new Position; in this class row carries the x coordinate and col
        // the y coordinate.
        this.position = new Position();
        if (this.kind2 == this.turnCount) {
            // x is the player's level plus constant 2, times constant 3, plus a random offset from
            // computeOffsetX.
            this.position.row = (FieldScreen.playerLevel + constants[2]) * constants[3] + MapObject.computeOffsetX();
            MapObject.super.startX = MapObject.super.posX = this.position.row;
            // y is constant 4 plus a random step shifted left by constant 5; for example, a shift
            // of 4 and a random 2 add 32.
            MapObject.super.startY = ((Sprite) this).posY = this.position.col = constants[4] + (MathUtils.randomInt(constants[3]) << constants[5]);
            return;
        }
        this.onArrive();
        // The tile check reads posX and posY after onArrive has run; off a target tile a fresh
        // random position is built with the formula above.
        if (!LevelMap.isTileTarget(MapObject.super.posX, ((Sprite) this).posY)) {
            this.position = new Position((FieldScreen.playerLevel + constants[2]) * constants[3] + MapObject.computeOffsetX(), constants[4] + (MathUtils.randomInt(constants[3]) << constants[5]));
        }
        // Start and current coordinates are set together, so both match the chosen position.
        MapObject.super.startY = this.position.col;
        MapObject.super.startX = this.position.row;
        ((Sprite) this).posY = this.position.col;
        MapObject.super.posX = this.position.row;
    }

    @Override
    public final void moveTo(Position position) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // Both axes are moved back by constant 8, then x gets a random offset from computeOffsetX
        // and y the same random step as in onHit.
        this.position = new Position(position.row - constants[8] + MapObject.computeOffsetX(), position.col - constants[8] + (MathUtils.randomInt(constants[3]) << constants[5]));
    }

    // Unpacks four chars into each int.
    private static void unpackConstants() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        String packed = packedConstants;
        constants = new int[packed.length() / 4];
        int i = 0;
        while (i < constants.length) {
            MapObject.constants[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
            i = i + 1;
        }
    }

    /**
     * The random range shrinks as the cached level and player level grow: map width less both
     * levels and constant 6, times constant 7, with the result shifted left by constant 5 onto
     * grid steps.
     */
    private static int computeOffsetX() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        return MathUtils.randomInt((LevelMap.mapWidth - FieldScreen.cachedLevel - FieldScreen.playerLevel - constants[6]) * constants[7]) << constants[5];
    }

    private static void initStrings() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        packedConstants = decodeString(new byte[0]);
    }

    @Override
    public final void initPosition() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        super.initPosition();
    }

    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // The two trailing bytes are the checksum, compared after the payload is decoded.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        MapObject.initStrings();
        MapObject.unpackConstants();
        // counter can only be set once the table is unpacked.
        counter = constants[0];
    }
}
