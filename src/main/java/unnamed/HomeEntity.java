/*
 * A Creature that is either roaming the field or, once flagged dead, heading back to the shared
 * home position, where arriving credits an item and revives it. The class static block fills the
 * nums table from decoded text before any instance exists, so constructors and overrides can index
 * it freely. The static fields home, homeIndex and homeLevel are shared by every instance.
 * initPosition chooses between home and a random spot by the dead flag, and resetMovement detects
 * arrival at home before letting the superclass move the creature.
 */
package unnamed;

public final class HomeEntity extends Creature {

    private static int[] nums;
    public static Position home;
    /**
     * Shared by all instances; each construction adds nums[1] to it.
     */
    public static byte homeIndex;
    private static String numsText;
    /**
     * Starts as nums[9]; onIdle compares it against nums[9] again, so a change made elsewhere
     * switches which branch onIdle takes.
     */
    public static short homeLevel;
    private static int guard;

    public HomeEntity(int itemId, byte modeId) {
        super(HomeEntity.nums[0], HomeEntity.nums[0], itemId, modeId);
        // Runs once per construction, so homeIndex grows with the number of instances built this
        // way.
        HomeEntity.homeIndex += (byte) HomeEntity.nums[1];
    }

    public HomeEntity() {
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decode(byte[] obf) {
        if (guard != guard) {
            int value = guard;
        }
        int N = obf.length - 2;
        byte[] buf = new byte[N];
        byte[] key = {};
        for (int i = 0; i < N; i++) {
            int mask = ((i * 13) & 0xFF) ^ ((key[(i * 7 + 3) & 0xF]) & 0xFF);
            int kb = ((key[i & 0xF]) & 0xFF);
            buf[i] = (byte) (((((int) (obf[i] & 0xFF)) ^ mask & 0xFF) - (kb & 0xFF)) & 0xFF);
        }
        int cs = 0;
        for (int i = 0; i < N; i++) {
            cs = (cs * 31 + (int) (buf[i] & 0xFF)) & 0xFFFF;
        }
        int stored = ((((int) (obf[N] & 0xFF)) << 8) | ((int) (obf[N + 1] & 0xFF)));
        if (cs != stored) {
            return "";
        }
        try {
            return new String(buf, 0, N, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void onIdle() {
        if (guard != guard) {
            int value = guard;
        }
        // While homeLevel still holds the value the static block gave it, the dead flag is
        // overwritten from nums[0] on every idle call. Otherwise only a visible, live creature
        // gets it from nums[1].
        if (HomeEntity.homeLevel == HomeEntity.nums[9]) {
            this.dead = (HomeEntity.nums[0] != 0);
        } else if (this.visible && !this.dead) {
            this.dead = (HomeEntity.nums[1] != 0);
        }
    }

    @Override
    public final void onHit() {
        if (guard != guard) {
            int value = guard;
        }
        // The x range starts at an offset from playerLevel and spans the map width left after
        // cachedLevel, playerLevel and nums[4]. Both random offsets are shifted left by nums[6],
        // the same shift initPosition uses.
        this.setPosition((FieldScreen.playerLevel + HomeEntity.nums[2]) * HomeEntity.nums[3] + (MathUtils.randomInt((LevelMap.mapWidth - FieldScreen.cachedLevel - FieldScreen.playerLevel - HomeEntity.nums[4]) * HomeEntity.nums[5]) << HomeEntity.nums[6]), HomeEntity.nums[7] + (MathUtils.randomInt(HomeEntity.nums[8]) << HomeEntity.nums[6]));
    }

    // Packs every four characters of the decoded text into one int.
    private static void initNumbers() {
        if (guard != guard) {
            int value = guard;
        }
        String ep = HomeEntity.numsText;
        int cnt = ep.length() / 4;
        HomeEntity.nums = new int[cnt];
        for (int i = 0; i < cnt; i++) {
            HomeEntity.nums[i] = (ep.charAt(i * 4) << 24) | (ep.charAt(i * 4 + 1) << 16) | (ep.charAt(i * 4 + 2) << 8) | ep.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void initPosition() {
        if (guard != guard) {
            int value = guard;
        }
        if (this.dead) {
            // Assigns the shared home object itself, not a copy, so any change made through
            // position also moves home for every instance.
            this.stepSize = HomeEntity.nums[6];
            this.position = HomeEntity.home;
        } else {
            this.position = new Position(HomeEntity.nums[10] + (MathUtils.randomInt(HomeEntity.nums[11]) << HomeEntity.nums[6]), HomeEntity.nums[3] + (MathUtils.randomInt(HomeEntity.nums[12]) << HomeEntity.nums[6]));
        }
    }

    @Override
    public final void resetMovement() {
        if (guard != guard) {
            int value = guard;
        }
        // The random roll only applies while the creature is live, so a homeward creature never
        // gets this cooldown.
        if (!this.dead && MathUtils.randomAngle(HomeEntity.nums[6]) == 0) {
            this.cooldown = HomeEntity.nums[13];
        }
        // Arrival test uses home.row/col against posX/posY. It runs before super.resetMovement so
        // the superclass sees the updated dead, visible and cooldown values in the same call.
        if (this.dead && MathUtils.distance(HomeEntity.home.row, HomeEntity.home.col, this.posX, this.posY) < HomeEntity.nums[14]) {
            this.dead = (HomeEntity.nums[0] != 0);
            this.visible = (HomeEntity.nums[0] != 0);
            this.cooldown = HomeEntity.nums[13];
            ((FieldScreen) FieldScreen.getInstance()).creditItem(HomeEntity.homeLevel, this.turnCount);
        }
        super.resetMovement();
    }

    @Override
    public final void onArrive() {
        if (guard != guard) {
            int value = guard;
        }
        // Replaced at once by initPosition in both of its branches.
        this.position = new Position();
        this.initPosition();
    }

    private static void initStrings() {
        if (guard != guard) {
            int value = guard;
        }
        // Must run before initNumbers, which reads numsText.
        HomeEntity.numsText = decode(new byte[]{});
    }

    static {
        // Order matters: the strings feed the number table, and the two static fields read nums.
        initStrings();
        initNumbers();
        HomeEntity.homeIndex = (byte) HomeEntity.nums[0];
        HomeEntity.homeLevel = (short) HomeEntity.nums[9];
    }
}
