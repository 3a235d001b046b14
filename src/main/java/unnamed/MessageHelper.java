package unnamed;

import main.GameMidlet;

public final class MessageHelper {
    /** Decoded int constants. */
    private static int[] configTable;

    /**
     * Shows a message with the message type taken from the config table.
     */
    public static void showMessage(String s) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        showMessageOfType(configTable[1], s);
    }

    /**
     * Shows a message of the given type on the current player, if there is one.
     */
    public static void showMessageOfType(int messageType, String message) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Unit player = GameMidlet.player;
        if (player != null) {
            player.label = null;
            player.queueAction(messageType, message, (byte) configTable[2]);
        }
    }

    /**
     * Passes the text and a status item to the game state's request sender, if one is set.
     */
    public static void sendRequest(String request) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (GameState.defaultScreen != null) {
            GameState.defaultScreen.open(request, new MenuItem(StringTable.statusOk, configTable[0]), null);
        }
    }

    /**
     * Returns the replacement text when the index of the search token in the lowercased text
     * differs from {@code configTable[0]}; otherwise returns the text unchanged.
     *
     * @param text the original message
     * @return the original message or the replacement text
     */
    public static String filterText(String text) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (text == null) {
            return text;
        }
        String lower = text.toLowerCase();
        if (lower.indexOf(searchToken) != configTable[0]) {
            return replacementText;
        }
        return text;
    }

    private static String searchToken;
    private static String replacementText;

    private static void initEncodedStrings() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        searchToken = decodeString(new byte[] {});
        replacementText = decodeString(new byte[] {});
        encodedConfig = decodeString(new byte[] {});
    }

    private static String encodedConfig;
    private static int guardValue;

    private static void initConfigTable() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        configTable = new int[encodedConfig.length() / 4];
        for (int i = 0; i < configTable.length; i++) {
            configTable[i] = (encodedConfig.charAt(i * 4) << 24) |
                             (encodedConfig.charAt(i * 4 + 1) << 16) |
                             (encodedConfig.charAt(i * 4 + 2) << 8) |
                             encodedConfig.charAt(i * 4 + 3);
        }
    }

    /**
     * Decodes an encoded string; returns an empty string if the trailing checksum does not match.
     */
    private static String decodeString(byte[] d) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int len = d.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int mix = (i * 0x0D) & 0xFF;
            result[i] = (byte) ((((d[i] & 0xFF) ^ mix ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                                 - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int storedCRC = ((d[len] & 0xFF) << 8) | (d[len+1] & 0xFF);
        if (checksum != storedCRC) return "";
        try { return new String(result, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    static {
        initEncodedStrings();
        initConfigTable();
    }
}
