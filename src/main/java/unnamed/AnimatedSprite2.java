/*
 * Draws one animated strip from a cached image, picking each frame from one of three built-in
 * frame sequences. Class loading decodes an embedded byte table into a string, unpacks that into
 * the numbers array, and then builds the sequence tables, so every constant the class uses comes
 * from numbers. Each instance keeps its own sequence, position and screen spot: nextFrame picks
 * frameValue from the current sequence, and paint blits that frame. Frame height and width are
 * static, so the most recently constructed sprite sets them for all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite2
{
    private static int[] numbers;

    private static String s;

    static
    {
        // The string must be decoded before decodeNumbers reads it, and numbers must exist before
        // any table index below is looked up.
        initEncodedData();
        numbers = decodeNumbers();

        // Each table maps a sequence position to a frame index, and both positions and frame
        // values are taken from numbers.
        int[][] tables = new int[numbers[9]][];

        int[] first = new int[numbers[10]];
        first[numbers[6]] = numbers[11];
        first[numbers[8]] = numbers[6];
        first[numbers[2]] = numbers[12];
        first[numbers[9]] = numbers[8];
        first[numbers[13]] = numbers[11];
        first[numbers[14]] = numbers[2];
        first[numbers[11]] = numbers[12];
        first[numbers[12]] = numbers[9];
        tables[numbers[6]] = first;

        int[] second = new int[numbers[10]];
        second[numbers[6]] = numbers[11];
        second[numbers[8]] = numbers[14];
        second[numbers[2]] = numbers[12];
        second[numbers[9]] = numbers[13];
        second[numbers[13]] = numbers[11];
        second[numbers[14]] = numbers[9];
        second[numbers[11]] = numbers[12];
        second[numbers[12]] = numbers[2];
        tables[numbers[8]] = second;

        int[] third = new int[numbers[10]];
        third[numbers[6]] = numbers[12];
        third[numbers[8]] = numbers[13];
        third[numbers[2]] = numbers[11];
        third[numbers[9]] = numbers[8];
        third[numbers[13]] = numbers[12];
        third[numbers[14]] = numbers[9];
        third[numbers[11]] = numbers[11];
        third[numbers[12]] = numbers[14];
        tables[numbers[2]] = third;

        // frameTables is declared below without an initializer, so this assignment is kept after
        // the static block finishes.
        frameTables = tables;
    }

    private static int[][] frameTables;
    private static int dummyFlag;
    /**
     * Shared by all instances and rewritten by every constructor call.
     */
    private static byte frameWidth;
    private static byte frameSize;

    private int sequenceId;
    private int sequencePos;
    private int frameValue;
    private int destX;
    private int destY;
    int fixedFrame;
    boolean stopped;

    // Packs each group of four chars into one int.
    private static int[] decodeNumbers()
    {
        String data = s;

        // Chars past the last full group of four are ignored, and an empty string gives an empty
        // array; chars 0,0,1,2 pack to 1*256+2 = 258.
        int count = data.length() / 4;
        int[] result = new int[count];

        for (int idx = 0; idx < count; idx++)
        {
            result[idx] = (
                    (data.charAt(idx * 4) << 24) |
                    (data.charAt(idx * 4 + 1) << 16) |
                    (data.charAt(idx * 4 + 2) << 8) |
                    data.charAt(idx * 4 + 3)
            );
        }

        return result;
    }

    // Decodes a packed byte table; a checksum mismatch yields an empty string.
    private static String decodeBytes(byte[] p)
    {
        // The final two input bytes hold a big-endian checksum and are not decoded.
        int outLen = p.length - 2;
        byte[] output = new byte[outLen];
        byte[] key = new byte[] {
        };

        for (int idx = 0; idx < outLen; ++idx)
        {

            int kIdx7 = ((idx * 7 + 3) & 0xF);
            int kIdx0 = (idx & 0xF);
            int val = p[idx] & 0xFF;

            int k1 = key[kIdx7] & 0xFF;
            int k2 = idx * 13 & 0xFF;
            int k3 = key[kIdx0] & 0xFF;

            int x = val ^ k2;
            int y = x ^ k1;
            int result = (y - k3) & 0xFF;

            output[idx] = (byte) result;
        }

        int hash = 0;
        for (int k = 0; k < outLen; k++)
        {
            int ch = output[k] & 0xFF;
            // Rolling hash kept to 16 bits: decoded bytes 1 then 2 give 1, then 1*31+2 = 33.
            hash = ((hash * 31) + ch) & 0xFFFF;
        }

        int expectedHash = ((p[outLen] & 0xFF) << 8) | (p[outLen + 1] & 0xFF);

        if (hash != expectedHash)
        {
            return "";
        }

        try
        {
            return new String(output, 0, outLen, "UTF-8");
        } catch (Exception ex)
        {
            return "";
        }
    }

    private static void initEncodedData() {
        if(dummyFlag != dummyFlag) {
            dummyFlag = dummyFlag;
        }

        byte[] data = new byte[]
                {
                        94, -101, -85, -68, 39, 0,
                        104, 66, 84, -54, 26, -90, 75, -93, -37, 76,
                        -114, 75, 88, 36, -46, -111, 123, -69, -55, -69,
                        -113, -75, -69, 115, -21, -128, -2, 59, 11, 127,
                        -57, -96, -56, 45, 52, -86, -70, 1, -21, 67, 59,
                        8, 46, -21, 59, 32, -73, -16, -104, -29, -28, 90,
                        106, -48, -37, 19, 75, 37, 36, -64
                };

        s = decodeBytes(data);
    }

    public AnimatedSprite2(int x, int y, int type, int frm, boolean paused)
    {
        this.destX = x;
        this.destY = y;

        this.sequenceId = type;
        this.fixedFrame = frm;
        this.stopped = paused;

        frameSize = (byte)numbers[0];
        frameWidth = (byte)numbers[1];

        // When BaseScreen3.stepSize equals numbers[2], both dimensions become numbers[3];
        // otherwise the two defaults above apply. Because the fields are static, this also changes
        // sprites built earlier.
        if(BaseScreen3.stepSize == numbers[2])
        {
            frameSize = (byte)numbers[3];
            frameWidth = (byte)numbers[3];
        }
    }

    public final void paint(Graphics g)
    {
        // A cached entry whose flags equal numbers[5] is skipped and nothing is drawn.
        if (GameData.getTimedCacheA((short)numbers[4]).flags == numbers[5])
        {
            return;
        }

        int width = frameWidth;
        // Frames are stacked vertically in the image, so with a frame size of 16, frame 3 starts
        // at row 48.
        int offsetY = frameValue * frameSize;
        int height = frameSize;

        g.drawRegion(
                GameData.getTimedCacheA((short)numbers[4]).image,
                numbers[6],
                offsetY,
                width,
                height,
                numbers[6],
                destX,
                destY,
                numbers[7]
        );
    }

    public final void nextFrame()
    {
        if (!stopped)
        {
            int gameTick = GameState.frameCounter;

            // The position advances only on ticks that are a multiple of numbers[2], which slows
            // the animation relative to the game tick.
            if (gameTick % numbers[2] == 0)
            {
                sequencePos = sequencePos + numbers[8];

                int len = AnimatedSprite2.frameTables[sequenceId].length;
                // Wraps once the next step would run past the table: with a step of 1 and 8
                // entries, position 7 becomes 8, which exceeds 7, so it resets to numbers[6].
                if (sequencePos > len - numbers[8])
                {
                    sequencePos = numbers[6];
                }
            }
            // Read on every call, not only on ticks where the position advanced.
            frameValue = AnimatedSprite2.frameTables[sequenceId][sequencePos];
        } else
        {
            frameValue = fixedFrame;
        }
    }
}
