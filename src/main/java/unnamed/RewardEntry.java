/*
 * Shows one reward in a menu: a title, two Unit labels side by side, the item's sprite with an
 * optional bonus line and status bar, then a description below. Every position is derived from the
 * screen width, font line heights and the ints table, which the static initializer decodes before
 * any instance draws. draw builds the rows top to bottom, each row depending on the one above, so
 * a change in one height moves everything below it. onTick resets the icon label each tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RewardEntry extends MenuItem {
    private final byte bonusPercent;
    private static String intText;
    private final Unit nameLabel;
    private final byte bonusBase;
    private final Unit iconLabel;
    private final short itemId;
    private static int[] ints;
    private static int opaque;
    private final String description;
    private final String title;

    // Decodes an encoded byte array; the last two bytes hold a checksum, "" is returned on mismatch
    private static String decodeString66(byte[] data) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        int len = data.length - 2;
        byte[] buffer = new byte[len];
        byte[] noise = new byte[] {
                
        };
        for (int i = 0; i < len; ++i) {
            buffer[i] = (byte)(((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (noise[(i * 7 + 3) & 0xF] & 0xFF)) - (noise[i & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; ++i) {
            checksum = (checksum * 31 + (buffer[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(buffer, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        byte[] _strBuf = new byte[42];
        _strBuf[0] = 126;
        _strBuf[2] = 3;
        _strBuf[3] = (byte)187;
        _strBuf[4] = (byte)246;
        _strBuf[5] = 19;
        _strBuf[6] = 13;
        _strBuf[7] = 98;
        _strBuf[8] = (byte)159;
        _strBuf[9] = 44;
        _strBuf[10] = (byte)207;
        _strBuf[11] = (byte)242;
        _strBuf[12] = (byte)235;
        _strBuf[13] = (byte)239;
        _strBuf[14] = (byte)225;
        _strBuf[15] = 65;
        _strBuf[16] = (byte)174;
        _strBuf[17] = (byte)208;
        _strBuf[18] = (byte)243;
        _strBuf[19] = 21;
        _strBuf[20] = (byte)198;
        _strBuf[21] = 67;
        _strBuf[22] = 93;
        _strBuf[23] = 19;
        _strBuf[24] = (byte)136;
        _strBuf[25] = (byte)223;
        _strBuf[26] = 90;
        _strBuf[27] = (byte)250;
        _strBuf[28] = 94;
        _strBuf[29] = (byte)248;
        _strBuf[30] = (byte)150;
        _strBuf[31] = 92;
        _strBuf[32] = (byte)222;
        _strBuf[33] = (byte)160;
        _strBuf[34] = (byte)163;
        _strBuf[35] = 34;
        _strBuf[36] = 22;
        _strBuf[37] = (byte)179;
        _strBuf[38] = (byte)173;
        _strBuf[39] = (byte)253;
        _strBuf[40] = (byte)163;
        _strBuf[41] = 29;
        // Must run before initInts, which reads intText; the static block keeps that order.
        intText = decodeString66(_strBuf);
    }

    // Packs every four characters of the decoded text into one int
    private static void initInts() {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String s = intText;
        // A trailing group of fewer than four characters adds no int.
        int n = s.length() / 4;
        ints = new int[n];
        for (int i = 0; i < n; ++i) {
            ints[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    RewardEntry(GameScreen2 screen, String label, Action action, String title, Unit nameLabel, Unit iconLabel, short itemId, byte bonusPercent, byte bonusBase, String description) {
        // The base item gets only the label and null; the title, labels, item id, bonuses and
        // description are held here for draw.
        super(label, null);
        this.title = title;
        this.nameLabel = nameLabel;
        this.iconLabel = iconLabel;
        this.itemId = itemId;
        this.bonusPercent = bonusPercent;
        this.bonusBase = bonusBase;
        this.description = description;
    }

    @Override
    public final void onTick() {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        iconLabel.reset();
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        int row = ints[0] * BaseScreen3.stepSize;
        GameState.font.drawText(g, title, GameState.screenWidth / ints[1] - ints[2], row, ints[1]);
        // The label row sits below the title by the name label's frameIndex, one font line and
        // ints[0] steps, matching the gap used above the title.
        int iconRow = row + (nameLabel.frameIndex + GameState.font.getLineHeight() + ints[0] * BaseScreen3.stepSize);
        nameLabel.render(g, GameState.screenWidth / ints[3] - ints[2], iconRow, ints[4] != 0);
        // The icon label's x is the name label's column multiplied by ints[5], placing the two
        // side by side on the same row.
        iconLabel.render(g, GameState.screenWidth / ints[3] * ints[5] - ints[2], iconRow, ints[4] != 0);
        SpriteImage sprite;
        // The sprite and the bonus section are drawn only when the cached sprite's flags differ
        // from ints[6].
        if ((sprite = GameData.getTimedCacheA(itemId)).flags != ints[6]) {
            g.drawImage(sprite.image, GameState.screenWidth / ints[1] - ints[2], iconRow - nameLabel.frameIndex / ints[1], ints[5]);
            if (bonusPercent > 0) {
                // Builds text such as "5+10%" for bonusPercent 5 and bonusBase 10; nothing is
                // drawn when bonusPercent is zero or negative.
                GameState.smallFont.drawText(g, "" + bonusPercent + "+" + bonusBase + "%", GameState.screenWidth / ints[1] - ints[2], iconRow, ints[1]);
                // iconRow is advanced only when the bonus line is drawn, so the status bar and the
                // description move down by one small-font line.
                iconRow = iconRow + GameState.smallFont.getLineHeight();
                GameScreen2.drawStatusBar(g, "", GameState.screenWidth / ints[1] - ints[7], iconRow, bonusBase);
            }
        }
        // Shifting the small-font line height left by ints[4] multiplies it by two to the power
        // ints[4], giving the gap above the description.
        int descRow = iconRow + (GameState.smallFont.getLineHeight() << ints[4]);
        GameState.font.drawText(g, description, GameState.screenWidth / ints[1] - ints[2], descRow - ints[8], ints[1]);
    }

    static {
        initStrings();
        initInts();
    }
}
