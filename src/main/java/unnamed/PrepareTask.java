package unnamed;

final class PrepareTask implements Action {
    private static String encodedText;
    private static int[] codeTable;
    private static int guardValue;
    private final Unit entry;

    static {
        initEncodedText();
        initCodeTable();
    }

    PrepareTask(GameScreen2 gameScreen, Unit entry) {
        this.entry = entry;
    }

    @Override
    public final void execute() {
        if(guardValue != guardValue) {
            int unused = guardValue;
        }
        LogView log = SoundManager.getInstance().loadLog(SoundManager.getInstance().session);
        PacketSender.getInstance().sendFlag(entry.turnCount, codeTable[0] != 0);
        SoundManager.getInstance().setLog(log);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initCodeTable() {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        String data = encodedText;
        int arraySize = data.length() / 4;
        codeTable = new int[arraySize];
        for(int i = 0; i < arraySize; ++i) {
            codeTable[i] = (data.charAt(i * 4) << 24) |
                    (data.charAt(i * 4 + 1) << 16) |
                    (data.charAt(i * 4 + 2) << 8) |
                    (data.charAt(i * 4 + 3));
        }
    }

    // Decodes the bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] input) {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        int length = input.length - 2;
        byte[] buffer = new byte[length];
        byte[] keyTable = new byte[]{};
        for(int i = 0; i < length; i++) {
            buffer[i] = (byte)((input[i] & 0xFF ^ (i * 13) & 0xFF) ^ (keyTable[(i * 7 + 3) & 0xF] & 0xFF));
            buffer[i] = (byte)((buffer[i] & 0xFF) - (keyTable[i & 0xF] & 0xFF));
        }
        int checksum = 0;
        for(int i = 0; i < length; i++) {
            checksum = (checksum * 31 + (buffer[i] & 0xFF)) & 0xFFFF;
        }
        int expectedChecksum = ((input[length] & 0xFF) << 8) | (input[length + 1] & 0xFF);
        if(checksum != expectedChecksum) {
            return "";
        }
        try {
            return new String(buffer, 0, length, "UTF-8");
        } catch(Exception e) {
            return "";
        }
    }

    private static void initEncodedText() {
        if(guardValue != guardValue) {
            int unused = guardValue;
        }
        byte[] raw = new byte[]{22, 110, -27, 28, 0, 0};
        encodedText = decodeText(raw);
    }
}
