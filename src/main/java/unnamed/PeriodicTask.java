/*
 * A Task that sends GameFacade3.sendPointer with a stored position and variant at most once per
 * intervalMs, adding N[1] to its count after each send. Once the count reaches limit it shows a
 * count message and pops itself from TaskRunner2. start builds it from the active handler after
 * calling stopAll, or sends an error request when there is no handler. Its strings and the table N
 * come from encoded arrays decoded in the static block.
 */
package unnamed;

public final class PeriodicTask extends Task {

    private static String NUMBERS3;
    private static int[] N;
    /**
     * Minimum gap between two sends, in milliseconds.
     */
    private static final long intervalMs = 1000L;

    // NUMBERS3 の 4 文字ごとを 1 つの int に展開する
    private static void initNumbers6() {
        String s = NUMBERS3;
        int len = s.length() / 4;
        N = new int[len];
        for (int i2 = 0; i2 < len; i2++) {
            N[i2] = s.charAt(i2 * 4) << 24 | s.charAt(i2 * 4 + 1) << 16 | s.charAt(i2 * 4 + 2) << 8
                    | s.charAt(i2 * 4 + 3);
        }
    }

    private static String prefixA3;
    private static String prefixB3;
    private static String suffix;
    private static String countPrefix;
    private static String errorMessage;

    static {
        initStrings3();
        initNumbers6();
    }

    private int posX;
    private String label;
    private int variant;
    private int limit;
    private int count;
    /**
     * Starts at 0, so the first update after construction sends at once.
     */
    private long nextTickTime;

    PeriodicTask(int posX, String label, int variant, int limit) {
        this.posX = posX;
        this.label = label;
        this.variant = variant;
        this.limit = limit;
    }

    public static void start(int variant, int limit) {
        Mover me = GameFacade3.instance.getHandler();
        if (me == null) {
            MessageHelper.sendRequest(errorMessage);
            return;
        }
        // stopAll runs before schedule; reversing them would subject the new task to stopAll too.
        TaskRunner2.stopAll();
        // The position passed to sendPointer is the handler's turnCount.
        TaskRunner2.schedule(new PeriodicTask(me.turnCount, me.label, variant, limit));
    }

    @Override
    protected void update() {
        // Checked before the time test, so a limit of 0 or less finishes without sending anything.
        if (count >= limit) {
            MessageHelper.showMessage(new StringBuilder(countPrefix).append(count).append(suffix).toString());
            TaskRunner2.pop();
            return;
        }
        long now = System.currentTimeMillis();
        if (now >= nextTickTime) {
            GameFacade3.instance.sendPointer(posX, variant);
            // If N[1] were 2 with limit 5, sends happen at counts 0, 2 and 4, and the task reports
            // 6; a step of 0 never finishes.
            count += N[1];
            touch();
            // Measured from now rather than the old deadline, so late updates push later sends
            // back instead of bunching them.
            nextTickTime = now + intervalMs;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    private static void initStrings3() {
        // errorMessage must be decoded before start can use it.
        errorMessage = decodeString53(new byte[]{0, 49, -91, 116, -44, -35, -45, -125, -26, -26, 77, 124, 96, -42, -23, -10, -68, -126, 0, -74, 94, 90, 8, -43, 84, -78, 79, -8, -107, -23, -58, 126, 21, 105, 69, 79, -38, -5, -58, 125, 48, 43, -26, 59, 24, 119, -38, -114, -62, -93, 111, 31, -112, -85, -106, 121, -27, 19, -125, 33});
        prefixA3 = decodeString53(new byte[]{0, 49, 74, 97, -44, -15, -53});
        prefixB3 = decodeString53(new byte[]{});
        suffix = decodeString53(new byte[]{});
        countPrefix = decodeString53(new byte[]{});
        NUMBERS3 = decodeString53(new byte[]{});
    }

    // 難読化された文字列を復号する。チェックサム不一致時は空文字列を返す
    private static String decodeString53(byte[] data) {
        // The last two bytes give the expected 16-bit checksum; a mismatch gives an empty string.
        int length = data.length - 2;
        byte[] result = new byte[length];
        byte[] keyTable = new byte[]{};
        for (int i = 0; i < length; i++) {
            int enc = data[i] & 0xFF;
            int step = i * 13 & 0xFF;
            int keyIndex = (i * 7 + 3) & 0xF;
            int keyByte = keyTable[keyIndex] & 0xFF;
            int decrypted = (enc ^ step ^ keyByte) - (keyTable[i & 0xF] & 0xFF);
            result[i] = (byte) (decrypted & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (result[i] & 0xFF);
            checksum &= 0xFFFF;
        }
        int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(result, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        // prefixA3 is chosen when variant equals N[0], otherwise prefixB3.
        return (variant == N[0] ? prefixA3 : prefixB3) + label + " " + limit + suffix;
    }
}
