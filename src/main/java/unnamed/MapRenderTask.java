package unnamed;

final class MapRenderTask implements Action {
    private MapEditor editor;
    private static String encodedText;
    private final String url;
    private final SpriteFrame2 tiles;
    private static int guardValue;
    private static int[] codeTable;

    static {
        initEncodedText();
        initCodeTable();
    }

    MapRenderTask(MapEditor editor, SpriteFrame2 tiles, String url) {
        this.editor = editor;
        this.tiles = tiles;
        this.url = url;
    }

    @Override
    public final void execute() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        SpriteObject placedObject = new SpriteObject(
                codeTable[0],
                MapEditor.getCursorX(editor) * codeTable[1],
                MapEditor.getCursorY(editor) * codeTable[1],
                codeTable[0],
                tiles.hitWidth
        );
        NetworkSender2.getInstance().sendUnitStatus(placedObject);
        MapEditor.showMatchesOf(editor, url);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initCodeTable() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        String encoded = encodedText;
        int length = encoded.length() / 4;
        codeTable = new int[length];

        for (int i = 0; i < length; i++) {
            int i4 = i * 4;
            int val1 = encoded.charAt(i4 + 0) << 24;
            int val2 = encoded.charAt(i4 + 1) << 16;
            int val3 = encoded.charAt(i4 + 2) << 8;
            int val4 = encoded.charAt(i4 + 3) << 0;
            codeTable[i] = val1 | val2 | val3 | val4;
        }
    }

    private static void initEncodedText() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        byte[] data = new byte[] {};
        encodedText = decodeText(data);
    }

    // Decodes the bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] input) {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        int len = input.length - 2;
        byte[] buffer = new byte[len];
        byte[] keyBlock = new byte[] {};

        for (int i = 0; i < len; i++) {
            int encodedByte = input[i] & 0xFF;
            int offsetShift = (i * 13) & 0xFF;
            int keyPart = keyBlock[(i * 7 + 3) & 0xF] & 0xFF;

            buffer[i] = (byte)(encodedByte ^ offsetShift ^ keyPart);
            buffer[i] = (byte)((buffer[i] & 0xFF) - (keyBlock[i & 0xF] & 0xFF));
        }

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = ((checksum * 31) + (buffer[i] & 0xFF)) & 0xFFFF;
        }

        int expectedChecksum = ((input[len] & 0xFF) << 8) | (input[len + 1] & 0xFF);
        if (checksum != expectedChecksum) {
            return "";
        }

        try {
            return new String(buffer, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

}
