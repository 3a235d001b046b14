package unnamed;

final class ApplySettingTask implements Action {
    private static int[] codeTable;
    private static String encodedText;
    private final int index;
    private static int guardValue;
    private FieldScreen owner;
    private final SpriteDrawer data;

    static {
        initEncodedText();
        initCodeTable();
    }

    ApplySettingTask(FieldScreen owner, SpriteDrawer spriteData, int index) {
        this.owner = owner;
        this.data = spriteData;
        this.index = index;
    }

    @Override
    public final void execute() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        FieldScreen.setModeOn(owner, (byte)codeTable[0], data.frameId);
        NetworkSender.getInstance().logAndSendTriple(FieldScreen.mapId, index, data.frameId);
    }

    private static void initEncodedText() {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        byte[] encoded = new byte[]{54, 89, -116, -91, 0, 3};
        encodedText = decodeText(encoded);
    }

    // Decodes the bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] encoded) {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = new byte[]{};
        for(int offset = 0; offset < len; offset++) {
            decoded[offset] = (byte)((encoded[offset] & 0xFF ^ (offset * 13) & 0xFF) ^ (key[(offset * 7 + 3) & 0xF] & 0xFF));
            decoded[offset] = (byte)((decoded[offset] & 0xFF) - (key[offset & 0xF] & 0xFF));
        }
        int checksum = 0;
        for(int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        int expectedChecksum = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if(checksum != expectedChecksum) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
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
            int index = i * 4;
            int part1 = text.charAt(index) << 24;
            int part2 = text.charAt(index + 1) << 16;
            int part3 = text.charAt(index + 2) << 8;
            int part4 = text.charAt(index + 3) << 0;
            codeTable[i] = part1 | part2 | part3 | part4;
        }
    }
}
