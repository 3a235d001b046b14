/*
 * Runs a scripted move in which an image travels across the level while the player is frozen, then
 * hands control back. start loads the image, locks the camera, freezes the player and sets the
 * column, speed, distance and timer. update is then called once per tick: it decreases column,
 * shrinks the step whenever frameTimer reaches a threshold and, when the distance hits zero,
 * places the player at the final column and may begin a tutorial sequence. render draws the image
 * with a bobbing offset. active, landed, state and mode are static, so all instances share them,
 * and every numeric constant comes from the ints table built by the static initializer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class Player2 {

    private int column;
    private int speed;
    /**
     * Set by update once the command has been sent in mode ints[0], so it is sent only once per
     * run; start clears it again.
     */
    private static boolean landed;
    public static boolean active;
    public static Position camera;
    private Image image;
    private int frameTimer;
    private static byte state;
    /**
     * Used both as the per-tick step subtracted from column and as the countdown whose reaching
     * zero ends the move.
     */
    private int remainingDistance;
    private static String intData;
    private static byte mode;
    private static int[] ints;
    private static int opaque;
    private static String emptyText;
    /**
     * Vertical base in step units; render multiplies it by stepSize and lifts the image by its own
     * height so its bottom sits on this row.
     */
    private int baseY;

    // Decodes an encoded byte array; the last two bytes hold a checksum, "" is returned on mismatch
    private static String decodeString(byte[] data) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        int len = data.length - 2;
        byte[] buffer = new byte[len];
        byte[] noise = new byte[] {
                
        };
        // Each byte is XORed with (i*13)&0xFF and one noise byte, then another noise byte is
        // subtracted, all kept to 0..255 by the masks.
        for (int i = 0; i < len; ++i) {
            buffer[i] = (byte)(((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (noise[(i * 7 + 3) & 0xF] & 0xFF)) - (noise[i & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; ++i) {
            // A 16-bit rolling hash over the decoded bytes; for decoded bytes 1 and 2 it gives 1,
            // then 1*31+2 = 33.
            checksum = (checksum * 31 + (buffer[i] & 0xFF)) & 0xFFFF;
        }
        // The checksum is stored big-endian in the two trailing bytes, which are not part of the
        // text.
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

    public final void start(byte newMode) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        if (!active && ((Mover)GameMidlet.player).state != ints[0]) {
            ImageArchive.open(Strings.imagePack);
            image = ImageArchive.getImage(emptyText);
            // The image is kept in the field, so the archive can be released right after fetching
            // it.
            ImageArchive.release();
            mode = newMode;
            if (newMode == ints[1]) {
                // The chained assignment gives currentX and currentY the same value.
                Camera.getInstance().currentX = Camera.getInstance().currentY = camera.row * BaseScreen3.stepSize - GameState.borderWidth - ints[2];
            }
            // By operator precedence only the chosen bottom term is divided by stepSize; the map
            // height in pixels and ints[4]*stepSize are added undivided.
            baseY = LevelMap.mapHeight * LevelMap.tileSize + (GameState.useBottom != 0 ? GameState.bottomHeight : ints[3]) / BaseScreen3.stepSize + ints[4] * BaseScreen3.stepSize;
            column = camera.row + ints[2];
            // speed and remainingDistance start equal, so the first timer increment in update is
            // abs(speed - speed/ints[7]).
            remainingDistance = speed = ints[5];
            frameTimer = ints[3];
            state = (byte)ints[1];
            active = ints[1] != 0;
            GameMidlet.player.setState((byte)ints[0]);
            Camera.locked = ints[1] != 0;
            landed = ints[3] != 0;
            if (mode == ints[1]) {
                ((Mover)GameMidlet.player).flagged = ints[1] != 0;
            }
        }
    }

    // Packs every four characters of the decoded text into one int
    private static void initInts() {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String s = intData;
        // Characters past the last full group of four are dropped; a 10-character string yields 2
        // ints.
        int n = s.length() / 4;
        ints = new int[n];
        for (int i = 0; i < n; ++i) {
            // Each char is shifted by 24, 16, 8 or 0 bits; chars 0, 1, 0, 2 give (1<<16)|2 =
            // 65538, while chars above 0xFF overlap the next field.
            ints[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        emptyText = decodeString(new byte[] {
        });
        byte[] _strBuf = new byte[70];
        _strBuf[0] = 34;
        _strBuf[1] = 62;
        _strBuf[2] = 76;
        _strBuf[3] = (byte)136;
        _strBuf[4] = (byte)221;
        _strBuf[5] = 30;
        _strBuf[6] = (byte)246;
        _strBuf[7] = 23;
        _strBuf[8] = (byte)193;
        _strBuf[9] = (byte)144;
        _strBuf[10] = 4;
        _strBuf[11] = 42;
        _strBuf[12] = (byte)230;
        _strBuf[13] = 54;
        _strBuf[14] = (byte)193;
        _strBuf[15] = 110;
        _strBuf[16] = (byte)183;
        _strBuf[17] = 47;
        _strBuf[18] = 123;
        _strBuf[19] = (byte)155;
        _strBuf[20] = 42;
        _strBuf[21] = (byte)143;
        _strBuf[22] = 107;
        _strBuf[23] = (byte)186;
        _strBuf[24] = (byte)145;
        _strBuf[25] = (byte)160;
        _strBuf[26] = (byte)212;
        _strBuf[27] = 12;
        _strBuf[28] = 22;
        _strBuf[29] = (byte)230;
        _strBuf[30] = (byte)242;
        _strBuf[31] = 66;
        _strBuf[32] = (byte)199;
        _strBuf[33] = 95;
        _strBuf[34] = 43;
        _strBuf[35] = (byte)165;
        _strBuf[36] = (byte)250;
        _strBuf[37] = 127;
        _strBuf[38] = (byte)155;
        _strBuf[39] = 97;
        _strBuf[40] = (byte)161;
        _strBuf[41] = (byte)240;
        _strBuf[42] = (byte)164;
        _strBuf[43] = 114;
        _strBuf[44] = 70;
        _strBuf[45] = (byte)214;
        _strBuf[46] = 34;
        _strBuf[47] = (byte)175;
        _strBuf[48] = 23;
        _strBuf[49] = (byte)143;
        _strBuf[50] = 27;
        _strBuf[51] = (byte)128;
        _strBuf[52] = (byte)138;
        _strBuf[53] = 47;
        _strBuf[54] = (byte)203;
        _strBuf[56] = 113;
        _strBuf[58] = 116;
        _strBuf[59] = 87;
        _strBuf[60] = 118;
        _strBuf[61] = (byte)134;
        _strBuf[62] = 82;
        _strBuf[63] = (byte)233;
        _strBuf[64] = 39;
        _strBuf[65] = (byte)191;
        _strBuf[66] = (byte)203;
        _strBuf[67] = 122;
        _strBuf[68] = 85;
        _strBuf[69] = (byte)131;
        // intData must be set here before initInts reads it, which is why the static block calls
        // initStrings first.
        intData = decodeString(_strBuf);
    }

    public final void update() {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        // The landing command is considered only when state and mode match, and is then sent only
        // in mode ints[0].
        if (state == ints[1] && mode == ints[1] || state == ints[0] && mode == ints[0]) {
            if (mode == ints[0]) {
                if (!landed) {
                    ActionSender.getInstance().sendCommand(ints[6]);
                    ((Mover)GameMidlet.player).flagged = ints[1] != 0;
                    landed = ints[1] != 0;
                }
            }
        }
        // The step shrinks as remainingDistance is reduced, so column changes by less on later
        // ticks.
        column -= remainingDistance;
        frameTimer += MathUtils.abs(speed - remainingDistance / ints[7]);
        if (frameTimer >= ints[4]) {
            frameTimer = ints[3];
            // state is the byte set by start, so each threshold crossing reduces the step by that
            // amount; the move ends only when the result is exactly zero.
            remainingDistance -= state;
            if (remainingDistance == 0) {
                state = (byte)ints[0];
                speed = ints[6];
                // The player reappears at the image's final column and the camera's col, after
                // which the player state, camera lock and flag are restored.
                GameMidlet.player.setPosition(column, camera.col);
                GameMidlet.player.setState((byte)ints[3]);
                Camera.locked = ints[3] != 0;
                ((Mover)GameMidlet.player).flagged = ints[3] != 0;
                if (GameState.loaded && GameFacade4.getInstance().isConnected()) {
                    // Only the first matching level branch starts a tutorial, and only when the
                    // game is loaded and the facade reports a connection.
                    if (LevelMap.levelIndex == ints[8]) {
                        (GameState.tutorial = new MapScreen()).advanceSequenceA();
                    } else if (mode == ints[1] && LevelMap.levelIndex == ints[9]) {
                        (GameState.tutorial = new MapScreen()).startSequenceD(GameScreen2.instance);
                    } else if (LevelMap.levelIndex == ints[10] && MapScreen.stepF < ints[6]) {
                        (GameState.tutorial = new MapScreen()).advanceSequenceF();
                    } else if (mode == ints[1] && LevelMap.levelIndex == ints[11]) {
                        (GameState.tutorial = new MapScreen()).advanceSequenceB();
                    }
                }
            }
        }
        // Once the image's column plus a margin, in pixels, is left of the camera's x, the move
        // becomes inactive, and in mode ints[0] an event is fired.
        if ((column + ints[12]) * BaseScreen3.stepSize < Camera.getInstance().currentX) {
            active = ints[3] != 0;
            if (mode == ints[0]) {
                GameState.fireEvent();
            }
        }
    }

    public final void render(Graphics g) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        int frame = ints[3];
        // While the step is still above ints[1], the vertical offset alternates with the global
        // frame counter, making the image bob; afterwards it stays at ints[3].
        if (remainingDistance > ints[1]) {
            frame = GameState.frameCounter % ints[13] < ints[14] ? ints[1] : ints[3];
        }
        g.drawImage(image, column * BaseScreen3.stepSize, (baseY + frame) * BaseScreen3.stepSize - image.getHeight(), ints[15]);
    }

    static {
        initStrings();
        initInts();
        active = ints[3] != 0;
        landed = ints[3] != 0;
    }
}
