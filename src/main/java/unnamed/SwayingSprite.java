/*
 * A map sprite that glides toward a target point, rises and settles through a vertical sway
 * offset, and bobs while painted. attachTo and place set the starting point, target, phase, speed
 * and sway. reset then advances one step per call according to phase, and may remove the sprite
 * from LevelMap. paint draws a base image at the position and the item or icon above it, lifted by
 * sway and a bob offset that it advances on every draw. The class static block decodes the
 * constant text into the nums table before any instance is created.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SwayingSprite extends Mover {

    public byte mode;
    public short spriteId;
    private byte swayPos;
    private byte swayDir;
    private byte swayStep;
    private byte phase;
    /**
     * Vertical lift in pixels subtracted from the drawn y; grows while rising and shrinks while
     * settling.
     */
    private short sway;
    private byte speed;
    public int spawnTime;
    public int targetX;
    public int targetY;
    private static int[] nums;
    private static String numsText;
    private static int guard;

    public SwayingSprite() {
        this.swayStep = (byte) SwayingSprite.nums[0];
        this.kind = (byte) SwayingSprite.nums[1];
    }

    public SwayingSprite(byte mode, short spriteId, int spawnTime) {
        this.swayStep = (byte) SwayingSprite.nums[0];
        this.spawnTime = spawnTime;
        this.kind = (byte) SwayingSprite.nums[1];
        this.mode = mode;
        this.spriteId = spriteId;
        this.swayDir = (byte) SwayingSprite.nums[2];
        final Sprite2 item = GameData.getItem(this.spriteId);
        // The frame is only taken from the rects table when the item's image index is inside it.
        if (item.imageIndex < GameData.rects.length) {
            this.frameIndex = GameData.rects[item.imageIndex].srcHeight;
        }
        // Random starting point in the bob.
        this.swayPos = (byte) MathUtils.randomInt(SwayingSprite.nums[3]);
    }

    // Packs every four characters of the decoded text into one int.
    private static void init() {
        if (guard != guard) {
            int value = guard;
        }
        final String ep = SwayingSprite.numsText;
        final int cnt = ep.length() / 4;
        SwayingSprite.nums = new int[cnt];
        for (int i = 0; i < cnt; ++i) {
            SwayingSprite.nums[i] = (ep.charAt(i * 4) << 24) | (ep.charAt(i * 4 + 1) << 16) | (ep.charAt(i * 4 + 2) << 8) | ep.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void reset() {
        if (guard != guard) {
            int value = guard;
        }
        // Phase is compared with literal cases, but it is assigned from nums entries elsewhere.
        switch (this.phase) {
            case 0:
            case 1: {
                // Each call moves the remaining distance shifted right by nums[4]; with a shift of
                // 2, a gap of 40 closes by 10.
                this.posX += (short) (this.targetX - this.posX >> SwayingSprite.nums[4]);
                this.posY += (short) (this.targetY - this.posY >> SwayingSprite.nums[4]);
                // While speed stays at or above nums[5], sway grows by a shrinking amount, so the
                // lift slows down.
                if (this.speed >= SwayingSprite.nums[5]) {
                    this.sway += this.speed;
                    this.speed -= (byte) SwayingSprite.nums[0];
                }
                // Either axis being close is enough, but sway must also have dropped to nums[0] or
                // below before the sprite snaps to the target.
                if ((MathUtils.abs(this.posX - this.targetX) < SwayingSprite.nums[6] || MathUtils.abs(this.posY - this.targetY) < SwayingSprite.nums[6]) && this.sway <= SwayingSprite.nums[0]) {
                    this.posX = this.targetX;
                    this.posY = this.targetY;
                    this.sway = (short) SwayingSprite.nums[2];
                    this.speed = (byte) SwayingSprite.nums[2];
                    if (this.phase == SwayingSprite.nums[0]) {
                        // The sprite is removed from the map, yet its phase is still updated
                        // below.
                        LevelMap.removeSprite(this);
                    }
                    this.phase = (byte) SwayingSprite.nums[4];
                    break;
                }
                break;
            }
            case 3: {
                this.sway += (short) SwayingSprite.nums[7];
                // The sprite keeps rising by nums[7] per call and is removed once sway passes
                // nums[8].
                if (this.sway > SwayingSprite.nums[8]) {
                    LevelMap.removeSprite(this);
                    break;
                }
                break;
            }
            case 4: {
                if (this.sway > 0) {
                    // Speed grows each call, so the descent accelerates until sway reaches zero or
                    // below.
                    this.sway -= this.speed;
                    this.speed += (byte) SwayingSprite.nums[0];
                    break;
                }
                this.sway = (short) SwayingSprite.nums[2];
                this.phase = (byte) SwayingSprite.nums[4];
                break;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (guard != guard) {
            int value = guard;
        }
        // The base image stays at the ground position; only the item above it moves with sway and
        // the bob.
        g.drawImage(LevelMap.hudImage, this.posX, this.posY + SwayingSprite.nums[0], SwayingSprite.nums[9]);
        if (this.mode == 0) {
            GameData.getItem(this.spriteId).drawAt(g, this.posX, this.posY + this.swayPos / SwayingSprite.nums[3] - this.sway, SwayingSprite.nums[2], SwayingSprite.nums[9]);
        } else {
            // frameIndex is refreshed from the cached height on every paint in this mode.
            this.frameIndex = (short) (GameData.getTimedCacheA(this.spriteId).height + SwayingSprite.nums[3]);
            GameData.drawIcon(g, this.spriteId, this.posX, this.posY + this.swayPos / SwayingSprite.nums[3] - this.sway, SwayingSprite.nums[9]);
        }
        // Painting itself drives the bob: swayPos advances by swayStep and reverses at ±nums[3].
        // The drawn offset is divided by nums[3], which keeps the bob smaller than swayPos.
        this.swayPos += this.swayStep;
        if (MathUtils.abs(this.swayPos) >= SwayingSprite.nums[3]) {
            this.swayStep = (byte) -this.swayStep;
        }
    }

    static {
        // initStrings must run first, since init parses numsText.
        initStrings();
        init();
    }

    private static void initStrings() {
        if (guard != guard) {
            int value = guard;
        }
        SwayingSprite.numsText = decode(new byte[]{});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decode(byte[] obf) {
        if (guard != guard) {
            int value = guard;
        }
        final int N = obf.length - 2;
        final byte[] buf = new byte[N];
        final byte[] key = {};
        for (int i = 0; i < N; ++i) {
            final int mask = ((i * 13) & 0xFF) ^ ((key[(i * 7 + 3) & 0xF]) & 0xFF);
            final int kb = ((key[i & 0xF]) & 0xFF);
            // Each byte is the input XORed with a mask, minus a key byte, modulo 256. Then a
            // 16-bit ×31 hash is checked against the two trailing bytes, stored high byte first.
            buf[i] = (byte) (((((int) (obf[i] & 0xFF)) ^ mask & 0xFF) - (kb & 0xFF)) & 0xFF);
        }
        int cs = 0;
        for (int i = 0; i < N; ++i) {
            cs = (cs * 31 + (int) (buf[i] & 0xFF)) & 0xFFFF;
        }
        final int stored = ((((int) (obf[N] & 0xFF)) << 8) | ((int) (obf[N + 1] & 0xFF)));
        if (cs != stored) {
            return "";
        }
        try {
            return new String(buf, 0, N, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void attachTo(int leader) {
        if (guard != guard) {
            int value = guard;
        }
        // The leader's position is copied once; later moves of the leader do not update the
        // target.
        final Sprite sprite = LevelMap.findSpriteById(leader);
        if (sprite != null) {
            this.targetX = sprite.posX;
            this.targetY = sprite.posY;
            this.phase = (byte) SwayingSprite.nums[0];
            this.sway = (short) SwayingSprite.nums[2];
        } else {
            this.sway = (short) SwayingSprite.nums[2];
            this.phase = (byte) SwayingSprite.nums[7];
        }
        // Both branches start with the same speed.
        this.speed = (byte) SwayingSprite.nums[10];
    }

    public final void place(int leader, short x, short y) {
        if (guard != guard) {
            int value = guard;
        }
        // nums[11] acts as a "no leader" value: the sprite is placed directly at (x, y).
        if (leader == SwayingSprite.nums[11]) {
            this.posX = x;
            this.posY = y;
            this.phase = (byte) SwayingSprite.nums[4];
        } else {
            final Sprite sprite = LevelMap.findSpriteById(leader);
            // With a leader, the sprite starts on the leader and glides to (x, y). Without one, it
            // starts at (x, y) with sway nums[12].
            if (sprite != null) {
                this.posX = sprite.posX;
                this.posY = sprite.posY;
                this.phase = (byte) SwayingSprite.nums[2];
                this.speed = (byte) SwayingSprite.nums[10];
                this.sway = (short) SwayingSprite.nums[2];
            } else {
                this.phase = (byte) SwayingSprite.nums[6];
                this.posX = x;
                this.posY = y;
                this.sway = (short) SwayingSprite.nums[12];
                this.speed = (byte) SwayingSprite.nums[2];
            }
        }
        // Set after every branch, so reset always moves the sprite toward (x, y).
        this.targetX = x;
        this.targetY = y;
    }

}
