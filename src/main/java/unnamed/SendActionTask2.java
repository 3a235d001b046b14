package unnamed;

final class SendActionTask2 implements Action {
    private static String encodedText;
    private static int[] codeTable;
    private static int guardValue;
    private final SaveData target;

    static {
        initEncodedText();
        initCodeTable();
    }

    SendActionTask2(MapScreen mapScreen, SaveData saveData) {
        this.target = saveData;
    }

    @Override
    public final void execute() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        NetworkSender.getInstance().sendMessageInt(target, codeTable[0]);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initCodeTable() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        String encoded = encodedText;
        int length = encoded.length();
        codeTable = new int[length / 4];

        for (int i = 0; i < codeTable.length; i++) {
            int index = i * 4;
            int part1 = encoded.charAt(index + 0) << 24;
            int part2 = encoded.charAt(index + 1) << 16;
            int part3 = encoded.charAt(index + 2) << 8;
            int part4 = encoded.charAt(index + 3);
            codeTable[i] = part1 | part2 | part3 | part4;
        }
    }

    private static void initEncodedText() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        byte[] rawInput = new byte[] { -52, 88, 81, 8, 0, 1 };
        encodedText = decodeText(rawInput);
    }

    // Decodes the bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] input) {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        int length = input.length - 2;
        byte[] stage1 = new byte[length];

        byte[] keyTable = new byte[] {
                -93, 13, 70, 111, 28, -111, -23, -49, 95, -16, 88, -71, 4, 0, -57, 73
        };

        for (int i = 0; i < length; i++) {
            int value = input[i] & 0xFF;
            int transform1 = (i * 13) & 0xFF;
            int transform2 = keyTable[(i * 7 + 3) & 0xF] & 0xFF;
            stage1[i] = (byte)(value ^ transform1 ^ transform2);
            stage1[i] = (byte)((stage1[i] & 0xFF) - (keyTable[i & 0xF] & 0xFF));
        }

        int checksum = 0;
        for (int j = 0; j < length; j++) {
            checksum = ((checksum * 31) + (stage1[j] & 0xFF)) & 0xFFFF;
        }

        int expectedChecksum = ((input[length] & 0xFF) << 8) | (input[length + 1] & 0xFF);
        if (checksum != expectedChecksum) {
            return "";
        }

        try {
            return new String(stage1, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
