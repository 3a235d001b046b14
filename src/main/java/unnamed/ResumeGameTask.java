package unnamed;

final class ResumeGameTask implements Action {
    private static int guardValue;
    private final Unit entry;
    private static int[] codeTable;
    private static String encodedText;

    ResumeGameTask(GameScreen2 screen2, Unit entry) {
        this.entry = entry;
    }

    @Override
    public final void execute() {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        LogView log = SoundManager.getInstance().loadLog(SoundManager.getInstance().session);
        if(ItemListScreen2.currentItems != null) {
            ItemListScreen2.getInstance().clearCache();
        }

        PacketSender.getInstance().sendFlag(entry.turnCount, codeTable[0] != 0);
        SoundManager.getInstance().setLog(log);
        GameState.showAlert(StringTable.baseUrl + StringTable.pathPrefix + ((Mover)entry).label + ".");
    }

    // Decodes the bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] data) {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        int len = data.length - 2;
        byte[] temp = new byte[len];
        byte[] keys = new byte[]{};
        for(int i = 0; i < len; i++) {
            temp[i] = (byte)((data[i] & 0xFF ^ (i * 13) & 0xFF) ^ (keys[(i * 7 + 3) & 0xF] & 0xFF));
            temp[i] = (byte)((temp[i] & 0xFF) - (keys[i & 0xF] & 0xFF));
        }

        int checksum = 0;
        for(int j = 0; j < len; j++) {
            checksum = (checksum * 31 + (temp[j] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if(checksum != expected) {
            return "";
        }

        try {
            return new String(temp, 0, len, "UTF-8");
        } catch(Exception e) {
            return "";
        }
    }

    // Packs every four characters of the decoded text into one int.
    private static void initCodeTable() {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        String encodedTextCopy = encodedText;
        int entryCount = encodedTextCopy.length() / 4;
        codeTable = new int[entryCount];
        for(int i = 0; i < entryCount; ++i) {
            codeTable[i] = (encodedTextCopy.charAt(i * 4) << 24) |
                    (encodedTextCopy.charAt(i * 4 + 1) << 16) |
                    (encodedTextCopy.charAt(i * 4 + 2) << 8) |
                    (encodedTextCopy.charAt(i * 4 + 3));
        }
    }

    private static void initEncodedText() {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        byte[] binaryData = new byte[]{108, -76, -67, 109, 0, 1};
        encodedText = decodeText(binaryData);
    }

    static {
        initEncodedText();
        initCodeTable();
    }
}
