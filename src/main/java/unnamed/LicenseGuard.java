/*
 * Gates a periodic action on the public licensed flag and on the task at the head of TaskRunner2.
 * isEnabled combines the two, markChecked stamps lastCheck with the current time, and tick fires
 * once more than nextDelay has passed since that stamp. When tick fires it draws a new random
 * delay and calls GameActions with the screen size. tick never updates lastCheck itself, so the
 * spacing between firings depends on markChecked being called. The constants come from a table
 * unpacked at class load.
 */
package unnamed;

import java.util.Random;

public final class LicenseGuard {
    private static long lastCheck;
    /**
     * Starts at zero, so the first tick after lastCheck has passed it fires.
     */
    private static long nextDelay;
    private static final Random random = new Random();
    public static boolean licensed;
    private static String encodedStrings;
    private static int opaqueInt;
    private static int[] numbers;

    static {
        initEncodedStrings();
        initNumbers();
    }

    public static boolean isEnabled() {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        Task task = TaskRunner2.peek();

        // Enabled only while licensed and the head task is absent or ready.
        if (licensed && (task == null || task.isReady())) {
            return numbers[0] != 0;
        }

        return numbers[1] != 0;
    }

    private static void initNumbers() {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        // Every four chars of the decoded table form one int.
        String str = encodedStrings;
        int count = str.length() / 4;
        numbers = new int[count];

        for (int i = 0; i < count; i++) {
            numbers[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3);
        }
    }

    public static void markChecked() {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        if (isEnabled()) {
            lastCheck = System.currentTimeMillis();
        }
    }

    public static void tick(long now) {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        if (isEnabled() && now - lastCheck > nextDelay) {
            // New wait: numbers[0] plus a random value below numbers[2], scaled by numbers[3] and
            // offset by numbers[4].
            nextDelay = (numbers[0] + random.nextInt(numbers[2])) * numbers[3] + numbers[4];
            GameActions game = GameActions.instance;
            int left = game.getHeight();
            int right = game.getWidth();
            game.notifyGame(left, right);
            game.sendRect(left, right, numbers[5], numbers[1]);
        }
    }

    /**
     * Same decoding and 16-bit checksum scheme as EntryEditor's decodeString; a mismatch returns
     * an empty string.
     */
    private static String decodeString(byte[] data) {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] mask = new byte[]{};

        for (int i = 0; i < len; i++) {
            int v = data[i] & 255;
            int t = (i * 13) & 255;
            int m = mask[(i * 7 + 3) & 15] & 255;
            v ^= t;
            v ^= m;
            v -= mask[i & 15] & 255;
            decoded[i] = (byte) (v & 255);
        }

        int hash = 0;

        for (int i = 0; i < len; i++) {
            hash = ((hash * 31) + (decoded[i] & 255)) & 0xFFFF;
        }

        // The last two bytes hold the checksum of the decoded text.
        int expected = ((data[len] & 255) << 8) | (data[len + 1] & 255);

        if (hash != expected) {
            return "";
        }

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initEncodedStrings() {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        byte[] data = new byte[]{};
        encodedStrings = decodeString(data);
    }
}
