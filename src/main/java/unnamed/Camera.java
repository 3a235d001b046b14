/*
 * Tracks a scrolling view position in pixels, keeping a target and a current coordinate per axis
 * and easing current toward target each frame. setup must run first, because it fills the shared
 * static tileSize and offsetX, the bounds maxX and maxY, and the starting position taken from the
 * tracked target. After that, followTarget calls updateCamera on every call and periodically
 * recomputes the target from the tracked sprite, while centerOn and clampToBounds override it.
 * getInstance hands out one shared instance, and clamped, locked and offsetX are static, so they
 * hold for every caller.
 */
package unnamed;

public final class Camera {

    /**
     * Timestamp in tenths of a second that followTarget compares with the clock. centerOn zeroes
     * it, which makes the elapsed time large, so the next followTarget is not held back by the
     * interval check.
     */
    public long lastUpdateTime;

    public int currentX;

    public int targetX;

    public int targetY;

    public int currentY;

    /**
     * Tracked object. setup and followTarget cast it to Sprite to read posX and posY, so it must
     * be a Sprite at those calls. setup returns early while it is null, but followTarget reads it
     * without a check.
     */
    public Mover target;

    /**
     * When set, updateCamera stops easing X and only keeps currentX within the map; Y easing runs
     * either way. The static block sets it from numberTable[0].
     */
    public static boolean clamped;

    /**
     * While set, followTarget keeps easing but stops recomputing the target.
     */
    public static boolean locked;

    private static Camera instance;

    /**
     * Largest currentX and currentY allowed, computed by setup as map pixel size minus screen
     * size; negative when the map is smaller than the screen.
     */
    private int maxX;

    private int maxY;

    private int deltaX;

    private int deltaY;

    /**
     * Easing accumulators that carry over between frames; after each step only the bits kept by
     * the numberTable[9] mask remain.
     */
    private int velocityX;

    private int velocityY;

    /**
     * Horizontal lead that followTarget adds or subtracts depending on the target's state. setup
     * sets it from the screen width, and setOffsetX replaces it until the next setup.
     */
    private static int offsetX;

    /**
     * Map tile size in screen pixels (LevelMap.tileSize times stepSize), filled by setup. Until
     * setup runs it is 0, so centerOn, followTarget and clampToBounds compute map extents as zero.
     */
    private static int tileSize;

    private static int opaqueFlag;

    private static int[] numberTable;

    private static String stringTable;

    /**
     * Jumps the view to the target at once, skipping the easing in updateCamera.
     */
    public final void snapPosition() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        currentX = targetX;
        currentY = targetY;
    }

    /**
     * Each axis that is not yet at its target adds (target - current) shifted left by
     * numberTable[3] into its accumulator. It then moves current by the accumulator shifted right
     * by numberTable[8] and masks the accumulator with numberTable[9], so the step shrinks as the
     * gap closes. X is also held between the lower bound and maxX. Y is only capped at maxY, so a
     * negative value set by setup or clampToBounds stays in place.
     */
    public final void updateCamera() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        if (!clamped) {
            if (currentX!= targetX) {
                deltaX = (targetX - currentX) << numberTable[3];
                velocityX += deltaX;
                currentX += velocityX >> numberTable[8];
                velocityX &= numberTable[9];
                if (currentX < 0) {
                    currentX = numberTable[0];
                }
                if (currentX > maxX) {
                    currentX = maxX;
                }
            }
        } else {
            // In clamped mode X does not ease at all; it is only held within the map, and the
            // right edge is computed from LevelMap.tileSize directly rather than from the cached
            // tileSize.
            if (currentX < 0) {
                currentX = numberTable[0];
            }
            if (currentX > LevelMap.mapWidth * LevelMap.tileSize * BaseScreen3.stepSize - GameState.screenWidth) {
                currentX = LevelMap.mapWidth * LevelMap.tileSize * BaseScreen3.stepSize - GameState.screenWidth;
            }
        }

        if (currentY!= targetY) {
            deltaY = (targetY - currentY) << numberTable[3];
            velocityY += deltaY;
            currentY += velocityY >> numberTable[8];
            velocityY &= numberTable[9];
            if (currentY > maxY) {
                currentY = maxY;
            }
        }
    }

    /**
     * Aims the view so the point (x, y) lands at the view offset on screen. Example: x 500 with
     * viewOffsetX 120 gives targetX 380, which is then capped at map width minus screen width;
     * targetY gets no lower cap here. Current coordinates change only through later easing, except
     * on an axis that clampToBounds adjusts.
     */
    public final void centerOn(int x, int y) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        lastUpdateTime = 0L;
        targetX = x - GameState.viewOffsetX;
        targetY = y - GameState.viewOffsetY;

        if (targetX < 0) {
            targetX = numberTable[0];
        }
        if (targetX > LevelMap.mapWidth * tileSize - GameState.screenWidth) {
            targetX = LevelMap.mapWidth * tileSize - GameState.screenWidth;
        }
        if (targetY > LevelMap.mapHeight * tileSize - GameState.screenHeight) {
            targetY = LevelMap.mapHeight * tileSize - GameState.screenHeight;
        }

        clampToBounds();
    }

    /**
     * Easing runs on every call, but the target is recomputed only when at least 20 tenths of a
     * second (two seconds) have passed since lastUpdateTime and locked is clear.
     */
    public final void followTarget() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        updateCamera();
        if (System.currentTimeMillis() / 100L - lastUpdateTime < 20L || locked) {
            return;
        }

        // A lastState of 0 places the view offsetX pixels one way from the target; any other state
        // places it offsetX pixels the other way.
        if (target.lastState == 0) {
            targetX = ((Sprite) target).posX * BaseScreen3.stepSize + offsetX - GameState.viewOffsetX;
        } else {
            targetX = ((Sprite) target).posX * BaseScreen3.stepSize - offsetX - GameState.viewOffsetX;
        }

        // Example: posY 200, speed 0, stepSize 1, screenHeight 320, viewOffsetY 200 and tileSize
        // 32 give 200 - (320 - 168) = 48.
        targetY = (((Sprite) target).posY + target.speed) * BaseScreen3.stepSize - (GameState.screenHeight - (GameState.viewOffsetY - tileSize));

        // Near the map's left or right end the lead is dropped and the target is pinned to that
        // edge.
        if (target.lastState == Mover.defaultState) {
            if (((Sprite) target).posX * BaseScreen3.stepSize < GameState.viewOffsetX) {
                targetX = numberTable[0];
            }
        } else {
            if (((Sprite) target).posX * BaseScreen3.stepSize > LevelMap.mapWidth * tileSize - GameState.viewOffsetX) {
                targetX = LevelMap.mapWidth * tileSize - GameState.screenWidth;
            }
        }

        clampToBounds();
    }

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static Camera getInstance() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    /**
     * Prepares the camera for the current level and target, and returns before touching any state
     * when there is no target. It must run before centerOn and followTarget, because it fills the
     * static tileSize they use. arg is checked against four table entries to decide whether a map
     * shorter than the screen gets the negative vertical offset or is aligned to its bottom.
     */
    public final void setup(int arg) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        if (target == null) {
            return;
        }

        locked =  numberTable[0] != 0;
        Camera.tileSize =  LevelMap.tileSize * BaseScreen3.stepSize;
        offsetX =  GameState.screenWidth / numberTable[1];

        // When the target lies between the left margin and the last tile before the right margin,
        // the view starts with the target at the view offset. Past that band the right map edge is
        // shown (never below the lower bound); before it, the left edge is shown.
        if (((Sprite) target).posX * BaseScreen3.stepSize > GameState.viewOffsetX) {
            if (((Sprite) target).posX * BaseScreen3.stepSize < LevelMap.mapWidth * tileSize - GameState.viewOffsetX - tileSize) {
                targetX =  ((Sprite) target).posX * BaseScreen3.stepSize - GameState.viewOffsetX;
            } else {
                targetX =  LevelMap.mapWidth * tileSize - GameState.screenWidth;
                if (targetX < 0) {
                    targetX = numberTable[0];
                }
            }
        } else {
            targetX =  numberTable[0];
        }

        // A map narrower than the screen gets a negative targetX: the spare width divided by
        // numberTable[2].
        if (GameState.screenWidth > LevelMap.mapWidth * tileSize) {
            targetX =  -(GameState.screenWidth - LevelMap.mapWidth * tileSize) / numberTable[2];
        }

        if (GameState.screenHeight > LevelMap.mapHeight * tileSize
            && (arg - numberTable[3] == numberTable[4]
                || arg - numberTable[3] == numberTable[5]
                || arg - numberTable[3] == numberTable[6]
                || arg - numberTable[3] == numberTable[7])) {
            targetY =  -(GameState.screenHeight - LevelMap.mapHeight * tileSize) / numberTable[2];
        } else {
            targetY =  LevelMap.mapHeight * tileSize - GameState.screenHeight;
        }

        maxX =  LevelMap.mapWidth * tileSize - GameState.screenWidth;
        maxY =  LevelMap.mapHeight * tileSize - GameState.screenHeight;
        // Only X snaps to the target. currentY keeps its earlier value, capped at maxY, and eases
        // toward targetY in updateCamera. The lower clamp also replaces a negative targetX for
        // currentX.
        currentX =  targetX;

        if (currentX < 0) {
            currentX = numberTable[0];
        }
        if (currentX > maxX) {
            currentX = maxX;
        }
        if (currentY > maxY) {
            currentY = maxY;
        }
        if (targetY > maxY) {
            targetY = maxY;
        }
    }

    // Centers the view on any axis where the map is smaller than the screen.
    private void clampToBounds() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        // The vertical adjustment applies only to levels whose type equals numberTable[10] and
        // that have no background. The index range check comes first, so levelTypes is never read
        // out of bounds.
        if (LevelMap.levelIndex >= 0
            && LevelMap.levelIndex < LevelMap.levelTypes.length
            && LevelMap.levelTypes[LevelMap.levelIndex] == numberTable[10]
            && LevelMap.background == null) {
            if (GameState.screenHeight > LevelMap.mapHeight * tileSize) {
                // Sets current and target together, so the adjusted axis moves at once instead of
                // easing.
                currentY =
                    targetY = -(GameState.screenHeight - LevelMap.mapHeight * tileSize) / numberTable[2];
            }
        }

        if (GameState.screenWidth > LevelMap.mapWidth * tileSize) {
            currentX =
                targetX = -(GameState.screenWidth - LevelMap.mapWidth * tileSize) / numberTable[2];
        }
    }

    /**
     * Both axes set current and target alike to numberTable[0], so no easing follows.
     */
    public final void reset(int x, int y) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        currentX = targetX = numberTable[0];
        currentY = targetY = numberTable[0];
    }

    /**
     * Static, so the new lead applies to every camera until setup recomputes it.
     */
    public static void setOffsetX(int x) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        offsetX = x;
    }

    // Decodes an encoded string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] raw) {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }

        int len = raw.length - 2;
        byte[] result = new byte[len];

        byte[] key = {};

        // Byte i becomes (raw[i] XOR i*13 XOR one key byte) minus another key byte, mod 256.
        for (int i = 0; i < len; i++) {
            result[i] = (byte) ((raw[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0x0F] & 0xFF) - (key[i & 0x0F] & 0xFF)
                    & 0xFF);
        }

        // The checksum folds each byte as checksum*31 + byte, kept to 16 bits, and must equal the
        // trailing two bytes read big-endian; otherwise an empty string is returned.
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = checksum * 31 + (result[i] & 0xFF) & 0xFFFF;
        }

        int expected = (raw[len] & 0xFF) << 8 | raw[len + 1] & 0xFF;
        if (checksum!= expected) {
            return "";
        }

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        stringTable = decodeString(new byte[]{});
    }

    // Packs every four chars of the string table into one int.
    private static void initNumbers() {
        if (opaqueFlag!= opaqueFlag) {
            int copy = opaqueFlag;
        }
        String st = stringTable;
        // Chars after the last full group of four are dropped. Chars are shifted by 24, 16, 8 and
        // 0 bits, so chars 0, 0, 1, 2 give 258; a char above 0xFF would spill into its neighbour's
        // bits.
        numberTable = new int[st.length() / 4];

        for (int i = 0; i < numberTable.length; i++) {
            numberTable[i] = st.charAt(i * 4) << 24
                | st.charAt(i * 4 + 1) << 16
                | st.charAt(i * 4 + 2) << 8
                | st.charAt(i * 4 + 3);
        }
    }

    static {
        // initStrings must run before initNumbers, which reads stringTable, and the table must
        // exist before clamped is read from it.
        initStrings();
        initNumbers();
        clamped =  numberTable[0] != 0;
    }
}
