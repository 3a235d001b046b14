/*
 * Searches FieldScreen's stock records for an item that fits the quest found by this NPC's type
 * id, and places it on the field when one qualifies. Integer constants come from a KEY table
 * unpacked at class load from an encoded string. Each matching record sets the NPC's visibility,
 * places the item with the NPC's turn count and sends a command to the owner screen; if none
 * qualifies, an alert is shown and a different command is sent.
 */
package unnamed;

final class SessionUpdater implements Action {
    private static int TABLE_SIZE;
    private static String ENCODED_STRINGS;
    private static int[] KEY;
    private final Creature npc;
    private FieldScreen owner;

    SessionUpdater(FieldScreen owner, Creature npc) {
        this.owner = owner;
        this.npc = npc;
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

        // 30 bytes give 28 payload bytes ahead of the checksum, so up to seven KEY entries when
        // each byte becomes one char.
        ENCODED_STRINGS = decode(new byte[]{
            30, -44, 89, 48, -61, -8, -125, 124, 116, 0, 109, -101, -44, -115, -26,
            104, -109, 69, 102, -95, -80, -23, -112, 74, 36, 48, -67, -78, 42, 8
        });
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
            return "";
        }

        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void execute() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        int matched = KEY[0];
        SaveData target = GameDataStore.findQuestById(this.npc.typeId);

        // The loop does not stop at the first match, so several qualifying records each place an
        // item and send a command.
        for (int index = KEY[0]; index < FieldScreen.stockItems.size(); index++) {
            Record record = (Record)FieldScreen.stockItems.elementAt(index);
            SpriteDrawer itemDef = FieldScreen.findItemDef(record.code);
            // A record qualifies only when its item definition's layer equals the quest's mode,
            // its palette index equals KEY[1] and its size is positive.
            if (itemDef.layer == target.mode
                && itemDef.paletteIndex == KEY[1]
                && record.size > 0) {
                matched = KEY[2];
                this.npc.visible = KEY[0] != 0;
                FieldScreen.getInstance();
                FieldScreen.placeItem(itemDef.frameId, this.npc.turnCount);
                this.owner.onCommand(KEY[3], KEY[4]);
            }
        }

        // matched keeps its start value KEY[0] when nothing qualified; the alert runs only if that
        // value, or KEY[2] after a match, is zero.
        if (matched == 0) {
            GameState.showAlert(Strings.missingItemText);
            this.owner.onCommand(KEY[5], KEY[4]);
        }
    }
}
