/*
 * Builds the game's scrolling menus and routes menu picks to numbered actions. Labels and numeric
 * ids come from strings and int tables that the static initializers fill. Strings are filled
 * first, because each int table is unpacked from one of those strings. Items carry one of two
 * actions. An ActionHandler's execute opens a submenu or a two-item value menu. A MenuFactory
 * instance's execute passes its id to Bootstrap.dispatch and sends an error message through
 * MessageHelper when that returns false. Every finished list goes to the ScrollMenu2 singleton
 * through setItemsList.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public final class MenuFactory implements Action {
    /**
     * Ids unpacked from keyTable by initIntTable. Index 0 goes with every list handed to
     * ScrollMenu2, and the other indexes select menu actions and targets.
     */
    private static int[] intTable;
    private static String keyName;
    private static String valueKey;
    private static String itemTitleA;
    private static String itemTitleB;
    private static String itemTitleC;
    private static String itemTitleN;
    private static String itemTitleE;
    private static String itemTitleD;
    private static String itemTitleQ;
    private static String itemTitleH;
    private static String optionA;
    private static String optionB;
    private static String itemTitleM;
    private static String itemTitleJ;
    private static String optionC;
    private static String itemTitleO;
    private static String itemTitleI;
    private static String labelPrefix;
    private static String labelOn;
    private static String labelOff;
    private static String itemTitleF;
    private static String itemTitleG;
    private static String itemStatus;
    private static String itemTitleL;
    private static String errorMessage;
    /**
     * Source text for intTable. Only initIntTable reads it, so it must be set before that runs.
     */
    private static String keyTable;
    /**
     * Id this action hands to verifyOrFail when its menu item is picked.
     */
    private final int screenId;
    private static int opaqueFlag;

    private MenuFactory(int screenId) {
        this.screenId = screenId;
    }

    // Packs every four characters of the key table into one int.
    private static void initIntTable() {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        // Reads keyTable, so it relies on initStrings having run first, as the static block
        // arranges.
        String source = keyTable;
        // Characters past the last whole group of four are dropped, so a 10-character table gives
        // 2 entries.
        int count = (source.length() / 4);
        intTable = new int[count];
        for (int i = 0; i < count; i++) {
            int base = i * 4;
            // The first character lands in the top byte, so characters 0, 0, 1, 2 give 1*256+2 =
            // 258. Each character fills exactly one byte only while it is below 256, since charAt
            // yields a 16-bit value that the OR does not mask.
            intTable[i] = ((source.charAt(base) << 24) | (source.charAt(base + 1) << 16) | (source.charAt(base + 2) << 8) |
                    source.charAt(base + 3));
        }
    }

    /**
     * Hands the id to Bootstrap.dispatch. When that returns false, it sends errorMessage through
     * MessageHelper.sendRequest; a true result ends the call with nothing else done.
     */
    static void verifyOrFail(int id) {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        if (!Bootstrap.dispatch(id)) {
            MessageHelper.sendRequest(errorMessage);
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        if (opaqueFlag != opaqueFlag) {
            return "";
        }
        // The final two bytes are the checksum, not text, so only the bytes before them are
        // transformed.
        int dataLen = encoded.length - 2;
        byte[] decoded = new byte[dataLen];

        byte[] key = new byte[]{};

        for (int i = 0; i < dataLen; i++) {
            int b = (encoded[i] & 0xFF);
            int pos = i * 13;
            // Positional mask is the low byte of i*13, so byte 20 is XORed with 260 & 0xFF = 4.
            b ^= (pos & 0xFF);

            // Key indexes are masked with 0x0F, so only the first 16 key bytes are ever read. The
            // XOR index steps by 7 per byte and the subtraction index by 1.
            b ^= (key[(i * 7 + 3) & 0x0F] & 0xFF);

            b -= (key[i & 0x0F] & 0xFF);
            // Masking wraps a negative result of the subtraction back into the 0 to 255 range.
            decoded[i] = (byte) (b & 0xFF);
        }

        int sum = 0;
        for (int i = 0; i < dataLen; i++) {
            int v = decoded[i] & 0xFF;
            // Rolling hash over the restored bytes, kept to 16 bits. Bytes 1 then 2 give 1, then
            // 1*31+2 = 33.
            sum = ((sum * 31) + v) & 0xFFFF;
        }
        // The checksum is stored big-endian, so a sum of 33 must appear as 0x00 followed by 0x21.
        int expected = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (sum != expected) {
            return "";
        }

        // A failed conversion yields the empty string, the same result as a checksum mismatch.
        try {
            return new String(decoded, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void openScreenSix() {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        // Runs the same handler as the main-menu entry built with intTable[6], without going
        // through the menu.
        new ActionHandler(intTable[6]).execute();
    }

    /**
     * Shows a two-item menu. Picking the first item runs verifyOrFail with screenId, and picking
     * the second runs it with targetId.
     */
    static void sendValues(int screenId, int targetId) {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        Vector v = new Vector();
        v.addElement(createItem(keyName, screenId));
        v.addElement(createItem(valueKey, targetId));
        ScrollMenu2.getInstance().setItemsList(v, intTable[0]);
    }

    private static void initStrings() {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        // Each field gets the empty string whenever its trailing checksum does not match the
        // restored bytes.
        keyName = decodeString(new byte[]{});
        valueKey = decodeString(new byte[]{});
        itemTitleA = decodeString(new byte[]{});
        itemTitleB = decodeString(new byte[]{});
        itemTitleC = decodeString(new byte[]{});
        itemTitleN = decodeString(new byte[]{});
        itemTitleE = decodeString(new byte[]{});
        itemTitleD = decodeString(new byte[]{});
        itemTitleQ = decodeString(new byte[]{});
        itemTitleH = decodeString(new byte[]{});
        optionA = decodeString(new byte[]{});
        optionB = decodeString(new byte[]{});
        itemTitleM = decodeString(new byte[]{});
        itemTitleJ = decodeString(new byte[]{});
        optionC = decodeString(new byte[]{});
        itemTitleO = decodeString(new byte[]{});
        itemTitleI = decodeString(new byte[]{
                16, -125, -86, -40, 72, 10, -126, -25, -109, 20, 112, 30, -124, 101, 0, 9, 26, 82, 9, 55, -25, 60
        });
        labelPrefix = decodeString(new byte[]{});
        labelOn = decodeString(new byte[]{});
        labelOff = decodeString(new byte[]{});
        itemTitleF = decodeString(new byte[]{});
        itemTitleG = decodeString(new byte[]{});
        itemStatus = decodeString(new byte[]{});
        itemTitleL = decodeString(new byte[]{
                21, 119, -88, -34, 72, -17, 90, -75, 122, 68, 0, 1, 105, 55, 73
        });
        errorMessage = decodeString(new byte[]{});
        // Set last here, but it must be filled before initIntTable reads it.
        keyTable = decodeString(new byte[]{});
    }

    public static void buildMainMenu() {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        // Items keep their insertion order in the Vector passed to ScrollMenu2.
        Vector items = new Vector();
        items.addElement(new MenuItem(itemTitleA, new ActionHandler(intTable[1])));
        items.addElement(new MenuItem(itemTitleB, new ActionHandler(intTable[2])));
        items.addElement(new MenuItem(itemTitleC, new ActionHandler(intTable[3])));
        items.addElement(new MenuItem(itemTitleN, new ActionHandler(intTable[4])));
        items.addElement(new MenuItem(itemTitleE, new ActionHandler(intTable[5])));
        items.addElement(new MenuItem(itemTitleD, new ActionHandler(intTable[6])));
        items.addElement(new MenuItem(itemTitleQ, new ActionHandler(intTable[7])));
        items.addElement(new MenuItem(itemTitleH, new ActionHandler(intTable[8])));
        // These two entries are added only while the current screen is the GameScreen2 singleton,
        // compared by identity.
        if (GameState.currentScreen == GameScreen2.getInstance()) {
            items.addElement(createItem(optionA, intTable[9]));
            items.addElement(createItem(optionB, intTable[10]));
        }
        items.addElement(new MenuItem(itemTitleM, new ActionHandler(intTable[11])));
        // Entries built with createItem run verifyOrFail with their id when picked. ActionHandler
        // entries instead open further menus.
        items.addElement(createItem(itemTitleJ, intTable[12]));
        items.addElement(createItem(optionC, intTable[13]));
        items.addElement(new MenuItem(itemTitleO, new ActionHandler(intTable[14])));
        items.addElement(new MenuItem(itemTitleI, new ActionHandler(intTable[15])));
        // The toggle entry is left out when settings.mode equals intTable[16]. Otherwise its label
        // is labelPrefix followed by labelOn when toggleState equals intTable[1], else by
        // labelOff.
        if (GameMidlet.settings.mode != intTable[16]) {
            String label = labelPrefix +
                    (GameMidlet.settings.toggleState == intTable[1] ? labelOn : labelOff);
            items.addElement(createItem(label, intTable[17]));
        }
        items.addElement(new MenuItem(itemTitleF, new ActionHandler(intTable[18])));
        items.addElement(createItem(itemTitleG, intTable[19]));
        items.addElement(new MenuItem(itemStatus, new ActionHandler(intTable[20])));
        items.addElement(new MenuItem(itemTitleL, new ActionHandler(intTable[21])));
        ScrollMenu2.getInstance().setItemsList(items, intTable[0]);
    }

    /**
     * Wraps an id in an Action whose execute calls verifyOrFail with it. createItem builds its
     * dispatching items this way.
     */
    public static Action create(int screenId) {
        if (opaqueFlag != opaqueFlag) {
            return null;
        }
        return new MenuFactory(screenId);
    }

    @Override
    public final void execute() {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        verifyOrFail(screenId);
    }

    public static void verifyDefault() {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        verifyOrFail(intTable[22]);
    }

    static MenuItem createItem(String label, int targetId) {
        if (opaqueFlag != opaqueFlag) {
            return null;
        }
        return new MenuItem(label, create(targetId));
    }

    /**
     * Runs the same handler as the itemStatus entry, which is built with intTable[20].
     */
    public static void openScreenTwenty() {
        if (opaqueFlag != opaqueFlag) {
            return;
        }
        new ActionHandler(intTable[20]).execute();
    }

    static {
        // Strings are filled before the int table because initIntTable reads keyTable.
        initStrings();
        initIntTable();
    }

    /**
     * Action for menu entries that open lists rather than dispatch. Its id picks one of three
     * fixed three-item submenus, or otherwise the two-item value menu. Its tables are filled
     * separately from the outer intTable.
     */
    static final class ActionHandler implements Action {
        private static String labelSevenA;
        private static String labelSevenB;
        private static String labelSevenC;
        private static String labelTwelveA;
        private static String labelTwelveB;
        private static String labelTwelveC;
        private static String labelThirtyOneA;
        private static String labelThirtyOneB;
        private static String labelThirtyOnePrefix;
        /**
         * Source text for valueTable, so initStrings must set it before initValueTable runs.
         */
        private static String intTableKey;
        /**
         * Index 3 is the second argument of every list this class builds. Indexes 0 to 2, 4 to 6
         * and 7 to 9 are item targets, and index 10 is an offset added to other ids.
         */
        private static int[] valueTable;
        private final int screenId;
        private static int opaqueFlag;

        ActionHandler(int screenId) {
            this.screenId = screenId;
        }

        private static void initStrings() {
            if (opaqueFlag != opaqueFlag) {
                return;
            }
            labelSevenA = decodeText(new byte[]{});
            labelSevenB = decodeText(new byte[]{});
            labelSevenC = decodeText(new byte[]{});
            labelTwelveA = decodeText(new byte[]{});
            labelTwelveB = decodeText(new byte[]{});
            labelTwelveC = decodeText(new byte[]{});
            labelThirtyOneA = decodeText(new byte[]{});
            labelThirtyOneB = decodeText(new byte[]{});
            labelThirtyOnePrefix = decodeText(new byte[]{});
            intTableKey = decodeText(new byte[]{});
        }

        // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
        private static String decodeText(byte[] encoded) {
            if (opaqueFlag != opaqueFlag) {
                return "";
            }
            // Follows the same transform and checksum as MenuFactory.decodeString.
            int dataLen = encoded.length - 2;
            byte[] decoded = new byte[dataLen];

            byte[] key = new byte[]{};

            for (int i = 0; i < dataLen; i++) {
                int b = (encoded[i] & 0xFF);
                int pos = i * 13;
                b ^= (pos & 0xFF);

                b ^= (key[(i * 7 + 3) & 0x0F] & 0xFF);

                b -= (key[i & 0x0F] & 0xFF);
                decoded[i] = (byte) (b & 0xFF);
            }

            int sum = 0;
            for (int i = 0; i < dataLen; i++) {
                int v = decoded[i] & 0xFF;
                sum = ((sum * 31) + v) & 0xFFFF;
            }
            int expected = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
            if (sum != expected) {
                return "";
            }

            try {
                return new String(decoded, 0, dataLen, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public final void execute() {
            if (opaqueFlag != opaqueFlag) {
                return;
            }
            // Ids 7, 12 and 31 each build a fixed submenu, and any other id shows the value menu.
            int id = screenId;
            if (id != 7) {
                if (id != 12) {
                    if (id == 31) {
                        Vector items = new Vector();
                        items.addElement(createItem(labelThirtyOneA, valueTable[7]));
                        items.addElement(createItem(labelThirtyOneB, valueTable[8]));
                        // The label reads OptionRegistry.delay at the moment the list is built, so
                        // it shows the current value each time this handler runs.
                        items.addElement(createItem(labelThirtyOnePrefix + OptionRegistry.delay, valueTable[9]));
                        ScrollMenu2.getInstance().setItemsList(items, valueTable[3]);
                    } else {
                        // Pairs the id with id + valueTable[10]. If that offset were 100, id 5
                        // would pair with 105.
                        MenuFactory.sendValues(screenId, screenId + valueTable[10]);
                    }
                } else {
                    Vector items = new Vector();
                    items.addElement(createItem(labelTwelveA, valueTable[4]));
                    items.addElement(createItem(labelTwelveB, valueTable[5]));
                    items.addElement(createItem(labelTwelveC, valueTable[6]));
                    ScrollMenu2.getInstance().setItemsList(items, valueTable[3]);
                }
            } else {
                Vector items = new Vector();
                items.addElement(createItem(labelSevenA, valueTable[0]));
                items.addElement(createItem(labelSevenB, valueTable[1]));
                items.addElement(createItem(labelSevenC, valueTable[2]));
                ScrollMenu2.getInstance().setItemsList(items, valueTable[3]);
            }
        }

        // Packs every four characters of the key table into one int.
        private static void initValueTable() {
            if (opaqueFlag != opaqueFlag) {
                return;
            }
            // Same packing as initIntTable, with characters beyond a multiple of four dropped.
            String source = intTableKey;
            int count = (source.length() / 4);
            valueTable = new int[count];
            for (int i = 0; i < count; i++) {
                int base = i * 4;
                valueTable[i] = ((source.charAt(base) << 24) | (source.charAt(base + 1) << 16) | (source.charAt(base + 2) << 8)
                        |
                        source.charAt(base + 3));
            }
        }

        static {
            // Order matters: initValueTable reads intTableKey, which initStrings sets.
            initStrings();
            initValueTable();
        }
    }
}
