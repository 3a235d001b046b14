package unnamed;

import main.GameMidlet;

final class ExitOrLaunchTask implements Action {
    private static String encodedText;
    private static int guardValue;
    private static int[] codeTable;
    private final RecordEntry target;

    static {
        initEncodedText();
        initCodeTable();
    }

    ExitOrLaunchTask(LevelMap sourceScreen, RecordEntry target) {
        this.target = target;
    }

    @Override
    public final void execute() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        if (target.count != codeTable[0]) {
            Commands.getInstance().sendCount(target.count);
            GameState.endTurn();
        } else {
            if (target.url == null || target.url.equals("")) {
                GameMidlet.showMessage(target.caption, target.text);
            }
        }
    }

    // Packs every four characters of the decoded text into one int.
    private static void initCodeTable() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        String text = encodedText;
        int length = text.length() / 4;
        codeTable = new int[length];
        for (int i = 0; i < length; i++) {
            codeTable[i] = (text.charAt(i * 4) << 24) |
                    (text.charAt(i * 4 + 1) << 16) |
                    (text.charAt(i * 4 + 2) << 8) |
                    (text.charAt(i * 4 + 3));
        }
    }

    private static void initEncodedText() {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        byte[] raw = new byte[]{};
        encodedText = decodeText(raw);
    }

    // Decodes the bytes; the last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] encoded) {
        if(guardValue!=guardValue) {
            int unused = guardValue;
        }
        int len = encoded.length - 2;
        byte[] transformed = new byte[len];
        byte[] keyData = new byte[]{
                127, 71, 101, -68, 64, 112, 78, -53, 34, -9, -19, 80, -13, 0, -88, 113
        };
        for(int idx = 0; idx < len; idx++) {
            int v1 = encoded[idx] & 0xFF;
            int v2 = (idx * 13) & 0xFF;
            int v3 = keyData[(idx * 7 + 3) & 0xF] & 0xFF;
            int combined = (v1 ^ v2 ^ v3) - (keyData[idx & 0xF] & 0xFF);
            transformed[idx] = (byte)(combined & 0xFF);
        }
        int checksum = 0;
        for(int idx = 0; idx < len; idx++) {
            checksum = (checksum * 31 + (transformed[idx] & 0xFF)) & 0xFFFF;
        }
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if(checksum != expected) {
            return "";
        }
        try {
            return new String(transformed, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
