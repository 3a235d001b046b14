package unnamed;

final class InitTask implements Action {
    private static String encodedText;
    private static int[] codeTable;
    private static int guardValue;

    static {
        initEncodedText();
        initCodeTable();
    }

    InitTask(GameScreen3 screen3) {}

    @Override
    public final void execute() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        GameState.endTurn();
        Commands.getInstance().sendInt(codeTable[0]);
    }

    private static void initEncodedText() {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        byte[] encoded = new byte[]{-124, -127, -54, 29, 0, 9};
        encodedText = decodeText(encoded);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initCodeTable() {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        String text = encodedText;
        int length = text.length() / 4;
        codeTable = new int[length];
        for(int i = 0; i < length; i++) {
            codeTable[i] = (text.charAt(i * 4) << 24) |
                    (text.charAt(i * 4 + 1) << 16) |
                    (text.charAt(i * 4 + 2) << 8) |
                    (text.charAt(i * 4 + 3));
        }
    }

    // Decodes the bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] data) {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        int i = data.length-2;
        byte[] stripped = new byte[i];
        byte[] keyArray = new byte[]{-5, 0, -48, 127, 18, -74, 122, -113, -78, 19, -116, -6, 27, -51, 86, 10};;
        for(int index = 0; index < i; index++) {
            stripped[index] = (byte)((data[index] & 0xFF ^ (index * 13) & 0xFF) ^ (keyArray[(index * 7 + 3) & 0xF] & 0xFF));
            stripped[index] = (byte)((stripped[index] & 0xFF) - (keyArray[index & 0xF] & 0xFF));
        }
        int checksum = 0;
        for(int index = 0; index < i; index++) {
            checksum = (checksum * 31 + (stripped[index] & 0xFF)) & 0xFFFF;
        }
        int encodedChecksum = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
        if(checksum != encodedChecksum) {
            return "";
        }
        try {
            return new String(stripped, 0, i, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
