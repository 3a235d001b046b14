/*
 * Calls FieldScreen.setModeOn for its owner with a one-byte constant and the shared
 * FieldScreen.pendingCellIndex. The constant is KEY[0], which the static initializer unpacks from
 * a string decoded at class load, so initStrings has to run before clinit.
 */
package unnamed;

final class ValueSender implements Action {
    private static int TABLE_SIZE;
    private static String ENCODED_STRINGS;
    private static int[] KEY;
    private FieldScreen owner;

    ValueSender(FieldScreen owner) {
        this.owner = owner;
    }

    private static void clinit() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        // every int is packed from four consecutive chars
        String packed = ENCODED_STRINGS;
        int count = packed.length() / 4;
        KEY = new int[count];

        for (int i = 0; i < count; i++) {
            KEY[i] = packed.charAt(i * 4) << 24
                | packed.charAt(i * 4 + 1) << 16
                | packed.charAt(i * 4 + 2) << 8
                | packed.charAt(i * 4 + 3);
        }
    }

    static {
        initStrings();
        clinit();
    }

    private static void initStrings() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        // Six bytes give four payload bytes ahead of the checksum, enough for one KEY entry if
        // each byte becomes one char.
        ENCODED_STRINGS = decode(new byte[]{-84, -49, 61, 105, 0, 1});
    }

    @Override
    public final void execute() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        // The cast keeps only the low eight bits, so a KEY[0] of 258 would be passed as 2.
        FieldScreen.setModeOn(this.owner, (byte)KEY[0], FieldScreen.pendingCellIndex);
    }

    private static String decode(byte[] data) {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        int length = data.length - 2;
        byte[] plain = new byte[length];
        byte[] key = new byte[]{};

        for (int i = 0; i < length; i++) {
            plain[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;

        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (plain[i] & 255) & 65535;
        }

        // the last two bytes hold the checksum of the decoded text
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            // An empty result leaves KEY with no entries, so KEY[0] in execute would throw
            // ArrayIndexOutOfBoundsException.
            return "";
        }

        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
