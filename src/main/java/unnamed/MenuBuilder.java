/*
 * Replaces the current dialog with a form menu of text editors and labelled fields, then makes
 * that menu active. Labels, default values and the submit text are decoded into static strings at
 * class load, and the static initializer then unpacks the integer table KEY that supplies every
 * size and index here. execute closes the dialog, builds editors and a field table that share the
 * same KEY indices, and passes both to ListMenu with a submit item wrapping a SubmitFormCommand.
 */
package unnamed;

final class MenuBuilder implements Action {
    private static int TABLE_SIZE;
    private static String ENCODED_STRINGS;
    private static int[] KEY;
    private static String LABEL2;
    private static String LABEL3;
    private static String VALUE3;
    private static String VALUE5;
    private static String LABEL0;
    private static String SUBMIT_TEXT;
    private static String LABEL1;

    static {
        initStrings();
        clinit();
    }

    MenuBuilder(MapScreen2 screen) {
    }

    @Override
    public final void execute() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }
        GameState.closeDialog();

        TextEditor[] editors = new TextEditor[KEY[0]];

        // Starts at KEY[1], so any editor slot below that index stays null.
        for (int i = KEY[1]; i < KEY[0]; i++) {
            editors[i] = new TextEditor();
        }

        editors[KEY[1]].setInputMode(KEY[1]);
        editors[KEY[2]].setInputMode(KEY[3]);
        editors[KEY[3]].setInputMode(KEY[3]);
        editors[KEY[4]].setInputMode(KEY[1]);
        String[][] fields = new String[KEY[0]][];
        int row = KEY[1];
        // Each field row is a String array of length KEY[3]: slot KEY[1] holds the label and slot
        // KEY[2] the initial text, empty for the first two rows.
        String[] entry = new String[KEY[3]];
        entry[KEY[1]] = LABEL0;
        entry[KEY[2]] = "";
        fields[row] = entry;
        row = KEY[2];
        entry = new String[KEY[3]];
        entry[KEY[1]] = LABEL1;
        entry[KEY[2]] = "";
        fields[row] = entry;
        row = KEY[3];
        entry = new String[KEY[3]];
        entry[KEY[1]] = LABEL2;
        entry[KEY[2]] = VALUE3;
        fields[row] = entry;
        row = KEY[4];
        entry = new String[KEY[3]];
        entry[KEY[1]] = LABEL3;
        entry[KEY[2]] = VALUE5;
        fields[row] = entry;
        // The SubmitFormCommand receives the same editors array that the menu is set up with.
        ListMenu.getInstance()
            .setup(editors, SUBMIT_TEXT, fields, new MenuItem(StringTable.httpMethodPost, new SubmitFormCommand(this, editors)));
        GameState.activeMenu = ListMenu.getInstance();
    }

    private static void initStrings() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        LABEL0 = decode(new byte[]{});
        LABEL1 = decode(new byte[]{});
        LABEL2 = decode(new byte[]{});
        VALUE3 = decode(new byte[]{});
        LABEL3 = decode(new byte[]{});
        VALUE5 = decode(new byte[]{});
        SUBMIT_TEXT = decode(new byte[]{38, 55, -38, 120, 80, -50, 125, 17, -59, -95, 0, 73});
        ENCODED_STRINGS = decode(new byte[]{});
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

    private static String decode(byte[] data) {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        // The last two bytes are a trailer, so length is the payload size: the 12-byte array for
        // SUBMIT_TEXT gives 10 bytes for UTF-8 conversion.
        int length = data.length - 2;
        byte[] plain = new byte[length];
        byte[] key = new byte[]{};

        for (int i = 0; i < length; i++) {
            // Each byte is XORed with i*13 kept to 8 bits (i = 20 gives 260 & 255 = 4) and with
            // key byte (i*7+3)&15, then key byte i&15 is subtracted modulo 256; both key indices
            // cycle through 16 positions.
            plain[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;

        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (plain[i] & 255) & 65535;
        }

        // the last two bytes hold the checksum of the decoded text
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }

        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
