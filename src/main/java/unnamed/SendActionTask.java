package unnamed;

final class SendActionTask implements Action {
    private static int[] codeTable;
    private static int guardValue;
    private static String encodedText;
    private final SaveData target;

    static {
        initEncodedText();
        initCodeTable();
    }

    SendActionTask(MapScreen mapScreen, SaveData data) {
        this.target = data;
    }

    @Override
    public final void execute() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        NetworkSender.getInstance().sendMessageInt(target, codeTable[0]);
    }

    private static void initEncodedText() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        byte[] part1 = new byte[]{-65, -27, -64, 66, 0, 2};
        encodedText = decodeText(part1);
    }

    // Decodes the bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] input) {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        int length = input.length - 2;
        byte[] stage1 = new byte[length];
        byte[] keyArray = new byte[0];

        for (int i = 0; i < length; i++) {
            int val1 = input[i] & 0xFF;
            int val2 = (i * 13) & 0xFF;
            int key1 = keyArray[(i * 7 + 3) & 0xF] & 0xFF;
            stage1[i] = (byte)((val1 ^ val2 ^ key1) - (keyArray[i & 0xF] & 0xFF));
        }

        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = ((checksum * 31) + (stage1[i] & 0xFF)) & 0xFFFF;
        }

        int extractedChecksum = ((input[length] & 0xFF) << 8) | (input[length + 1] & 0xFF);
        if (checksum != extractedChecksum) {
            return "";
        }

        try {
            return new String(stage1, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four characters of the decoded text into one int.
    private static void initCodeTable() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        String encoded = encodedText;
        int arraySize = encoded.length() / 4;
        codeTable = new int[arraySize];

        for (int i = 0; i < arraySize; i++) {
            int shift3 = encoded.charAt(i * 4 + 0) << 24;
            int shift2 = encoded.charAt(i * 4 + 1) << 16;
            int shift1 = encoded.charAt(i * 4 + 2) << 8;
            int shift0 = encoded.charAt(i * 4 + 3);
            codeTable[i] = shift3 | shift2 | shift1 | shift0;
        }
    }
}
