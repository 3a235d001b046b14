/*
 * Records a score and then hands control to another action, forming one link in an action chain.
 * The score value is the first int unpacked from an embedded byte table at class load, through
 * decodeBytes and then decodeNumbers.
 */
package unnamed;

final class ChainedAction implements Action
{
    private static int[] numbers;

    private static String s;

    static
    {
        initEncodedData();
        numbers = decodeNumbers();
    }

    private final Action next;
    private static int dummyFlag;

    ChainedAction(SoundPlayer player, Action nextAction)
    {
        // Only the following action is kept; execute delegates to it after its own step.
        this.next = nextAction;
    }

    @Override
    public final void execute() {
        if(dummyFlag != dummyFlag) {
            dummyFlag = dummyFlag;
        }
        // The save comes first, so the next action runs only after saveScore returns; if saveScore
        // throws, the chain stops here.
        GridScreen.getInstance().saveScore(numbers[0]);
        next.execute();
    }

    // Packs each group of four chars into one int.
    private static int[] decodeNumbers()
    {
        String data = s;

        // Characters past the last full group of four are ignored, and an empty string gives an
        // empty array.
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
        // The final two bytes are a big-endian 16-bit checksum over the decoded bytes, not
        // payload.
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
            // Each byte is XORed with 13 times its index and with one key byte, then has a second
            // key byte subtracted, all kept to 8 bits.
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
                        56, 24, -90, -15, 0, 100
                };

        s = decodeBytes(data);
    }
}
